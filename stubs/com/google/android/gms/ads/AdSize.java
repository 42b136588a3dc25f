package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ads SDK's AdSize (see AdStandIn): a banner's width and height in dp. */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The full width given; the stand-in keeps the standard banner height of 50 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
