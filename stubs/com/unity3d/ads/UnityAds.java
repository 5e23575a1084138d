// Stand-in for Unity Ads, with no network. It has no dashboard, so each placement that the app
// asks about (isReady or show) counts as one of the game's placements. initialize() loads them:
// on the main looper each becomes ready and the listener hears onUnityAdsReady. show() plays a
// ready placement at once: started, then finished COMPLETED; an unready one reports an error.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    private static final Set<String> placements = new LinkedHashSet<>();
    private static final Set<String> ready = new LinkedHashSet<>();
    private static IUnityAdsListener listener;

    /**
     * gameId and testMode are ignored.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String placement : placements.toArray(new String[0])) {
                if (ready.add(placement) && listener != null) listener.onUnityAdsReady(placement);
            }
        });
    }

    public static boolean isReady(String placementId) {
        placements.add(placementId);
        return ready.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (listener == null) return;
        if (!isReady(placementId)) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId + " is not ready");
            return;
        }
        listener.onUnityAdsStart(placementId);
        // Never SKIPPED or ERROR, which the real SDK can report.
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
