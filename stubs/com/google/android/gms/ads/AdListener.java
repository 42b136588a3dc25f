package com.google.android.gms.ads;

/** Stand-in for the ads SDK's AdListener (see AdStandIn). */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
