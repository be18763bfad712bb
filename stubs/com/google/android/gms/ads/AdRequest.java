/* Stand-in for the Google Mobile Ads SDK, which no registry serves: serves blank ads, no network. */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
