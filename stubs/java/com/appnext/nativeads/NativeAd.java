// Stand-in for the Appnext SDK's NativeAd: no network; a load answers on the main looper with
// placeholder text, and no image or video is fetched.
package com.appnext.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.appnext.core.AppnextAdCreativeType;

import java.util.List;

public class NativeAd {
    private final String placementId;
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(NativeAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this, AppnextAdCreativeType.STATIC);
                }
            }
        });
    }

    public String getAdTitle() {
        return "Sponsored";
    }

    public String getAdDescription() {
        return "Placeholder ad";
    }

    public String getCTAText() {
        return "Install";
    }

    public String getIconURL() {
        return "";
    }

    public String getStoreRating() {
        return "";
    }

    public String getStoreDownloads() {
        return "";
    }

    public void downloadAndDisplayImage(ImageView imageView, String url) {
    }

    public void setMediaView(MediaView mediaView) {
    }

    /**
     * Does nothing in this stub, so a tap on these views does not open the ad as it does with the
     * SDK.
     */
    public void registerClickableViews(List<View> clickableViews) {
    }

    public void setNativeAdView(NativeAdView nativeAdView) {
    }
}
