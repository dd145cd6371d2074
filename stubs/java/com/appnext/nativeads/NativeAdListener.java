// Stand-in for the Appnext SDK's NativeAdListener: callbacks default to doing nothing.
package com.appnext.nativeads;

import com.appnext.core.AppnextAdCreativeType;

public abstract class NativeAdListener {
    public void onAdLoaded(NativeAd nativeAd, AppnextAdCreativeType creativeType) {
    }
}
