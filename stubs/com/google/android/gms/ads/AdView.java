package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ads SDK's banner AdView (see AdStandIn): a real, empty view, as a banner is
 * while no ad has loaded. The stand-in serves no banner.
 */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** No listener is set by the app, so the "no ad" answer reaches no one. */
    public void loadAd(AdRequest adRequest) {
    }
}
