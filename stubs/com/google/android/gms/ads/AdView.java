/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): a plain view whose loadAd always
 * fills, posting onAdLoaded to the listener on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always reports onAdLoaded; the real SDK can report onAdFailedToLoad instead.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            System.out.println("AdMob: banner " + adUnitId + " (" + adSize + ") loaded");
            adListener.onAdLoaded();
        });
    }

    public void destroy() {
        System.out.println("AdMob: banner " + adUnitId + " destroyed");
    }
}
