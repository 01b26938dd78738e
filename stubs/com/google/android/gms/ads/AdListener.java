package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: the ad events the app reacts to.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
