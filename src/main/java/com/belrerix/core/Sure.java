/*
 * Main screen. A bottom tab bar switches four fragments (home, explore, follow, profile) inside
 * one container by tag, and an upload tab starts UploadVideoActivity. Follow, profile and upload
 * act only when AppUtil.requireLogin returns true. onCreate builds the fragments, marks home as
 * selected, loads an Appnext interstitial and requests settings.json. The home fragment is added
 * only after that request finishes and while no tab has been chosen, via showHome, which onResume
 * also calls. Other code can show the interstitial, learn when it closes, and ask whether a
 * download should show an ad. Back needs two presses within two seconds to finish.
 */
package com.belrerix.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.facebook.ads.InterstitialAd;
import com.funny.hot.trending.tiktok.video.R;
import com.loopj.android.http.TextHttpResponseHandler;

import app.CustomApp;

import app.fragment.ExploreFragment;
import app.fragment.FollowFragment;
import app.fragment.HomeFragment;
import app.fragment.ProfileFragment;

import app.data.ApiClient;
import app.data.AppUtil;
import app.data.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;

public class Sure extends BaseAct {

    /**
     * Called each time the interstitial is closed, just before the next one starts loading.
     */
    public interface OnInterstitialClosedListener {
        public void onInterstitialClosed();
    }

    /**
     * Holds a single listener; setAdCloseListener replaces it.
     */
    OnInterstitialClosedListener adCloseListener;
    Interstitial appnextInterstitial;

    public InterstitialAd facebookInterstitial;

    /**
     * Counts shouldShowDownloadAd calls and returns to 0 on every second one.
     */
    public int adCounter = 0;
    private HomeFragment homeFragment;
    private ExploreFragment popularFragment;
    private ProfileFragment profileFragment;
    private FollowFragment followFragment;

    // tabs
    private View homeTab, popularTab, profileTab, followTab;
    private ImageView homeIcon, popularIcon, profileIcon, followIcon;
    private TextView homeLabel, popularLabel, profileLabel, followLabel;

    /**
     * Matches the clicked view's id against each tab. A tab that is already current returns at
     * once. When login is refused, a login-gated tab still plays the shrink-and-grow animation but
     * keeps the current colours and fragment.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == homeTab.getId()) {
                if (homeTag.equals(currentTag)) return;
                switchFragment(homeFragment, homeTag);
                animateTab(homeIcon, homeLabel, true);
            } else if (v.getId() == popularTab.getId()) {
                if (popularTag.equals(currentTag)) return;
                switchFragment(popularFragment, popularTag);
                animateTab(popularIcon, popularLabel, true);
            } else if (v.getId() == followTab.getId()) {
                if (followTag.equals(currentTag)) return;
                if (AppUtil.requireLogin(getContext())) {
                    switchFragment(followFragment, followTag);
                    animateTab(followIcon, followLabel, true);
                } else {
                    animateTab(followIcon, followLabel, false);
                }
            } else if (v.getId() == profileTab.getId()) {
                if (profileTag.equals(currentTag)) return;
                if (AppUtil.requireLogin(getContext())) {
                    Bundle args = new Bundle();
                    // The flag is put in a bundle that is passed to profileFragment.setArguments each time
                    // the profile tab is switched to.
                    args.putBoolean("from_bottom_tab", true);
                    profileFragment.setArguments(args);
                    switchFragment(profileFragment, profileTag);
                    animateTab(profileIcon, profileLabel, true);
                } else {
                    animateTab(profileIcon, profileLabel, false);
                }
            } else if (v.getId() == uploadTab.getId()) {
                if (AppUtil.requireLogin(getContext())) {
                    startActivity(new Intent(getContext(), UploadVideoActivity.class));
                    overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
                }
            }
        }
    };

    /**
     * These tags name the fragments in the manager and their back-stack entries, and currentTag is
     * compared against them.
     */
    private static String homeTag = "home_f";
    private static String popularTag = "explore_f";
    private static String profileTag = "profile_f";
    private static String followTag = "follow_f";

    /**
     * Stays null until the first switchFragment. showHome relies on that to know that no tab has
     * been shown yet.
     */
    private String currentTag;
    /**
     * Becomes true in onFinish of the settings request, after success or failure.
     */
    private boolean settingsDone;

    private View uploadTab;

    /**
     * Shrinks the icon to 60% over 80 ms, recolours the tabs at the smallest point if needUpdate,
     * then grows it back over 60 ms. A tap therefore takes 140 ms in all.
     */
    private void animateTab(final ImageView imgIcon, final TextView txtLabel, final boolean needUpdate) {
        imgIcon.animate()
                .setDuration(80)
                .scaleX(0.6f)
                .scaleY(0.6f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (needUpdate)
                            updateTabState(imgIcon, txtLabel);
                        imgIcon.animate()
                                .setDuration(60)
                                .scaleX(1f)
                                .scaleY(1f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        imgIcon.clearAnimation();
                                    }
                                })
                                .start();
                    }
                })
                .start();
    }

    /**
     * The chosen tab's icon and label take the selected colour, the other tabs the unselected one.
     */
    private void updateTabState(ImageView imgIcon, TextView txtLabel) {
        // Both arrays use the same order, so index i pairs each icon with its label; icons are
        // matched by reference.
        ImageView[] icons = {homeIcon, popularIcon, followIcon, profileIcon};
        TextView[] labels = {homeLabel, popularLabel, followLabel, profileLabel};
        for (int i = 0; i < icons.length; i++) {
            int color = ContextCompat.getColor(this, icons[i] == imgIcon ? R.color.selected_tab_color : R.color.tab_unselected_gray);
            icons[i].setColorFilter(color);
            labels[i].setTextColor(color);
        }
    }

    /**
     * currentTag is set before anything else. A tag not yet in the manager is added over the
     * others, which are hidden, and gets a back-stack entry named after it. Later visits pass the
     * fragment with that tag to show and every other fragment to hide.
     */
    public void switchFragment(final Fragment frag, String newTag) {
        currentTag = newTag;
        final FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (manager.findFragmentByTag(newTag) == null) {
            // Every fragment already in the manager is hidden, so only the new one shows.
            for (Fragment f : manager.getFragments()) transaction.hide(f);
            transaction.add(R.id.container, frag, newTag);
            transaction.addToBackStack(newTag);
            transaction.commit();
        } else {
            List<Fragment> fragmentList = manager.getFragments();
            for (Fragment f : fragmentList) {
                if (f.getTag().equals(newTag)) {
                    transaction.show(f);
                } else {
                    transaction.hide(f);
                }
            }
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showHome();
    }

    /**
     * Home is shown once the settings have answered or failed, unless another tab was chosen
     * meanwhile. A screen that was stopped then shows it when it comes back.
     */
    private void showHome() {
        // Committing after the state is saved throws IllegalStateException. In that case the call
        // is skipped, and the next onResume tries again.
        if (settingsDone && currentTag == null && !getSupportFragmentManager().isStateSaved())
            switchFragment(homeFragment, homeTag);
    }

    /**
     * Stays true for two seconds after a first back press; a second press in that time finishes
     * the screen.
     */
    boolean backPressedOnce = false;

    Toast toast;

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            if (toast != null) {
                toast.cancel();
            }
            finish();
        } else {
            backPressedOnce = true;
            toast = Toast.makeText(this, "Tap again to exit", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // After 2000 ms the flag clears, so a later single press shows the toast again instead
            // of exiting.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sure_main);
        homeTab = findView(R.id.layoutTabHome);
        popularTab = findView(R.id.layoutTabPopular);
        profileTab = findView(R.id.layoutTabProfile);
        followTab = findView(R.id.layoutTabFollow);
        uploadTab = findView(R.id.layoutTabUpload);
        homeIcon = findView(R.id.imgTabHome);
        popularIcon = findView(R.id.imgTabPopular);
        profileIcon = findView(R.id.imgTabProfile);
        followIcon = findView(R.id.imgTabFollow);
        homeLabel = findView(R.id.txtTabHome);
        popularLabel = findView(R.id.txtTabSearch);
        profileLabel = findView(R.id.txtTabProfile);
        followLabel = findView(R.id.txtTabFollow);
        homeTab.setOnClickListener(tabClickListener);
        popularTab.setOnClickListener(tabClickListener);
        profileTab.setOnClickListener(tabClickListener);
        followTab.setOnClickListener(tabClickListener);
        uploadTab.setOnClickListener(tabClickListener);
        AppUtil.checkRateDialog(getContext());
        AppUtil.checkShareDialog(getContext());
        // Home starts with an empty argument bundle and is the chosen tab. It is shown once the
        // settings, which its pages read when they are built, have answered or failed.
        homeFragment = new HomeFragment();
        Bundle args = new Bundle();
        homeFragment.setArguments(args);
        popularFragment = new ExploreFragment();
        profileFragment = new ProfileFragment();
        followFragment = new FollowFragment();
        // Home gets the selected colour before its fragment is added, because adding waits for the
        // settings.
        updateTabState(homeIcon, homeLabel);
        initTabs();
        loadInterstitial();
        loadSettings();
    }

    /**
     * Keeps the settings JSON (promo banner, latest tab, upload limit, update dialog) with
     * AppPreferences.setUpdateRes and offers the update it names, then shows home.
     */
    private void loadSettings() {
        // onFinish runs after either outcome, so home is shown whether settings.json answers or
        // fails.
        ApiClient.UploadClient.get(CustomApp.staticBaseUrl + "settings.json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.log("mySettings", String.valueOf(throwable));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CustomApp.getInstance().getPrefs().setUpdateRes(responseString);
                try {
                    // The response is stored before this call, so a JSONException raised here is
                    // only logged and the saved settings remain.
                    AppUtil.showUpdateDialog(Sure.this, responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                settingsDone = true;
                showHome();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared language id to 0 when this screen is destroyed.
        AppUtil.languageId = 0;
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
    }

    private void initTabs() {
    }

    /**
     * With the counter at 0, the first call makes it 1 and returns false. The second makes it 2,
     * resets it to 0 and returns true, and the third returns false again.
     */
    public boolean shouldShowDownloadAd() {
        adCounter++;
        Logger.log("myAds Sure", "ADS_COUNTER_DOWNLOAD : " + adCounter);
        if (adCounter == 2) {
            adCounter = 0;
            return true;
        }
        return false;
    }

    public boolean showInterstitialAd() {
        return tryShowInterstitial();
    }

    /**
     * When an ad is loaded it is shown and true is returned. Otherwise a fresh load starts and
     * false is returned, so the caller goes on without an ad.
     */
    private boolean tryShowInterstitial() {
        if (appnextInterstitial.isAdLoaded()) {
            appnextInterstitial.showAd();
            return true;
        } else {
            loadInterstitial();
        }
        return false;
    }

    private void loadInterstitial() {
        // Each call replaces the previous Interstitial object with a new one for the same
        // placement id.
        appnextInterstitial = new Interstitial(this, getString(R.string.app_next_placement_id));
        appnextInterstitial.loadAd();
        appnextInterstitial.setOnAdLoadedCallback(new com.appnext.core.callbacks.OnAdLoaded() {
            @Override
            public void adLoaded(String bannerId, AppnextAdCreativeType creativeType) {
                Logger.log("MyInterstitial", "Loaded");
            }
        });
        appnextInterstitial.setOnAdOpenedCallback(new com.appnext.core.callbacks.OnAdOpened() {
            @Override
            public void adOpened() {
                Logger.log("MyInterstitial", "Open");
            }
        });

        appnextInterstitial.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                Logger.log("MyInterstitial", "clicked");
            }
        });

        appnextInterstitial.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                Logger.log("MyInterstitial", "close");
                if (adCloseListener != null) {
                    adCloseListener.onInterstitialClosed();
                }
                // Loading again right after a close lets the next show find an ad ready.
                loadInterstitial();
            }
        });

        appnextInterstitial.setOnAdErrorCallback(new com.appnext.core.callbacks.OnAdError() {
            @Override
            public void adError(String error) {
                Logger.log("MyInterstitial", "Error : " + error);
            }
        });
    }

    public void setAdCloseListener(OnInterstitialClosedListener listener) {
        this.adCloseListener = listener;
    }
}
