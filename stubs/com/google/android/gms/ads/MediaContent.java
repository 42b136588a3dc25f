package com.google.android.gms.ads;

/** Stand-in for the ads SDK's MediaContent (see AdStandIn): the media of a native ad. */
public interface MediaContent {
}
