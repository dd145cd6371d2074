/*
 * Sets up app-wide state when the process starts: static server URLs and share texts, the
 * preferences, a background fetch of the languages JSON, and three ad loads. Facebook list ads go
 * through an AdManager, and a Facebook native banner and an Appnext native ad load alongside them.
 * Each load finishes in a callback that updates shared state. Loaded list ads or an Appnext ad set
 * adManager.adType and notify the single AdsChangeListener. A loaded banner notifies every
 * registered OnRefreshListener. getInstance returns null until onCreate has run.
 */
package app;

import android.app.Application;

import app.data.AdManager;
import app.data.ApiClient;
import app.data.AppPreferences;
import app.data.Logger;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeAdsManager;
import com.funny.hot.trending.tiktok.video.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * The application: preferences, the API server's address, and the ads that the adapters read.
 * The server is the one that the system property "api.server" names, by default this machine.
 */
public class CustomApp extends Application {

    /**
     * Only one of these is held at a time. It is called when either the list ads or an Appnext ad
     * finishes loading.
     */
    public interface AdsChangeListener {
        void onAdsChanged();
    }

    /**
     * Called each time the native banner ad finishes loading.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Set in onCreate, so they are null before the application starts.
     */
    public static String apiBaseUrl, apiSuffix, staticBaseUrl;
    public static String appName, appLink, shareSubject, shareText;

    private static CustomApp instance;

    private AppPreferences prefs;
    public AdManager adManager;
    public NativeBannerAd fbAd;
    public ArrayList<com.appnext.nativeads.NativeAd> appNextAds = new ArrayList<>();
    private int appNextAdIndex = 0;
    private AdsChangeListener adsChangeListener;
    private ArrayList<OnRefreshListener> refreshListeners = new ArrayList<>();

    public static CustomApp getInstance() {
        return instance;
    }

    /**
     * The value of the "oklol" field that ApiClient adds to every request.
     */
    public static String getHot() {
        return instance.getPackageName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String server = System.getProperty("api.server", "http://127.0.0.1:8080/");
        apiBaseUrl = server + "api/";
        apiSuffix = "";
        staticBaseUrl = server + "static/";
        appName = getString(R.string.app_name);
        appLink = "http://play.google.com/store/apps/details?id=" + getPackageName();
        shareSubject = appName;
        shareText = appLink;
        // prefs must exist before fetchLanguages runs, because its success callback writes to
        // prefs.
        prefs = new AppPreferences(this);
        fetchLanguages();
        loadAds();
    }

    public AppPreferences getPrefs() {
        return prefs;
    }

    /**
     * Keeps the languages JSON in the preferences, where HomeFragment reads it.
     */
    public void fetchLanguages() {
        ApiClient.get(ApiClient.getLanguagesUrl(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.log("myLanguages", String.valueOf(throwable));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                prefs.setLanguageRes(responseString);
            }
        });
    }

    private void loadAds() {
        adManager = new AdManager(this, getString(R.string.facebook_native_list), 5);
        adManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Type 3 marks that the Facebook list ads loaded. The Appnext callback never
                // lowers it.
                adManager.adType = 3;
                if (adsChangeListener != null) adsChangeListener.onAdsChanged();
            }

            @Override
            public void onAdError(AdError adError) {
                Logger.log("myAds", "native ads error");
            }
        });
        adManager.loadAds();

        fbAd = new NativeBannerAd(this, getString(R.string.facebook_native_details));
        fbAd.setAdListener(new com.facebook.ads.NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A listener that was added twice is called twice here.
                for (OnRefreshListener listener : refreshListeners) listener.onRefresh();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        fbAd.loadAd();

        com.appnext.nativeads.NativeAd appNextAd = new com.appnext.nativeads.NativeAd(this, getString(R.string.app_next_placement_id));
        appNextAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(com.appnext.nativeads.NativeAd nativeAd, AppnextAdCreativeType creativeType) {
                appNextAds.add(nativeAd);
                // Appnext gives type 2 only while the Facebook list ads have not loaded. If
                // Facebook has already loaded, type 3 stays.
                if (adManager.adType != 3) adManager.adType = 2;
                if (adsChangeListener != null) adsChangeListener.onAdsChanged();
            }
        });
        appNextAd.loadAd(new NativeAdRequest());
    }

    /**
     * Hands out the loaded Appnext ads in turn.
     */
    public com.appnext.nativeads.NativeAd nextAppNextAd() {
        // The index keeps growing and wraps through the modulo. With 2 ads, calls 0, 1, 2 return
        // ads 0, 1, 0. With no ads loaded, the modulo by zero throws ArithmeticException, so
        // callers must check that appNextAds is not empty.
        com.appnext.nativeads.NativeAd ad = appNextAds.get(appNextAdIndex % appNextAds.size());
        appNextAdIndex++;
        return ad;
    }

    public void setAdsChangeListener(AdsChangeListener listener) {
        // Replaces any earlier listener. Passing null stops the notifications.
        adsChangeListener = listener;
    }

    public void addRefreshListener(OnRefreshListener listener) {
        refreshListeners.add(listener);
    }

    public void removeRefreshListener(OnRefreshListener listener) {
        // Removes only the first matching entry.
        refreshListeners.remove(listener);
    }
}
