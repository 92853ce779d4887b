// Stand-in for the ad service's AdRequest, which is not rebuilt here: only what the activities
// call.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
