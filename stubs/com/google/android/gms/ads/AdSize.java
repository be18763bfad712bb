/* Stand-in for the Google Mobile Ads SDK, which no registry serves: serves blank ads, no network. */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
