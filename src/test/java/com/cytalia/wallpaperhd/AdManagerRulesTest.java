/*
 * Checks AdManager's rules against a freshly launched gentleman activity, with no server node:
 * when the show rule says an ad is due, how shows and clicks are counted per day and per slot in
 * the "explaining" preferences, how a network is picked by name, how destroyAds drops a preloaded
 * ad, and how a preloaded ad is bound to the activity that loaded it. AdManager keeps static state
 * such as the chosen network and lastAdKey, so each test sets the network before it preloads.
 */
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
    /**
     * Rebuilt before each test by launch(), so no test shows or preloads through another test's
     * activity.
     */
    private gentleman gallery;

    @Before
    public void launch() {
        // Clearing the node first keeps the launch's config sync from reading a config that an
        // earlier test left on the database.
        AppHarness.clearServer();
        gallery = AppHarness.launch().get();
    }

    /**
     * Builds the yyyyMMdd stamp the counter keys end with, so a test can write a count for today
     * and for another day.
     */
    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    @Test
    public void showRuleIsDueAfterMinShowsThenEveryIntervalWhileClicksStayUnderTheCap() {
        List<Boolean> due = new ArrayList<>();
        // With arguments 2, 3 and a cap of 100, six requests give false, false, true, false,
        // false, true: the third request is due, and so is every third one after it.
        for (int i = 0; i < 6; i++) due.add(AdManager.shouldShowAd(gallery, "rule", 2L, 3L, 100L));
        assertEquals(List.of(false, false, true, false, false, true), due);
        // Every request is counted under the slot's key, whether or not it was due.
        assertEquals(6, AppHarness.prefs().getLong("palaniappanrule", 0));

        // A count of 5 under the capped slot's key meets the cap argument of 5, so this request is
        // refused.
        AppHarness.prefs().edit().putLong("japacapped", 5).commit();
        assertFalse(AdManager.shouldShowAd(gallery, "capped", 0L, 1L, 5L));
    }

    @Test
    public void showsAndClicksAreCountedForTodayPerSlotAndForAllSlots() {
        // The click count is stored under today's stamp and is read back. The show count is stored
        // under another day's stamp, so today's shows still read 0.
        AppHarness.prefs().edit().putLong("frederic" + today() + "slot", 3).putLong("dhwani" + "20000101" + "slot", 9).commit();
        assertEquals(3, AdManager.getClickCount(gallery, "slot"));
        assertEquals(0, AdManager.getShowCount(gallery, "slot"));

        AdManager.setNetwork("admob");
        AdManager.preloadInterstitial("ca-key", gallery, "slot");
        // Idling runs the queued load callback on the main looper, so the ad is ready before
        // showAd.
        AppHarness.idle();
        AdManager.showAd(gallery, 0, "slot");
        assertEquals(1, AdManager.getShowCount(gallery, "slot"));
        // A single show also raises today's all_slots counter.
        assertEquals(1, AppHarness.prefs().getLong("dhwani" + today() + "all_slots", 0));
        assertEquals("slot", AdManager.lastAdKey);
        assertEquals("adshown", AppHarness.prefs().getString("prep", ""));
    }

    @Test
    public void eachNetworkIsChosenByItsNameFromTheSettings() {
        for (String network : new String[] {"admob", "AUDIENCE", "unity"}) {
            AdManager.setNetwork(network);
            // "AUDIENCE" is upper case and must still be ready, so the network name is matched
            // without regard to case.
            AdManager.preloadInterstitial("game#" + network, gallery, "slot");
            AppHarness.idle();
            assertTrue(network, AdManager.isAdReady(gallery));
            AdManager.showAd(gallery, 0, "slot");
        }
        // A name that matches no network loads nothing, so no ad becomes ready.
        AdManager.setNetwork("other");
        AdManager.preloadInterstitial("ca-key", gallery, "slot");
        AppHarness.idle();
        assertFalse(AdManager.isAdReady(gallery));

        AdManager.setNetwork("unity");
        AdManager.loadInterstitial("game#auto", gallery, 0L, "unity_slot");
        AppHarness.idle();
        assertEquals("a completed play counts as a click", 1, AdManager.getClickCount(gallery, "unity_slot"));
        AdManager.loadInterstitial("game#auto", gallery, 0L, "unity_slot");
        AppHarness.idle();
        assertEquals("a placement that is already ready plays at once", 2, AdManager.getClickCount(gallery, "unity_slot"));

        // The play after this preload must be credited to result_four, the slot named when it was
        // preloaded, and unity_slot must stay at 2.
        AdManager.preloadInterstitial("game#preloaded", gallery, "result_four");
        AppHarness.idle();
        AdManager.showAd(gallery, 0, "result_four");
        assertEquals("a preloaded play counts for its own slot", 1, AdManager.getClickCount(gallery, "result_four"));
        assertEquals(2, AdManager.getClickCount(gallery, "unity_slot"));
    }

    @Test
    public void destroyDropsThePreloadedAd() {
        // Runs for both admob and audience: after destroyAds, neither one reports a ready ad.
        for (String network : new String[] {"admob", "audience"}) {
            AdManager.setNetwork(network);
            AdManager.preloadInterstitial("ca-key", gallery, "slot");
            AppHarness.idle();
            AdManager.destroyAds(gallery);
            assertFalse(network, AdManager.isAdReady(gallery));
        }
    }

    @Test
    public void anotherScreenCannotShowTheAd() {
        AdManager.setNetwork("admob");
        AdManager.preloadInterstitial("ca-key", gallery, "slot");
        AppHarness.idle();
        // A second activity of another class that never preloaded anything.
        Activity other = Robolectric.buildActivity(TimedMessageActivity.class).create().get();

        // Readiness belongs to the activity that preloaded. showAd from another activity counts no
        // show, and the gallery's ad stays ready.
        assertFalse(AdManager.isAdReady(other));
        AdManager.showAd(other, 0, "slot");
        assertEquals(0, AdManager.getShowCount(gallery, "slot"));
        assertTrue(AdManager.isAdReady(gallery));
    }
}
