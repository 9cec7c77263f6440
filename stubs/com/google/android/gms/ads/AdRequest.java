/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): only the members that
 * InterstitialHelper calls. Ads are always filled; see AdView and InterstitialAd.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
