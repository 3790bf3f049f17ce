// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: nothing ever loads.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        /**
         * Only build() exists here; the SDK's builder also takes targeting, such as keywords.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
