package com.cytalia.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerRulesTest {
    private gentleman gallery;

    @Before
    public void launch() {
        AppHarness.clearServer();
        gallery = AppHarness.launch().get();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    @Test
    public void showRuleIsDueAfterMinShowsThenEveryIntervalWhileClicksStayUnderTheCap() {
        List<Boolean> due = new ArrayList<>();
        for (int i = 0; i < 6; i++) due.add(scene.hertz(gallery, "rule", 2L, 3L, 100L));
        assertEquals(List.of(false, false, true, false, false, true), due);
        assertEquals(6, AppHarness.prefs().getLong("palaniappanrule", 0));

        AppHarness.prefs().edit().putLong("japacapped", 5).commit();
        assertFalse(scene.hertz(gallery, "capped", 0L, 1L, 5L));
    }

    @Test
    public void showsAndClicksAreCountedForTodayPerSlotAndForAllSlots() {
        AppHarness.prefs().edit().putLong("frederic" + today() + "slot", 3).putLong("dhwani" + "20000101" + "slot", 9).commit();
        assertEquals(3, scene.mcgee(gallery, "slot"));
        assertEquals(0, scene.catalogue(gallery, "slot"));

        scene.amulya("admob");
        scene.dances("ca-key", gallery, "slot");
        AppHarness.idle();
        scene.cries(gallery, 0, "slot");
        assertEquals(1, scene.catalogue(gallery, "slot"));
        assertEquals(1, AppHarness.prefs().getLong("dhwani" + today() + "all_slots", 0));
        assertEquals("slot", scene.lunar);
        assertEquals("adshown", AppHarness.prefs().getString("prep", ""));
    }

    @Test
    public void eachNetworkIsChosenByItsNameFromTheSettings() {
        for (String network : new String[] {"admob", "AUDIENCE", "unity"}) {
            scene.amulya(network);
            scene.dances("game#" + network, gallery, "slot");
            AppHarness.idle();
            assertTrue(network, scene.grief(gallery));
            scene.cries(gallery, 0, "slot");
        }
        scene.amulya("other");
        scene.dances("ca-key", gallery, "slot");
        AppHarness.idle();
        assertFalse(scene.grief(gallery));

        scene.amulya("unity");
        scene.being("game#auto", gallery, 0L, "unity_slot");
        AppHarness.idle();
        assertEquals("a completed play counts as a click", 1, scene.mcgee(gallery, "unity_slot"));
        scene.being("game#auto", gallery, 0L, "unity_slot");
        AppHarness.idle();
        assertEquals("a placement that is already ready plays at once", 2, scene.mcgee(gallery, "unity_slot"));

        scene.dances("game#preloaded", gallery, "result_four");
        AppHarness.idle();
        scene.cries(gallery, 0, "result_four");
        assertEquals("a preloaded play counts for its own slot", 1, scene.mcgee(gallery, "result_four"));
        assertEquals(2, scene.mcgee(gallery, "unity_slot"));
    }

    @Test
    public void destroyDropsThePreloadedAd() {
        for (String network : new String[] {"admob", "audience"}) {
            scene.amulya(network);
            scene.dances("ca-key", gallery, "slot");
            AppHarness.idle();
            scene.aisle(gallery);
            assertFalse(network, scene.grief(gallery));
        }
    }

    @Test
    public void anotherScreenCannotShowTheAd() {
        scene.amulya("admob");
        scene.dances("ca-key", gallery, "slot");
        AppHarness.idle();
        Activity other = Robolectric.buildActivity(TimedMessageActivity.class).create().get();

        assertFalse(scene.grief(other));
        scene.cries(other, 0, "slot");
        assertEquals(0, scene.catalogue(gallery, "slot"));
        assertTrue(scene.grief(gallery));
    }
}
