// Stand-in for the ads SDK (com.google.android.gms.ads), with no network: a rewarded video
// request goes nowhere, and no listener is told anything.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public void loadAd(String adUnitId, AdRequest request) {
    }
}
