/*
 * Stand-in for Google Mobile Ads' UnifiedNativeAd (an ad service is not rebuilt here): the assets
 * that the app shows. The stand-in loader never makes one.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd extends NativeAd {

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
