/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): only the members that
 * InterstitialHelper calls. Ads are always filled; see AdView and InterstitialAd.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize("BANNER");
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
