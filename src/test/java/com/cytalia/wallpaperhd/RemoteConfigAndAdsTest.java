/*
 * Covers how each launch syncs the remote config node by version, and what the applied config does
 * to ads. It tests creating the node, caching a newer server copy, applying the cache online and
 * offline, the gallery_one and gallery_two slots, the timed message screen before a delayed ad,
 * shows triggered by scrolling, and preloading again on resume. applied() reads the vihaan flag,
 * which the tests use as the sign that the cached config is in force.
 */
package com.cytalia.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigAndAdsTest {

    @Before
    public void noServerNodeAndNoLoadedSlot() {
        AppHarness.clearServer();
        // currentAdId is static and outlives each test's activity, so it is reset to show that no
        // slot is loaded.
        AdManager.currentAdId = "";
    }

    /**
     * A copy of the base config with pedestrian "debug". The vihaan flag is expected to be set
     * after it is applied.
     */
    private static AdConfig debugConfig() {
        AdConfig c = AppHarness.config();
        c.pedestrian = "debug";
        return c;
    }

    private static boolean applied() {
        return AppHarness.prefs().getBoolean("vihaan", false);
    }

    @Test
    public void syncCreatesTheNodeOrFetchesOrAppliesTheCacheByVersion() {
        // With no node on the server, launch creates one at version 10, carrying the same
        // retriever and pedestrian values as AppHarness.config().
        AppHarness.launch();
        RemoteConfig created = AppHarness.serverNode();
        assertEquals(10, created.exclusive);
        assertEquals(3, created.caught.retriever);
        assertEquals("release", created.caught.pedestrian);

        // The server is newer than anything cached, so launch stores its version under enter and
        // its JSON under heels, then applies it.
        AppHarness.serverHas(11, debugConfig());
        AppHarness.launch();
        assertEquals(11, AppHarness.prefs().getLong("enter", 0));
        assertTrue(AppHarness.prefs().getString("heels", "").contains("\"pedestrian\":\"debug\""));
        assertTrue(applied());

        // At the same version the cached debug config stays in force, so the flag is still set.
        AppHarness.serverHas(11, AppHarness.config());
        AppHarness.launch();
        assertTrue("same version: the cache, not the server's copy", applied());

        // Version 999 does not replace the cache, and enter stays 11. The cache at 11 is still
        // applied because it is at least version 10.
        AppHarness.serverHas(999, AppHarness.config());
        AppHarness.launch();
        assertTrue("999 accepts a cache at least the default", applied());
        assertEquals(11, AppHarness.prefs().getLong("enter", 0));
    }

    @Test
    public void offlineTheCacheIsAppliedOnlyFromTheDefaultVersionUp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online, the launch caches version 5. Offline, a version-5 cache is below 10 and is not
        // applied. A version-12 cache is applied offline.
        AppHarness.serverHas(5, debugConfig());
        // The current network info is kept so it can be restored after going offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        AppHarness.launch();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHarness.launch();
        assertFalse(applied());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        AppHarness.serverHas(12, debugConfig());
        AppHarness.launch();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHarness.launch();
        assertTrue(applied());
    }

    @Test
    public void launchShowsSlotOneAndPreloadsSlotTwo() {
        AdConfig c = AppHarness.config();
        // useful21 feeds slot gallery_one and useful22 feeds gallery_two, each using the passing
        // rule followed by an ad unit.
        c.useful21 = AppHarness.PASSING + "ca-slot-one";
        c.useful22 = AppHarness.PASSING + "ca-slot-two";
        AppHarness.serverHas(11, c);
        gentleman gallery = AppHarness.launch().get();

        // Launch shows gallery_one at once, then preloads gallery_two, which is left ready and
        // unshown.
        assertEquals(1, AdManager.getShowCount(gallery, "gallery_one"));
        assertEquals("gallery_one", AdManager.lastAdKey);
        assertEquals("adshown", AppHarness.prefs().getString("prep", ""));
        assertEquals("gallery_two", AdManager.currentAdId);
        assertTrue(AdManager.isAdReady(gallery));
        assertEquals(0, AdManager.getShowCount(gallery, "gallery_two"));
    }

    @Test
    public void debugMarkerOrALostDrawLoadsNoAd() {
        AdConfig c = debugConfig();
        c.useful21 = AppHarness.PASSING + "ca-slot-one";
        c.useful22 = AppHarness.PASSING + "ca-slot-two";
        AppHarness.serverHas(11, c);
        gentleman gallery = AppHarness.launch().get();
        // The debug config is applied, yet no slot is loaded.
        assertTrue(AppHarness.prefs().getBoolean("vihaan", false));
        assertEquals("", AdManager.currentAdId);

        c.pedestrian = "release";
        // With release and anshuman 0, the permanent flag reads false and no slot is shown or
        // loaded.
        c.anshuman = 0;
        AppHarness.serverHas(12, c);
        AppHarness.launch();
        assertFalse(AppHarness.prefs().getBoolean("permanent", true));
        assertEquals(0, AdManager.getShowCount(gallery, "gallery_one"));
        assertEquals("", AdManager.currentAdId);
    }

    @Test
    public void timedMessageComesBeforeADelayedAdAndHandsBackToShowIt() {
        AdConfig c = AppHarness.config();
        // The second field is 2000 here instead of PASSING's 0. The timed screen comes first, and
        // the test idles 2000 ms before it finishes.
        c.useful21 = "50,2000,50,0,1,100,admob,ca-slot-one";
        AppHarness.serverHas(11, c);
        gentleman gallery = AppHarness.launch().get();

        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(TimedMessageActivity.class.getName(), started.intent.getComponent().getClassName());
        // Started for a result with request code 7, which the gallery reads when the result comes
        // back.
        assertEquals(7, started.requestCode);
        TimedMessageActivity timed = Robolectric.buildActivity(TimedMessageActivity.class, started.intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) timed.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Your ad is coming up", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("timed", AppHarness.prefs().getString("prep", ""));

        assertFalse(timed.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(timed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(timed).getResultCode());

        // Handing the RESULT_OK back to the gallery makes it show the ad, and prep changes from
        // "timed" to "adshown".
        shadowOf(gallery).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(timed).getResultIntent());
        assertEquals("adshown", AppHarness.prefs().getString("prep", ""));
    }

    @Test
    public void galleryScrollShowsTheReadySlotTwoAdAfterRetrieverPlusFiveCellsThenEveryLighted() {
        AdConfig c = AppHarness.config();
        c.useful22 = AppHarness.PASSING + "ca-slot-two";
        AppHarness.serverHas(11, c);
        gentleman gallery = AppHarness.launch().get();
        Gallery cells = gallery.findViewById(R.id.rajan);
        // Launch has already drawn cells, so both counters are zeroed and only the draws below
        // count.
        gallery.loadCount = 0;
        gallery.scrollCount = 0;

        // With retriever 3, eight draws (3 + 5) make no request and the ninth makes one. That ad
        // shows at once because gallery_two is ready. With lighted 4, four more draws make none
        // and the fifth makes the second request.
        drawCells(gallery, cells, 8);
        assertEquals(0, attempts());
        drawCells(gallery, cells, 1);
        assertEquals(1, attempts());
        assertEquals(1, AdManager.getShowCount(gallery, "gallery_two"));

        drawCells(gallery, cells, 4);
        assertEquals(1, attempts());
        drawCells(gallery, cells, 1);
        assertEquals(2, attempts());
    }

    private static void drawCells(gentleman gallery, Gallery cells, int count) {
        // i % 2 alternates two positions. A null convertView makes each call build a new cell.
        for (int i = 0; i < count; i++) cells.getAdapter().getView(i % 2, null, cells);
    }

    /** The show rule counts each request made for the slot. */
    private static long attempts() {
        return AppHarness.prefs().getLong("palaniappangallery_two", 0);
    }

    @Test
    public void backInTheGalleryPreloadsSlotTwoAgain() {
        AdConfig c = AppHarness.config();
        c.useful22 = AppHarness.PASSING + "ca-slot-two";
        AppHarness.serverHas(11, c);
        ActivityController<gentleman> controller = AppHarness.launch();
        // Showing gallery_two uses up the ad, so nothing is ready until the pause and resume below
        // preload it again.
        AdManager.showAd(controller.get(), 0, "gallery_two");
        assertFalse(AdManager.isAdReady(controller.get()));

        controller.pause().resume();
        AppHarness.idle();
        assertTrue(AdManager.isAdReady(controller.get()));
    }
}
