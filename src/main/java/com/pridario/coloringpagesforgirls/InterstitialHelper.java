/*
 * Manages AdMob ads for a Unity player activity: a banner pinned bottom-center inside a
 * full-screen overlay layout, and an interstitial that is rebuilt and reloaded after each close or
 * each call that finds it not ready. loadInterstitialsOnStart must run first, because it builds
 * the overlay, the banner and the first interstitial that the other methods use. Unity calls
 * PrikaziBanerBojanka, SkloniBanerBojanka and CallInterstitial. When the helper has no ad of its
 * own, it replies through UnitySendMessage to the Communication object. The interstitialShown flag
 * and a last-ad timestamp in default SharedPreferences, both updated from the interstitial
 * listener, limit how often interstitials appear.
 */
package com.pridario.coloringpagesforgirls;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.unity3d.player.UnityPlayer;

public class InterstitialHelper {


    private InterstitialAd ad_mob_interstitialAd;
    private String AdMobBrojInterstitial = "ADMOB_INTERSTITIAL_UNIT_ID";
    private final String LOG_TAG = "Reklame";
    /**
     * Controls only LogToConsole; the Log.i calls elsewhere in this class write regardless of this
     * flag.
     */
    boolean logEnabled = false;
    /**
     * Holds the wall-clock milliseconds at which the last interstitial was dismissed, plus the 500
     * ms close delay.
     */
    private final String KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD = "KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD";
    /**
     * Used only to seed a timestamp old enough to pass the gate; CallInterstitial itself enforces
     * a 30 second gap.
     */
    private final long MIN_TIME_BETWEEN_ADS = 80 * 1000;
    private AdView adMobBannerBojanke;
    private String AdMobBannerBroj = "ADMOB_BANNER_UNIT_ID";

    /**
     * A fresh request is built for every banner and interstitial load.
     */
    public AdRequest NapraviAdmobAdRequest(){
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.i(LOG_TAG, "Pravi admob request: " );
        return adRequest;
    }

    /**
     * True from the moment an interstitial opens until 500 ms after it closes; CallInterstitial
     * shows nothing while it is true.
     */
    public boolean interstitialShown = false;

    public UnityPlayerActivity activityInstance = null;
    public InterstitialHelper(UnityPlayerActivity pActivityInstance, boolean pLogsEnAbled)
    {

        logEnabled = pLogsEnAbled;
        LogToConsole("----> Interstitial helper initialized");
        activityInstance = pActivityInstance;
        interstitialShown = false;
        // Seeds the timestamp 80,100 ms in the past so the first CallInterstitial passes the 30 s
        // gate; created at 1,000,000 it stores 919,900, and a call at 1,005,000 sees 85,100.
        long timeInMilisec = System.currentTimeMillis();
        sp = PreferenceManager.getDefaultSharedPreferences(activityInstance);
        sp.edit().putLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, timeInMilisec  - MIN_TIME_BETWEEN_ADS - 100).apply();
    }
    public void setInterstitialShown(boolean pInterstitialShown)
    {
        interstitialShown = pInterstitialShown;
        // Only the switch back to false records a time, so the cooldown is measured from dismissal
        // rather than from when the ad opened.
        if (!interstitialShown)
        {
            long timeInMilisec = System.currentTimeMillis();
            sp.edit().putLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, timeInMilisec).apply();
        }
    }
    boolean inicijalizovaneReklame = false;
    public void loadInterstitialsOnStart()
    {
        // The child-directed tag is applied before any loadAd in this class, so every request made
        // here carries it.
        MobileAds.setRequestConfiguration(
                MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build());
        loadGoogleAdmobInterstitial();
        // The views must exist before UcitajAdMobBanner runs, because it uses bannerLayoutParams
        // and its load listener fills the wrapper.
        InicijalizujBanerViews();

        UcitajAdMobBanner();
        inicijalizovaneReklame = true;

    }


    RelativeLayout.LayoutParams layoutParams ;
    RelativeLayout.LayoutParams bannerLayoutParams;
    RelativeLayout banerWraperBojanka;
    /**
     * Adds a full-screen RelativeLayout over the activity content and hides it straight away;
     * PrikaziBanerBojanka makes it visible once a banner is present.
     */
    private void InicijalizujBanerViews()
    {


        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        bannerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        {
            banerWraperBojanka = new RelativeLayout(activityInstance);
            activityInstance.addContentView(this.banerWraperBojanka, this.layoutParams);
            SkloniBanerBojanka("ssss");
        }

    }


    void UcitajAdMobBanner()
    {

        adMobBannerBojanke = new AdView(activityInstance);
        DisplayMetrics metrics = activityInstance.getResources().getDisplayMetrics();
        float maxSide = metrics.heightPixels;
        float minSide = metrics.widthPixels;
        float aspectRatio = minSide / maxSide;

        Log.i(LOG_TAG, "aspectRatio: " + aspectRatio);

        AdSize adSize;
        // The ratio is width over height. 720x1440 gives 0.5, so the plain BANNER is used;
        // 1080x1920 gives 0.5625, and any landscape ratio is above 1, so those get SMART_BANNER.
        if (aspectRatio < 0.56)
        {
            Log.i(LOG_TAG, "Obican baner: " );

            adSize = AdSize.BANNER;

        }
        else {
            Log.i(LOG_TAG, "Smart baner: " );

            adSize = AdSize.SMART_BANNER;

        }

        adMobBannerBojanke.setAdSize(adSize);
        adMobBannerBojanke.setLayoutParams(bannerLayoutParams);
        adMobBannerBojanke.setAdUnitId(AdMobBannerBroj);
        {



            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i(LOG_TAG, "banner Bojanka onAdLoaded");
                    // The wrapper holds only this banner. Clearing it first stops a repeated
                    // onAdLoaded from adding the AdView while it still has a parent, which
                    // ViewGroup rejects.
                    if (banerWraperBojanka.getChildCount() != 0)
                    {
                        banerWraperBojanka.removeAllViews();
                    }
                    banerWraperBojanka.addView(adMobBannerBojanke);
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    Log.i(LOG_TAG, "banner Bojanka onAdFailedToLoad");
                }
                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }
                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }
                @Override
                public void onAdClosed() {
                    // Code to be executed when when the user is about to return
                    // to the app after tapping on an ad.
                    Log.i(LOG_TAG, "banner Bojanka onAdClosed");

                }
            };
            adMobBannerBojanke.setAdListener(adListener);

        }
        adMobBannerBojanke.loadAd(NapraviAdmobAdRequest());

    }
    public void PrikaziBanerBojanka(String none)
    {

        Log.i(LOG_TAG, "banerWraperBojanka : " + banerWraperBojanka.getChildCount());

        // Children exist only after the banner's onAdLoaded fired. In that case Unity hides its
        // own banner and the overlay is raised; otherwise Unity is told to show its own.
        if (banerWraperBojanka.getChildCount() != 0)
        {
            Log.i(LOG_TAG, " PrikaziBaner Bojanka " + inicijalizovaneReklame);
            UnityPlayer.UnitySendMessage("Communication", "HideOurBanner","sad");
            banerWraperBojanka.setVisibility(View.VISIBLE);
            banerWraperBojanka.setBackgroundColor(Color.parseColor("#01FFFFFF"));
            banerWraperBojanka.bringToFront();
        }
        else
        {
            Log.i(LOG_TAG, " NEMA BANER Bojanka PRIKAZI NASS ");
            UnityPlayer.UnitySendMessage("Communication", "ShowOurBanner","sad");
        }
    }
    public void SkloniBanerBojanka(String none)
    {
        Log.i(LOG_TAG, " SkloniBaner Bojanka ");
        // Hides the overlay without removing the banner, so a later PrikaziBanerBojanka can show
        // it again without a new load.
        banerWraperBojanka.setVisibility(View.INVISIBLE);
    }



    /**
     * Each call replaces the interstitial object with a new one and starts loading it. It runs at
     * start, after every close, and whenever CallInterstitial finds no ready ad.
     */
    private void loadGoogleAdmobInterstitial() {
        ad_mob_interstitialAd = new InterstitialAd(this.activityInstance);
        ad_mob_interstitialAd.setAdUnitId(AdMobBrojInterstitial);
        setListenersForAdMobInterstitial();
        ad_mob_interstitialAd.loadAd(NapraviAdmobAdRequest());
    }

    private void setListenersForAdMobInterstitial()
    {

        {
            ad_mob_interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    LogToConsole("----> Ad mob loaded");
                }
                @Override
                public void onAdOpened() {
                    setInterstitialShown(true);
                    if (activityInstance != null) {
                        // The location is the one from the latest CallInterstitial that reached
                        // the time check.
                        activityInstance.LogujFlurryDogadjaj("PrikazanaAdMobReklama_" + lokacijaReklameZaLog);
                    }

                    LogToConsole("----> Ad mob opened");
                }
                @Override
                public void onAdClosed() {
                    // Code to be executed when when the user is about to return
                    // to the app after tapping on an ad.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            setInterstitialShown(false);
                        }
                    }, 500);
                    LogToConsole("----> Ad mob closed");
                    // Reloads at once so that the next CallInterstitial after the cooldown can
                    // find a loaded ad.
                    loadGoogleAdmobInterstitial();

                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    LogToConsole("----> Ad mob failed to load " + errorCode);
                }
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    LogToConsole("----> Ad mob onAdLeftApplication");
                    if (activityInstance != null) {
                        activityInstance.LogujFlurryDogadjaj("KlikNaAdMobReklamu_" + lokacijaReklameZaLog);
                    }
                }
            });
        }
    }
    String lokacijaReklameZaLog = "";
    Boolean skipAdMob = false;
    SharedPreferences sp;

    public void CallInterstitial(Activity cActivity, final String pLokacijaReklame)
    {
        LogToConsole("----> Interstitial helper CallInterstitial called for location " + pLokacijaReklame);
        if(!interstitialShown && activityInstance != null && cActivity != null) {

            long timeInMilisec = System.currentTimeMillis();
            // If the key is missing, the fallback is the same seed the constructor writes, so the
            // gate passes.
            long differenceBetweenLastAddShownAndCurrent = timeInMilisec - sp.getLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, timeInMilisec  - MIN_TIME_BETWEEN_ADS - 100);

            LogToConsole("----> Difference is ---> between time last shown ad was shown and current time is: " + differenceBetweenLastAddShownAndCurrent);
            lokacijaReklameZaLog = pLokacijaReklame;
            // Dismissal stored at 100,000 and a call at 125,000 give 25,000, which is below
            // 30,000. The method returns without even asking Unity for its own interstitial.
            if(differenceBetweenLastAddShownAndCurrent < 30*1000){
                LogToConsole("ako je manje od 30 sec ne prikazuj reklame");
                return;
            }


            if (ad_mob_interstitialAd != null && ad_mob_interstitialAd.isLoaded() && !skipAdMob )
            {
                ad_mob_interstitialAd.show();

            }
            else {

                // With no ready AdMob ad, Unity is asked to show its native interstitial, and a
                // new AdMob load replaces the current object, including one still loading.
                UnityPlayer.UnitySendMessage("Communication", "CallNativeInterstitial","sad");
                loadGoogleAdmobInterstitial();
            }


            return;
        }
        LogToConsole("----> Interstitial helper can't show interstitial");
        // Logs one reason, checked in this order, for why nothing was shown.
        if (interstitialShown)
        {
            LogToConsole("----> Interstitial is allready shown");
        }
        else if (activityInstance == null)
        {
            LogToConsole("----> Activity instance for interstitial helper is null");
        }
        else if(cActivity == null )
        {
            LogToConsole("----> Activity for presenting interstitial helper is null");
        }
    }


    public void onResume(){
        if(inicijalizovaneReklame){
        }
    }

    public void onPause(){
        if(inicijalizovaneReklame){
        }
    }
    public void onStop(){
        if(inicijalizovaneReklame){
        }
    }
    public void onStart(){
        if(inicijalizovaneReklame){
        }
    }
    /**
     * After this, the open and click listeners skip event logging, CallInterstitial refuses to
     * show, and the banner is destroyed.
     */
    public void onDestroy(){
        LogToConsole("----> Interstitial helper onDestroy called");
        // The banner is created only in UcitajAdMobBanner, so loadInterstitialsOnStart must have
        // run before this.
        adMobBannerBojanke.destroy();

        activityInstance = null;
    }

    /**
     * Writes at warning level, and only when logEnabled was passed as true.
     */
    private void LogToConsole(String pLog){

        if(logEnabled)
        {
            Log.w(LOG_TAG, pLog);
        }
    }
}
