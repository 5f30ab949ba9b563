/*
 * Stand-in for the ad SDK's AdRequest, which no registry serves: it carries nothing, since the
 * stand-in ad views never fill.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
