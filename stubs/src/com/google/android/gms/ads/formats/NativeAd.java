/*
 * Stand-in for Google Mobile Ads' NativeAd (an ad service is not rebuilt here): its image asset.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
