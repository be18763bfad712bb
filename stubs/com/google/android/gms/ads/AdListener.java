/* Stand-in for the Google Mobile Ads SDK, which no registry serves: serves blank ads, no network. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
