/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): only the members that
 * InterstitialHelper calls. Ads are always filled; see AdView and InterstitialAd.
 */
package com.google.android.gms.ads;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {}

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
