// Stand-in for the ad service's AdListener, which is not rebuilt here: only what the activities
// call.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
