/*
 * Shows status media items as a swipeable pager, one fragment per item, with an ad strip below.
 * The items come from a static list that setMediaItems fills before the screen is started.
 * onCreate reads the start position and source from the intent and closes at once if the list is
 * empty or no source was given. Otherwise it sets a page transformer, starts the native banner ad
 * load and builds the pager. Selecting a page releases playing videos and refreshes the selected
 * fragment. If the native ad fails, a standard banner is loaded instead, and whichever loads
 * replaces the contents of the ad container.
 */
package com.belrerix.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZVideoPlayer;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.funny.hot.trending.tiktok.video.R;

import app.fragment.BaseFragment;
import app.statussaver.StatusDetailsFragment;
import app.statussaver.StatusModel;
import app.transition.RotateDownPageTransformer;

import app.data.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class StatusSaverDetailsActivity extends BaseAct {
    /**
     * Static so setMediaItems can fill it before any instance exists. Every instance shares it,
     * and after setMediaItems it holds only VT_NORMAL items.
     */
    private static ArrayList<StatusModel> mediaItems = new ArrayList<>();

    private ViewPager pager;
    StatusPagerAdapter pagerAdapter;

    private AdView bannerAdView;
    // native ads
    NativeBannerAd nativeBannerAd;
    TextView adTitleView;
    TextView adSocialContextView;
    TextView sponsoredLabelView;
    Button adCallToActionButton;
    RelativeLayout adChoicesContainer;
    ViewGroup fbNativeContainer;
    AdIconView adIconView;
    private FrameLayout adContainer;

    /**
     * Value of the "from" extra, handed to every page fragment. The default of -1 marks it as
     * absent, and onCreate then closes the screen.
     */
    private int fromSource;
    /**
     * Index of the first page shown, from the "position" extra, default 0. ViewPager clamps it
     * into the page range.
     */
    private int startPosition;

    /**
     * Pairs a transformer class with its simple name, which toString returns so the pair can serve
     * as a label.
     */
    private static final class PageTransformerInfo {

        final Class<? extends ViewPager.PageTransformer> transformerClass;

        final String transformerName;

        public PageTransformerInfo(Class<? extends ViewPager.PageTransformer> clazz) {
            transformerClass = clazz;
            transformerName = clazz.getSimpleName();
        }

        @Override
        public String toString() {
            return transformerName;
        }
    }

    /**
     * Builds a new StatusDetailsFragment from mediaItems and fromSource for each position.
     * FragmentPagerAdapter keeps fragments it has made in the fragment manager, so getItem runs
     * only the first time a position is needed.
     */
    private class StatusPagerAdapter extends FragmentPagerAdapter {

        public StatusPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return StatusDetailsFragment.newInstance(mediaItems.get(position), fromSource);
        }

        @Override
        public int getCount() {
            return mediaItems.size();
        }
    }

    private void setupPager() {
        pagerAdapter = new StatusPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(startPosition);
        // The listener below is added after setCurrentItem, so no onPageSelected fires for the
        // first page. This deferred run refreshes that page once the pager has created it.
        pager.post(new Runnable() {
            @Override
            public void run() {
                // instantiateItem returns the fragment already added for the position, or creates
                // it through getItem.
                BaseFragment currentPage = (BaseFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
                if (currentPage != null) {
                    currentPage.refresh();
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stops the video of the page being left so that only the new page can play.
                JZVideoPlayer.releaseAllVideos();
                BaseFragment currentPage = (BaseFragment) pagerAdapter.instantiateItem(pager, position);
                if (currentPage != null) {
                    currentPage.refresh();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player consumed the press, for example by leaving full
        // screen. The activity then stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Clearing first keeps earlier calls from piling up. For example, items with viewTypes normal,
     * other, normal leave two entries, and those become the pager's pages.
     */
    public static void setMediaItems(ArrayList<StatusModel> items) {
        mediaItems.clear();
        mediaItems.addAll(items);
        // ListIterator.remove deletes during the walk without a ConcurrentModificationException.
        ListIterator<StatusModel> iterator = mediaItems.listIterator();
        while (iterator.hasNext()) {
            if (iterator.next().viewType != StatusModel.VT_NORMAL) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_saver_details);
        startPosition = getIntent().getIntExtra("position", 0);
        fromSource = getIntent().getIntExtra("from", -1);
        // Returning here leaves pager and both ads unset, which the null checks in onDestroy allow
        // for.
        if (mediaItems.isEmpty()) {
            finish();
            return;
        }
        if (fromSource == -1) {
            finish();
            return;
        }
        pager = findView(R.id.pagerStatusSaverDetails);
        adContainer = findViewById(R.id.layoutAdContainer);
        // Reflection failure is only logged, and the pager keeps its default slide.
        try {
            PageTransformerInfo info = new PageTransformerInfo(RotateDownPageTransformer.class);
            pager.setPageTransformer(true, info.transformerClass.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // adContainer is already assigned here, which the ad listeners need when they fill it.
        setupNativeAd();
        setupPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the playback progress the player saved during this screen.
        JZVideoPlayer.clearSavedProgress(getContext(), null);
        // Set only when the native ad failed and the banner fallback ran.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        // null when onCreate closed the screen before the ads were set up
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
    }

    /**
     * Inflates the ad layout and keeps references to its views, hidden until filled. The listener
     * fills them on load and swaps the layout into adContainer, or falls back to setupBannerAd on
     * error.
     */
    private void setupNativeAd() {
        nativeBannerAd = new NativeBannerAd(getContext(), getString(R.string.facebook_native_banner_status_saver_details));
        View adContent = LayoutInflater.from(getContext()).inflate(R.layout.facebook_native_banner_status_saver_details, null);
        fbNativeContainer = adContent.findViewById(R.id.layoutFbNativeContainer);
        adIconView = adContent.findViewById(R.id.native_ad_icon);
        adTitleView = adContent.findViewById(R.id.native_ad_title);
        adSocialContextView = adContent.findViewById(R.id.native_ad_social_context);
        adCallToActionButton = adContent.findViewById(R.id.native_ad_call_to_action);
        adChoicesContainer = adContent.findViewById(R.id.ad_choices_container);
        sponsoredLabelView = adContent.findViewById(R.id.native_ad_sponsored_label);
        fbNativeContainer.setVisibility(View.INVISIBLE);
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                setupBannerAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log("FACEBOOK", "onAdLoaded");
                if (nativeBannerAd != null) {
                    // Clears any earlier view registration before the views are registered again
                    // below.
                    nativeBannerAd.unregisterView();
                }
                // Setting the Text.
                adTitleView.setText(nativeBannerAd.getAdvertiserName());
                adSocialContextView.setText(nativeBannerAd.getAdSocialContext());
                adCallToActionButton.setText(nativeBannerAd.getAdCallToAction());
                sponsoredLabelView.setText(nativeBannerAd.getSponsoredTranslation());
                // You can use the following to specify the clickable areas.
                adChoicesContainer.addView(new AdChoicesView(getContext(), nativeBannerAd, true));
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitleView);
                clickableViews.add(adCallToActionButton);
                clickableViews.add(fbNativeContainer);
                // Registers the whole container, the icon and three clickable views, so taps on
                // the title, button or container reach the ad.
                nativeBannerAd.registerViewForInteraction(fbNativeContainer, adIconView, clickableViews);
                fbNativeContainer.setVisibility(View.VISIBLE);
                // Emptying the container first keeps a single ad in it.
                adContainer.removeAllViews();
                adContainer.addView(adContent);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });
        nativeBannerAd.loadAd();
    }

    /**
     * Fallback banner 50 dp tall. It enters the container only when it loads; its error callback
     * just defers to the superclass.
     */
    private void setupBannerAd() {
        bannerAdView = new AdView(getContext(), getString(R.string.facebook_banner_status_saver_details), AdSize.BANNER_HEIGHT_50);
        bannerAdView.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                adContainer.removeAllViews();
                adContainer.addView(bannerAdView);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
            }
        });
        bannerAdView.loadAd();
    }
}
