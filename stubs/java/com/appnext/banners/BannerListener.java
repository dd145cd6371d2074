// Stand-in for the Appnext SDK's BannerListener: callbacks default to doing nothing.
package com.appnext.banners;

import com.appnext.core.AppnextAdCreativeType;

public class BannerListener {
    public void onAdLoaded(String bannerId, AppnextAdCreativeType creativeType) {
    }
}
