package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Stand-in for the ad network, which is not rebuilt here. Every load answers "no ad" through the
 * caller's failure callback, on the main thread, unless a test's own call has handed it an ad to
 * serve; a handed ad is served once.
 */
public final class AdStandIn {
    private static NativeAd nativeAd;
    private static InterstitialAd interstitialAd;

    private AdStandIn() {
    }

    public static void serveNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    public static void serveInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
    }

    static NativeAd takeNativeAd() {
        NativeAd ad = nativeAd;
        nativeAd = null;
        return ad;
    }

    public static InterstitialAd takeInterstitialAd() {
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        return ad;
    }

    /** The answer of an ad network that has no ad to fill the request with. */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No ad config.", "com.google.android.gms.ads");
    }

    /** Answers later on the main thread, as the ad network does. */
    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
