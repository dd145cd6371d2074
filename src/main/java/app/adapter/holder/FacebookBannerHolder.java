/*
 * Row holder that requests its own Facebook native banner ad as soon as it is built, using the
 * placement id it is given. The ad container stays invisible until the load callback fills the
 * title, social context, call-to-action and sponsored label. That callback then adds an AdChoices
 * icon, registers the clickable views and shows the container. The load-failure callback does
 * nothing, so on error the container remains invisible.
 */
package app.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.funny.hot.trending.tiktok.video.R;

import app.data.Logger;

import java.util.ArrayList;

public class FacebookBannerHolder extends RecyclerView.ViewHolder {
    ViewGroup adContainer;
    AdIconView iconView;
    TextView titleView;
    TextView socialContextView;
    Button ctaButton;
    RelativeLayout choicesContainer;
    TextView sponsoredLabel;
    /**
     * Created and loaded once per holder, so each reuse of this holder keeps showing the same ad
     * without a new request.
     */
    NativeBannerAd nativeBanner;


    public FacebookBannerHolder(View itemView, String placementId) {
        super(itemView);

        final Context context = itemView.getContext();

        adContainer = itemView.findViewById(R.id.layoutFbNativeContainer);
        iconView = itemView.findViewById(R.id.native_ad_icon);
        titleView = itemView.findViewById(R.id.native_ad_title);
        socialContextView = itemView.findViewById(R.id.native_ad_social_context);
        ctaButton = itemView.findViewById(R.id.native_ad_call_to_action);
        choicesContainer = itemView.findViewById(R.id.ad_choices_container);
        sponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label);
        // INVISIBLE rather than GONE keeps the row's space while the ad is loading.
        adContainer.setVisibility(View.INVISIBLE);


        nativeBanner = new NativeBannerAd(context, placementId);
        nativeBanner.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log("FACEBOOK", "onAdLoaded");


                if (nativeBanner != null) {
                    // Unregister previously registered views
                    nativeBanner.unregisterView();
                }


                // The texts are read from the ad on the holder's field, which is the same object
                // this listener was set on.
                titleView.setText(nativeBanner.getAdvertiserName());
                socialContextView.setText(nativeBanner.getAdSocialContext());
                ctaButton.setText(nativeBanner.getAdCallToAction());
                sponsoredLabel.setText(nativeBanner.getSponsoredTranslation());

                // Add adChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeBanner, true);
                choicesContainer.addView(adChoicesView);


                // Register the title, CTA button and container to listen for clicks.
                ArrayList<View> clickableViews = new ArrayList<>();
                clickableViews.add(titleView);
                clickableViews.add(ctaButton);
                clickableViews.add(adContainer);


                // The container is registered as the ad view and iconView as its icon. This
                // happens only after the text is filled, and the container is revealed last.
                nativeBanner.registerViewForInteraction(adContainer, iconView, clickableViews);
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }


        });

        // Request an ad
        nativeBanner.loadAd();
    }


}
