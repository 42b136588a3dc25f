package com.google.android.gms.ads;

/** Stand-in for the ads SDK's AdRequest (see AdStandIn): an empty request. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
