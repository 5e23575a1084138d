/*
 * Runs interstitial ads from one of three networks (AdMob, Facebook Audience Network or Unity
 * Ads), choosing the network by comparing a lower-cased name with names read from the "explaining"
 * preferences. One path, loadInterstitial, loads an ad and shows it as soon as it arrives; the
 * other, preloadInterstitial, loads into separate slots that isAdReady checks and showAd later
 * shows. A non-zero delay routes the show through TimedMessageActivity, whose result the host must
 * pass to onAdActivityResult before showPendingAd runs. All state is static and shared across
 * calls, and shows and clicks are tallied in day-stamped preference counters. init and setNetwork
 * must run before any load, show or readiness call.
 */
package com.cytalia.wallpaperhd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * A static-only utility: every field below is shared by all callers and survives until the process
 * ends, so the last load or show call decides which activity, placement and slot later calls use.
 */
public class AdManager {

    /**
     * Lower-cased network name from setNetwork; compared with equals against the three names from
     * init, so those stored names must also be lower case to match.
     */
    private static String network;
    /**
     * Reassigned by almost every method, and read by listeners and showPendingAd, which use
     * whatever instance was stored last.
     */
    private static SharedPreferences prefs;
    /**
     * Set only by showAd and used there as the activity that starts TimedMessageActivity.
     */
    private static Activity hostActivity;
    /**
     * Set by both load methods; showAd and isAdReady compare its class name with the caller's, so
     * a load from one screen is not shown on another.
     */
    private static Activity currentActivity;

    /**
     * Slots filled by loadInterstitial, which shows their ads as soon as they load.
     */
    private static com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Slots filled by preloadInterstitial; isAdReady and the non-loader branch of showPendingAd
     * read only these.
     */
    private static com.facebook.ads.InterstitialAd facebookInterstitialDirect;
    private static InterstitialAd admobInterstitial;
    public static InterstitialAd admobInterstitialDirect;
    private static AdRequest adRequest;

    /**
     * Unity ids split from a "gameId#placementId" key; the plain pair belongs to loadInterstitial
     * and the Alt pair to preloadInterstitial.
     */
    public static String unityGameId = "";
    public static String unityPlacement = "";
    public static String unityPlacementAlt = "";
    public static String unityGameIdAlt = "";

    /**
     * dateSeparator and empty turn java.sql.Date text (year-month-day joined by "-") into an
     * eight-digit day stamp, so counters keyed with it restart each day.
     */
    private static String dateSeparator, empty;
    /**
     * loadCount counts load calls since init and is never lowered; isAdReady reports false while
     * it is zero. requestCode tags TimedMessageActivity results.
     */
    private static int loadCount, requestCode;
    private static String facebookNetwork, admobNetwork, unityNetwork, inhibitorDefault;
    private static Context toastContext;
    public static String currentAdId;
    private static String errorSuffix;
    private static Context appContext;
    public static String adPlacement, adPlacementAlt;
    /**
     * Placement passed to the latest showAd or showLoadedAd call.
     */
    public static String lastAdKey;
    /**
     * Records which path started the pending show: true for showLoadedAd (loadInterstitial slots),
     * false for showAd (preload slots).
     */
    private static boolean fromLoader;

    /**
     * Lower-cases the name so a mixed-case caller still matches; a null name throws
     * NullPointerException here.
     */
    public static void setNetwork(String net) {
        network = net.toLowerCase();
    }

    /**
     * Reads the network names, error suffix and request code from preferences once per process.
     */
    public static void init(Activity act) {
        // facebookNetwork becomes at least an empty string after the first run, so later calls
        // skip reloading even when the "owning" value is absent.
        if (facebookNetwork == null) {
            prefs = act.getSharedPreferences("explaining", Context.MODE_PRIVATE);
            loadCount = 0;
            empty = "";
            errorSuffix = prefs.getString("blower", empty);
            inhibitorDefault = prefs.getString("reasonably", empty);
            facebookNetwork = prefs.getString("owning", empty);
            admobNetwork = prefs.getString("partition", empty);
            unityNetwork = prefs.getString("flower", empty);
            // The "inhibitor" preference must hold an integer, falling back to the "reasonably"
            // value; if neither parses, NumberFormatException escapes init.
            requestCode = Integer.parseInt(prefs.getString("inhibitor", inhibitorDefault));
            dateSeparator = "-";
        }
    }

    /**
     * Returns today's show count for adId, which showAd and showLoadedAd increase under the
     * "dhwani" prefix; it is 0 on a new day or for an unknown adId.
     */
    public static long getShowCount(Activity act, String adId) {
        // Key is prefix + day stamp + adId, so each day and placement has its own counter.
        String key = "dhwani" + (new java.sql.Date(System.currentTimeMillis())).toString().replace(dateSeparator, empty) + adId;
        prefs = act.getSharedPreferences("explaining", Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    /**
     * Returns today's click count for adId, which the click and Unity finish listeners increase
     * under the "frederic" prefix.
     */
    public static long getClickCount(Activity act, String adId) {
        String key = "frederic" + (new java.sql.Date(System.currentTimeMillis())).toString().replace(dateSeparator, empty) + adId;
        prefs = act.getSharedPreferences("explaining", Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    // Counts this request; an ad is due after minShows requests, then every interval-th one, while clicks stay below maxClicks.
    public static Boolean shouldShowAd(Activity act, String adId, Long minShows, Long interval, Long maxClicks) {
        // These counters use their own "palaniappan" and "japa" keys with no day stamp, so they
        // keep growing across days.
        prefs = act.getSharedPreferences("explaining", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String key = "palaniappan" + adId;
        // The request counter is raised and saved before the test, so every call counts whether or
        // not an ad is due.
        Long showCount = prefs.getLong(key, 0) + 1;
        editor.putLong(key, showCount);
        editor.apply();
        prefs = act.getSharedPreferences("explaining", Context.MODE_PRIVATE);
        key = "japa" + adId;
        Long clickCount = prefs.getLong(key, 0);
        // Worked example: minShows 3 and interval 2 give showCount 4 → difference 0 (due), 5 → 1
        // (not due), 6 → 2 (due). An interval of 0 makes the modulo throw ArithmeticException, and
        // a null argument fails on unboxing.
        Long difference = showCount - minShows - 1;
        if (showCount > minShows && difference % interval == 0 && clickCount < maxClicks) {
            return true;
        }
        return false;
    }

    /**
     * Creates a fresh ad for the current network with adKey and loads it; the ad is shown from the
     * load callback. Any exception inside is printed and toasted only when the "vihaan" flag is
     * set.
     */
    public static void loadInterstitial(final String adKey, final Activity act, final Long delay, final String adId) {
        prefs = act.getSharedPreferences("explaining", Context.MODE_PRIVATE);
        try {
            currentActivity = act;
            toastContext = act;
            adPlacement = adId;
            currentAdId = adId;
            // Raising the counter lets isAdReady tell that at least one load has been made.
            loadCount = loadCount + 1;
            if (network.equals(admobNetwork)) {
                admobInterstitial = new InterstitialAd(act);
                admobInterstitial.setAdUnitId(adKey);
                adRequest = new AdRequest.Builder().build();
                // The listener is attached before loadAd so that the load result is delivered to
                // it.
                admobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (admobInterstitial != null) {
                            // AdMob alone goes through showLoadedAd, so the delay screen and the
                            // daily show counter apply only on this path.
                            showLoadedAd(currentActivity, delay, adId);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        System.out.println(i + errorSuffix);
                        // The "vihaan" preference gates every toast in this class; failures are
                        // printed to standard out either way.
                        if (prefs.getBoolean("vihaan", false)) {
                            Toast.makeText(toastContext, i + errorSuffix, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdOpened() { }

                    @Override
                    public void onAdClosed() { }

                    @Override
                    public void onAdLeftApplication() {
                        // Leaving the app counts as a click: the placement counter and a second
                        // counter keyed by the "listen" preference are both raised for today.
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateString = (new java.sql.Date(System.currentTimeMillis())).toString();
                        String key = "frederic" + dateString.replace(dateSeparator, empty) + adPlacement;
                        editor.putLong(key, prefs.getLong(key, 0) + 1);
                        key = "frederic" + dateString.replace(dateSeparator, empty) + prefs.getString("listen", empty);
                        editor.putLong(key, prefs.getLong(key, 0) + 1);
                        editor.apply();
                        // Reloads prefs from currentActivity because other calls may have replaced
                        // the shared instance meanwhile.
                        prefs = currentActivity.getSharedPreferences("explaining", Context.MODE_PRIVATE);
                    }
                });
                admobInterstitial.loadAd(adRequest);
            } else if (network.equals(facebookNetwork)) {
                facebookInterstitial = new com.facebook.ads.InterstitialAd(act, adKey);
                // Facebook ads are shown directly on load, without the delay screen and without
                // raising the "dhwani" show counters.
                facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        System.out.println(adError.getErrorMessage());
                        if (prefs.getBoolean("vihaan", false)) {
                            Toast.makeText(toastContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (facebookInterstitial != null) {
                            facebookInterstitial.show();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Same two-counter click update as the AdMob listener, keyed by
                        // adPlacement, which the next loadInterstitial call overwrites.
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateString = (new java.sql.Date(System.currentTimeMillis())).toString();
                        String key = "frederic" + dateString.replace(dateSeparator, empty) + adPlacement;
                        editor.putLong(key, prefs.getLong(key, 0) + 1);
                        key = "frederic" + dateString.replace(dateSeparator, empty) + prefs.getString("listen", empty);
                        editor.putLong(key, prefs.getLong(key, 0) + 1);
                        editor.apply();
                        prefs = currentActivity.getSharedPreferences("explaining", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) { }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) { }

                    @Override
                    public void onInterstitialDismissed(Ad ad) { }
                });
                facebookInterstitial.loadAd();
            } else if (network.equals(unityNetwork)) {
                // The key holds "gameId#placementId"
                String[] keys = adKey.split("#");
                unityGameId = "";
                unityPlacement = "";
                // A key without exactly one "#" leaves both ids empty and only toasts the "dev"
                // message.
                if (keys.length == 2) {
                    unityGameId = keys[0];
                    unityPlacement = keys[1];
                    // If the placement is already ready, initialize is skipped and the ad is
                    // shown at once.
                    if (UnityAds.isReady(unityPlacement)) {
                        UnityAds.show(currentActivity, unityPlacement);
                    } else {
                        // The last argument turns Unity test mode on whenever the "vihaan" flag is
                        // set.
                        UnityAds.initialize(currentActivity, unityGameId, new IUnityAdsListener() {
                            @Override
                            public void onUnityAdsReady(String s) {
                                // Ready callbacks can arrive for other placements; only the one
                                // requested here is shown.
                                if (s.equals(unityPlacement)) {
                                    UnityAds.show(currentActivity, unityPlacement);
                                }
                            }

                            @Override
                            public void onUnityAdsStart(String s) { }

                            @Override
                            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                                // Completed and errored finishes both raise the click counters,
                                // while a skipped finish raises nothing.
                                if (finishState == UnityAds.FinishState.COMPLETED) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String dateString = (new java.sql.Date(System.currentTimeMillis())).toString();
                                    String key = "frederic" + dateString.replace(dateSeparator, empty) + adPlacement;
                                    editor.putLong(key, prefs.getLong(key, 0) + 1);
                                    key = "frederic" + dateString.replace(dateSeparator, empty) + prefs.getString("listen", empty);
                                    editor.putLong(key, prefs.getLong(key, 0) + 1);
                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("explaining", Context.MODE_PRIVATE);
                                } else if (finishState == UnityAds.FinishState.SKIPPED) { } else if (finishState == UnityAds.FinishState.ERROR) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String dateString = (new java.sql.Date(System.currentTimeMillis())).toString();
                                    String key = "frederic" + dateString.replace(dateSeparator, empty) + adPlacement;
                                    editor.putLong(key, prefs.getLong(key, 0) + 1);
                                    key = "frederic" + dateString.replace(dateSeparator, empty) + prefs.getString("listen", empty);
                                    editor.putLong(key, prefs.getLong(key, 0) + 1);
                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("explaining", Context.MODE_PRIVATE);
                                }
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                                System.out.println(s);
                                if (prefs.getBoolean("vihaan", false)) {
                                    Toast.makeText(toastContext, s, Toast.LENGTH_LONG).show();
                                }
                            }
                        }, prefs.getBoolean("vihaan", false));
                    }
                } else {
                    // In this method the else belongs to the key-format check; unknown network
                    // names fall through with no message.
                    if (prefs.getBoolean("vihaan", false)) {
                        Toast.makeText(toastContext, prefs.getString("dev", empty), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures such as network still being null because setNetwork was never
            // called.
            System.out.println(e.getMessage());
            if (prefs.getBoolean("vihaan", false)) {
                Toast.makeText(toastContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads into the separate preload slots without showing anything, so a later isAdReady/showAd
     * pair can display it.
     */
    public static void preloadInterstitial(final String adKey, final Activity act, final String adId) {
        prefs = act.getSharedPreferences("explaining", Context.MODE_PRIVATE);
        try {
            currentActivity = act;
            toastContext = act;
            // Uses adPlacementAlt so that clicks on a preloaded ad are counted under the preload
            // placement, not the one used by loadInterstitial.
            adPlacementAlt = adId;
            currentAdId = adId;
            loadCount = loadCount + 1;
            if (network.equals(admobNetwork)) {
                admobInterstitialDirect = new InterstitialAd(act);
                admobInterstitialDirect.setAdUnitId(adKey);
                adRequest = new AdRequest.Builder().build();
                // Loaded callbacks are empty on purpose: readiness is polled later through
                // isLoaded or isAdLoaded.
                admobInterstitialDirect.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() { }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.e("mutual", i + errorSuffix);
                        if (prefs.getBoolean("vihaan", false)) {
                            Toast.makeText(toastContext, i + errorSuffix, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdOpened() { }

                    @Override
                    public void onAdClosed() { }

                    @Override
                    public void onAdLeftApplication() {
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateString = (new java.sql.Date(System.currentTimeMillis())).toString();
                        String key = "frederic" + dateString.replace(dateSeparator, empty) + adPlacementAlt;
                        editor.putLong(key, prefs.getLong(key, 0) + 1);
                        key = "frederic" + dateString.replace(dateSeparator, empty) + prefs.getString("listen", empty);
                        editor.putLong(key, prefs.getLong(key, 0) + 1);
                        editor.apply();
                        prefs = currentActivity.getSharedPreferences("explaining", Context.MODE_PRIVATE);
                    }
                });
                admobInterstitialDirect.loadAd(adRequest);
            } else if (network.equals(facebookNetwork)) {
                facebookInterstitialDirect = new com.facebook.ads.InterstitialAd(act, adKey);
                facebookInterstitialDirect.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("mutual", adError.getErrorMessage() + errorSuffix);
                        if (prefs.getBoolean("vihaan", false)) {
                            Toast.makeText(toastContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) { }

                    @Override
                    public void onAdClicked(Ad ad) {
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateString = (new java.sql.Date(System.currentTimeMillis())).toString();
                        String key = "frederic" + dateString.replace(dateSeparator, empty) + adPlacementAlt;
                        editor.putLong(key, prefs.getLong(key, 0) + 1);
                        key = "frederic" + dateString.replace(dateSeparator, empty) + prefs.getString("listen", empty);
                        editor.putLong(key, prefs.getLong(key, 0) + 1);
                        editor.apply();
                        prefs = currentActivity.getSharedPreferences("explaining", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) { }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) { }

                    @Override
                    public void onInterstitialDismissed(Ad ad) { }
                });
                facebookInterstitialDirect.loadAd();
            } else if (network.equals(unityNetwork)) {
                // The key holds "gameId#placementId"
                String[] keys = adKey.split("#");
                unityGameIdAlt = "";
                unityPlacementAlt = "";
                if (keys.length == 2) {
                    unityGameIdAlt = keys[0];
                    unityPlacementAlt = keys[1];
                    // When the placement is already ready nothing happens; Unity keeps the ad
                    // until showPendingAd asks for it.
                    if (!UnityAds.isReady(unityPlacementAlt)) {
                        // This listener never shows on ready; it only counts finishes and reports
                        // errors for the preloaded placement.
                        UnityAds.initialize(currentActivity, unityGameIdAlt, new IUnityAdsListener() {
                            @Override
                            public void onUnityAdsReady(String s) { }

                            @Override
                            public void onUnityAdsStart(String s) { }

                            @Override
                            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                                if (finishState == UnityAds.FinishState.COMPLETED) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String dateString = (new java.sql.Date(System.currentTimeMillis())).toString();
                                    String key = "frederic" + dateString.replace(dateSeparator, empty) + adPlacementAlt;
                                    editor.putLong(key, prefs.getLong(key, 0) + 1);
                                    key = "frederic" + dateString.replace(dateSeparator, empty) + prefs.getString("listen", empty);
                                    editor.putLong(key, prefs.getLong(key, 0) + 1);
                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("explaining", Context.MODE_PRIVATE);
                                } else if (finishState == UnityAds.FinishState.SKIPPED) { } else if (finishState == UnityAds.FinishState.ERROR) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String dateString = (new java.sql.Date(System.currentTimeMillis())).toString();
                                    String key = "frederic" + dateString.replace(dateSeparator, empty) + adPlacementAlt;
                                    editor.putLong(key, prefs.getLong(key, 0) + 1);
                                    key = "frederic" + dateString.replace(dateSeparator, empty) + prefs.getString("listen", empty);
                                    editor.putLong(key, prefs.getLong(key, 0) + 1);
                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("explaining", Context.MODE_PRIVATE);
                                }
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                                System.out.println(s);
                                if (prefs.getBoolean("vihaan", false)) {
                                    Toast.makeText(toastContext, s, Toast.LENGTH_LONG).show();
                                }
                            }
                        }, prefs.getBoolean("vihaan", false));
                    }
                }
            } else {
                // Here the else covers an unknown network name, unlike the key-format else in
                // loadInterstitial.
                if (prefs.getBoolean("vihaan", false)) {
                    SharedPreferences prefs = toastContext.getSharedPreferences("explaining", Context.MODE_PRIVATE);
                    Toast.makeText(toastContext, prefs.getString("dev", empty), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            Log.e("mutual", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("vihaan", false)) {
                Toast.makeText(toastContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true only when a preloaded ad exists for the current network, at least one load has
     * run, and the caller has the same class name as the activity that loaded it.
     */
    public static boolean isAdReady(Activity act) {
        if (currentActivity == null) {
            return false;
        }
        if (act == null) {
            return false;
        }
        prefs = act.getSharedPreferences("explaining", Context.MODE_PRIVATE);
        // Comparing class names rather than instances lets a recreated copy of the same screen
        // still count as ready.
        if (!currentActivity.getLocalClassName().equals(act.getLocalClassName())) {
            return false;
        }
        try {
            if (loadCount == 0) { return false; }
            if (network.equals(admobNetwork)) {
                if (admobInterstitialDirect == null) { return false; }
                return admobInterstitialDirect.isLoaded();
            } else if (network.equals(facebookNetwork)) {
                if (facebookInterstitialDirect == null) { return false; }
                return facebookInterstitialDirect.isAdLoaded();
            } else if (network.equals(unityNetwork)) {
                // Clears the ids from loadInterstitial while reporting on the preloaded Unity
                // placement.
                unityGameId = "";
                unityPlacement = "";
                return UnityAds.isReady(unityPlacementAlt);
            } else {
                if (prefs.getBoolean("vihaan", false)) {
                    Toast.makeText(appContext, prefs.getString("dev", empty), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        } catch (Exception e) {
            Log.e("mutual", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("vihaan", false)) {
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return false;
        }
    }

    /**
     * Shows the ad preloaded by preloadInterstitial. It throws, and the exception is caught, if
     * no load call has set currentActivity.
     */
    public static void showAd(Activity act, long delay, String adId) {
        // Re-reads prefs from the calling activity because showPendingAd later uses this shared
        // instance.
        prefs = act.getSharedPreferences("explaining", Context.MODE_PRIVATE);
        // Cleared before anything else, so even an early return leaves showPendingAd on the
        // preload slots.
        fromLoader = false;
        try {
            hostActivity = act;
            appContext = act.getApplicationContext();
            // A caller on a different screen from the last loader only gets the "evenings" toast;
            // nothing is counted or shown.
            if (!currentActivity.getLocalClassName().equals(hostActivity.getLocalClassName())) {
                if (prefs.getBoolean("vihaan", false)) {
                    Toast.makeText(appContext, prefs.getString("evenings", empty), Toast.LENGTH_LONG).show();
                }
                return;
            }
            // The show counters are raised before the delay screen, so a show that the user then
            // cancels is still counted.
            lastAdKey = adId;
            SharedPreferences.Editor editor = prefs.edit();
            String dateString = (new java.sql.Date(System.currentTimeMillis())).toString();
            String key = "dhwani" + dateString.replace(dateSeparator, empty) + adId;
            editor.putLong(key, prefs.getLong(key, 0) + 1);
            // A second counter keyed by the "listen" preference totals shows across placements for
            // the day.
            key = "dhwani" + dateString.replace(dateSeparator, empty) + prefs.getString("listen", empty);
            editor.putLong(key, prefs.getLong(key, 0) + 1);
            editor.apply();
            prefs = act.getSharedPreferences("explaining", Context.MODE_PRIVATE);
            // A non-zero delay first opens TimedMessageActivity and waits for its result. onAdActivityResult then
            // calls showPendingAd.
            if (delay != 0) {
                Intent in = new Intent(appContext, TimedMessageActivity.class);
                in.putExtra("childbirth", delay);
                in.putExtra("krishnamurthy", prefs.getString("krishnamurthy", empty));
                // The host must forward onActivityResult to onAdActivityResult, otherwise the ad
                // never appears after the delay.
                hostActivity.startActivityForResult(in, requestCode);
            } else {
                showPendingAd();
            }
        } catch (Exception e) {
            Log.e("mutual", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("vihaan", false)) {
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called from the AdMob load callback, so the ad is already loaded; unlike showAd it does not
     * check which activity is current.
     */
    public static void showLoadedAd(Activity act, long delay, String adId) {
        prefs = act.getSharedPreferences("explaining", Context.MODE_PRIVATE);
        // Set before the delay screen starts, so a later onAdActivityResult shows the
        // loadInterstitial slot.
        fromLoader = true;
        try {
            lastAdKey = adId;
            SharedPreferences.Editor editor = prefs.edit();
            String dateString = (new java.sql.Date(System.currentTimeMillis())).toString();
            String key = "dhwani" + dateString.replace(dateSeparator, empty) + adId;
            editor.putLong(key, prefs.getLong(key, 0) + 1);
            key = "dhwani" + dateString.replace(dateSeparator, empty) + prefs.getString("listen", empty);
            editor.putLong(key, prefs.getLong(key, 0) + 1);
            editor.apply();
            prefs = act.getSharedPreferences("explaining", Context.MODE_PRIVATE);
            if (delay != 0) {
                // "prep" first holds the "abundant" value while the delay screen runs;
                // showPendingAd then overwrites it with the "floral" value.
                prefs.edit().putString("prep", prefs.getString("abundant", empty)).apply();
                Intent in = new Intent(toastContext, TimedMessageActivity.class);
                in.putExtra("childbirth", delay);
                in.putExtra("krishnamurthy", prefs.getString("krishnamurthy", empty));
                // Started from currentActivity, the activity passed to loadInterstitial, so that
                // activity must forward the result.
                currentActivity.startActivityForResult(in, requestCode);
            } else {
                showPendingAd();
            }
        } catch (Exception e) {
            if (prefs.getBoolean("vihaan", false)) {
                Toast.makeText(toastContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Releases ad objects for the current network: AdMob references are only set to null, Facebook
     * ads are destroyed, and Unity has nothing to release.
     */
    public static void destroyAds(Activity act) {
        try {
            if (network != null) {
                if (network.equals(admobNetwork)) {
                    if (admobInterstitialDirect != null) { admobInterstitialDirect = null; }
                    if (admobInterstitial != null) { admobInterstitial = null; }
                } else if (network.equals(facebookNetwork)) {
                    // The destroyed Facebook objects stay referenced, so later null checks on
                    // these fields still pass.
                    if (facebookInterstitialDirect != null) { facebookInterstitialDirect.destroy(); }
                    if (facebookInterstitial != null) { facebookInterstitial.destroy(); }
                } else if (network.equals(unityNetwork)) {
                } else {
                    if (prefs.getBoolean("vihaan", false)) {
                        Toast.makeText(act, prefs.getString("dev", empty), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("mutual", e.getMessage());
            if (prefs.getBoolean("vihaan", false)) {
                Toast.makeText(act, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Must be called from the host's onActivityResult; only a matching request code with RESULT_OK
     * triggers the show, so a cancelled delay screen shows nothing.
     */
    static void onAdActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AdManager.requestCode && resultCode == Activity.RESULT_OK) {
            showPendingAd();
        }
    }

    // fromLoader picks the ad loaded by loadInterstitial, otherwise the one from preloadInterstitial
    static void showPendingAd() {
        // Uses the shared prefs and fromLoader left by the last show call, so it must follow
        // showAd, showLoadedAd or onAdActivityResult.
        try {
            // Stored as "prep" just before each show, marking that an ad is on screen.
            String shownMarker = prefs.getString("floral", empty);
            if (network.equals(admobNetwork)) {
                if (fromLoader) {
                    if (admobInterstitial != null) {
                        // A null slot skips both the marker and the show, leaving "prep" as it
                        // was.
                        prefs.edit().putString("prep", shownMarker).apply();
                        admobInterstitial.show();
                    }
                } else {
                    if (admobInterstitialDirect != null) {
                        prefs.edit().putString("prep", shownMarker).apply();
                        admobInterstitialDirect.show();
                    }
                }
            } else if (network.equals(facebookNetwork)) {
                if (fromLoader) {
                    if (facebookInterstitial != null) {
                        prefs.edit().putString("prep", shownMarker).apply();
                        facebookInterstitial.show();
                    }
                } else {
                    if (facebookInterstitialDirect != null) {
                        prefs.edit().putString("prep", shownMarker).apply();
                        facebookInterstitialDirect.show();
                    }
                }
            } else if (network.equals(unityNetwork)) {
                // Unity has no null check, so the marker is written and show is called even when
                // the placement id is empty.
                if (fromLoader) {
                    prefs.edit().putString("prep", shownMarker).apply();
                    UnityAds.show(currentActivity, unityPlacement);
                } else {
                    prefs.edit().putString("prep", shownMarker).apply();
                    UnityAds.show(currentActivity, unityPlacementAlt);
                }
            } else {
                if (prefs.getBoolean("vihaan", false)) {
                    Toast.makeText(appContext, prefs.getString("dev", empty), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Log.e("mutual", e.getMessage());
            if (prefs.getBoolean("vihaan", false)) {
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
