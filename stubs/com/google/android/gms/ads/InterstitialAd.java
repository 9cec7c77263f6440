/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): loadAd always fills, posting
 * onAdLoaded on the main looper; the ad is loaded from then until show(), which reports
 * onAdOpened and then posts onAdClosed, as the viewer closing it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        mainHandler.post(() -> {
            loaded = true;
            adListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Opens even when not loaded; the real SDK shows nothing then.
     */
    public void show() {
        loaded = false;
        System.out.println("AdMob: interstitial " + adUnitId + " shown");
        adListener.onAdOpened();
        mainHandler.post(() -> {
            System.out.println("AdMob: interstitial " + adUnitId + " closed");
            adListener.onAdClosed();
        });
    }
}
