package com.google.android.gms.ads;

/** Stand-in for the ads SDK's VideoOptions (see AdStandIn): the stand-in serves no video. */
public class VideoOptions {
    private VideoOptions() {
    }

    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
