/*
 * Extends the Facebook Audience Network NativeAdsManager with a public, mutable adType tag that
 * starts at 1.
 */
package app.data;

import android.content.Context;

import com.facebook.ads.NativeAdsManager;

public class AdManager extends NativeAdsManager {

    public int adType = 1;

    public AdManager(Context context, String placementID, int adsCount) {
        super(context, placementID, adsCount);

    }
}
