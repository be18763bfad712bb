/* Stand-in for the Google Mobile Ads SDK, which no registry serves: serves blank ads, no network. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner's size in dp: the width asked for, a fixed height. */
public final class AdSize {
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
