// Stand-in for Google Mobile Ads' InterstitialAd, with no network: a load reports onAdLoaded on
// the main looper, as the SDK calls back later; show() reports onAdOpened once the ad is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An interstitial shows once; it must be loaded again before the next show. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        // No onAdClosed follows, unlike the SDK when the ad closes.
        if (listener != null) listener.onAdOpened();
    }
}
