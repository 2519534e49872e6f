package com.quavivan.playview.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quavivan.playview.R;
import com.quavivan.playview.model.ExitInterstitial;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.util.Utilities;

/**
 * Ads. AdMob banners and interstitials use the ad unit ids that SplashActivity stores
 * ("partner_banner", "partner_interstitial"); without an id there is no ad. The StartApp and
 * Leadbolt keys come from the exit interstitial config that Api stores, else from the built-in
 * strings. Youpass users who turned ads off get no ad, as at HomeActivity's exit.
 */
public class AdsManager {

    public static String getStartAppId(Context context) {
        ExitInterstitial config = Api.getExitInterstitialConfig(context);
        if (config == null || TextUtils.isEmpty(config.startApp)) {
            return context.getString(R.string.STARTAPP);
        }
        return config.startApp;
    }

    public static String getLeadboltKey(Context context) {
        ExitInterstitial config = Api.getExitInterstitialConfig(context);
        if (config == null || TextUtils.isEmpty(config.leadbolt_api_key)) {
            return context.getString(R.string.LEADBOLT);
        }
        return config.leadbolt_api_key;
    }

    public static void requestBanner(Context context, ViewGroup adsView) {
        drawBanner(context, adsView);
    }

    /**
     * Adds an AdMob banner to adsView (a ViewGroup) and loads it. Null when there is no banner.
     */
    public static AdView drawBanner(Context context, View adsView) {
        String adUnitId = Utilities.readSharedPreference(context, "partner_banner", "");
        if (TextUtils.isEmpty(adUnitId) || !showAds(context)) {
            return null;
        }
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);
        ((ViewGroup) adsView).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * An AdMob interstitial, not yet requested. Null when there is none.
     */
    public static InterstitialAd getAdmobInterstitial(Context context) {
        String adUnitId = Utilities.readSharedPreference(context, "partner_interstitial", "");
        if (TextUtils.isEmpty(adUnitId) || !showAds(context)) {
            return null;
        }
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        return interstitialAd;
    }

    public static void requestAd(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The interstitial shown on leaving the player, already requested. Null when there is none.
     */
    public static InterstitialAd getVideoExitInterstitial(Context context) {
        InterstitialAd interstitialAd = getAdmobInterstitial(context);
        requestAd(interstitialAd);
        return interstitialAd;
    }

    private static boolean showAds(Context context) {
        return !(WebUser.isYoupass(context) && !Utilities.readSharedPreference(context, "show_ads", true));
    }
}
