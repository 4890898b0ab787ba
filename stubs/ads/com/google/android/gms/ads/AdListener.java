// Stand-in for the ads SDK (com.google.android.gms.ads), which no registry here serves: the
// listener that the app subclasses, with the callbacks it overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
