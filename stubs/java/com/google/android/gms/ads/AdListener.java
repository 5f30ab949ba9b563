/*
 * Stand-in for the ad SDK's AdListener: the stand-in interstitial never has an ad to close, so
 * nothing calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
