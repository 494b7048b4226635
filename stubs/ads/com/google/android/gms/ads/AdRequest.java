/*
 * Stand-in for the ad service's request (not the real ad library): built empty and handed to
 * AdView.loadAd, which asks no server.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
