/*
 * Drives the MainActivity result screen that opens after a wallpaper is set. The tests check its
 * texts, the layout after enough actions, ads in result_three and result_four, where the first
 * button leads, what the second and finish buttons do, and what happens when the user comes back.
 * open() publishes each config at one version above the cached one so the launch applies it, sets
 * wallpapers a given number of times, then builds the screen from the gallery's last started
 * intent.
 */
package com.cytalia.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    @Before
    public void noServerNode() {
        AppHarness.clearServer();
    }

    private static String text(MainActivity result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    /** Launches with this config as a new server version, sets wallpapers and opens the last one's result screen. */
    private static ActivityController<MainActivity> open(AdConfig config, int sets) {
        // enter reads 10 before any fetch, the version of a newly created node. Adding 1 makes the
        // server copy newer than the cache, so it is fetched.
        AppHarness.serverHas(AppHarness.prefs().getLong("enter", 10) + 1, config);
        gentleman gallery = AppHarness.launch().get();
        // sets - 1 extra sets come first. Their started intents are cleared so setAndOpenResult
        // opens the result of the last set.
        for (int i = 1; i < sets; i++) gallery.findViewById(R.id.nist).performClick();
        shadowOf(gallery).clearNextStartedActivities();
        return AppHarness.setAndOpenResult(gallery);
    }

    @Test
    public void showsTitleMessageRatingAndButtonWords() {
        MainActivity result = open(AppHarness.config(), 1).get();

        assertEquals("Done!", text(result, R.id.threesomes));
        assertEquals("Wallpaper set", text(result, R.id.spotted));
        assertEquals("Do you like it? Rate us", text(result, R.id.shine));
        assertEquals(View.VISIBLE, result.findViewById(R.id.exquisite).getVisibility());
        assertEquals("Rate us", text(result, R.id.compromise));
        assertEquals("More apps", text(result, R.id.bankim));
        assertEquals(View.VISIBLE, result.findViewById(R.id.bankim).getVisibility());
    }

    @Test
    public void enoughActionsHideTheSecondButtonAndCentreTheFirst() {
        // After three sets the second button is gone, the first is centred, and rockwell counts 1.
        MainActivity result = open(AppHarness.config(), 3).get();

        assertEquals(View.GONE, result.findViewById(R.id.bankim).getVisibility());
        // getRules is indexed by rule verb. A 0 means the rule is absent and TRUE means it is set.
        int[] rules = ((RelativeLayout.LayoutParams) result.findViewById(R.id.compromise).getLayoutParams()).getRules();
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_IN_PARENT]);
        assertEquals(1, AppHarness.prefs().getLong("rockwell", 0));
    }

    @Test
    public void slotThreeLoadsAndShowsAndTheSecondSlotPreloads() {
        AdConfig c = AppHarness.config();
        // useful31 feeds result_three, which is shown at once, and useful32 feeds result_four,
        // which is preloaded. With an ad shown, the shine text changes and exquisite is hidden.
        c.useful31 = AppHarness.PASSING + "ca-three";
        c.useful32 = AppHarness.PASSING + "ca-four";
        MainActivity result = open(c, 1).get();

        assertEquals(1, AdManager.getShowCount(result, "result_three"));
        assertEquals("Thanks for using Wallpaper HD", text(result, R.id.shine));
        assertEquals(View.GONE, result.findViewById(R.id.exquisite).getVisibility());
        assertEquals("result_four", AdManager.currentAdId);
        assertTrue(AdManager.isAdReady(result));
    }

    @Test
    public void firstButtonOpensTheStoreListingInTheMarketAppElseOnTheWeb() {
        MainActivity result = open(AppHarness.config(), 1).get();
        // No app handles the market URI, so the web listing opens and tremendous counts 1.
        result.findViewById(R.id.compromise).performClick();
        Intent web = shadowOf(result).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.cytalia.wallpaperhd"), web.getData());
        assertEquals(1, AppHarness.prefs().getLong("tremendous", 0));

        // tremendous is reset so the second open still goes to the store rather than the promoted
        // link.
        AppHarness.prefs().edit().putLong("tremendous", 0).commit();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cytalia.wallpaperhd"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "com.android.vending.Listing";
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        // Once an app resolves the market intent, the button opens the listing in that app
        // instead.
        shadowOf(result.getPackageManager()).addResolveInfoForIntent(market, store);
        result = open(AppHarness.config(), 1).get();
        result.findViewById(R.id.compromise).performClick();
        Intent opened = shadowOf(result).getNextStartedActivity();
        assertEquals("com.android.vending", opened.getComponent().getPackageName());
        assertEquals(market.getData(), opened.getData());
    }

    /** Once the store was opened: the link for "promote", or for "alternate" on an even count, else the gallery. */
    @Test
    public void firstButtonOpensThePromotedLinkOrGoesBackToTheGallery() {
        AppHarness.prefs().edit().putLong("tremendous", 1).commit();
        AdConfig c = AppHarness.config();
        // "Promote" is capitalised and still counts as "promote". The link opens in a new task and
        // prep records "link".
        c.andre = "Promote";
        Intent link = firstButtonTarget(c, 1);
        assertEquals(Uri.parse("https://www.example.com/wallpapers"), link.getData());
        assertTrue((link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("link", AppHarness.prefs().getString("prep", ""));

        c.andre = "alternate";
        // "alternate" opens the link with two sets but returns to gentleman with one.
        assertEquals(Uri.parse("https://www.example.com/wallpapers"), firstButtonTarget(c, 2).getData());
        assertEquals(gentleman.class.getName(), firstButtonTarget(c, 1).getComponent().getClassName());
    }

    private static Intent firstButtonTarget(AdConfig config, int sets) {
        MainActivity result = open(config, sets).get();
        result.findViewById(R.id.compromise).performClick();
        return shadowOf(result).getNextStartedActivity();
    }

    @Test
    public void secondButtonShowsThePreloadedAdElseCloses() {
        AdConfig c = AppHarness.config();
        c.useful32 = AppHarness.PASSING + "ca-four";
        MainActivity result = open(c, 1).get();
        // With result_four preloaded, the second button shows it and the screen stays open.
        // Without it, the screen finishes.
        result.findViewById(R.id.bankim).performClick();
        assertEquals(1, AdManager.getShowCount(result, "result_four"));
        assertFalse(result.isFinishing());

        result = open(AppHarness.config(), 1).get();
        result.findViewById(R.id.bankim).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void finishButtonCloses() {
        MainActivity result = open(AppHarness.config(), 1).get();
        // bite closes the result screen.
        result.findViewById(R.id.bite).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void comingBackClosesAfterALinkAndStaysWithTheAdAfterTheTimedScreen() {
        AppHarness.prefs().edit().putLong("tremendous", 1).commit();
        AdConfig c = AppHarness.config();
        c.andre = "promote";
        ActivityController<MainActivity> controller = open(c, 1);
        controller.get().findViewById(R.id.compromise).performClick();
        // After the promoted link is opened, pausing and resuming the screen finishes it.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());

        AppHarness.prefs().edit().putLong("tremendous", 0).commit();
        // The delayed result_three starts the timed screen, so prep reads "timed". Resuming with
        // no result leaves the screen open, sets prep to "result" and keeps result_four ready.
        c.useful31 = "50,2000,50,0,1,100,admob,ca-three";
        c.useful32 = AppHarness.PASSING + "ca-four";
        controller = open(c, 1);
        assertEquals("timed", AppHarness.prefs().getString("prep", ""));
        controller.pause().resume();
        AppHarness.idle();
        assertFalse(controller.get().isFinishing());
        assertEquals("result", AppHarness.prefs().getString("prep", ""));
        assertTrue(AdManager.isAdReady(controller.get()));
    }
}
