/*
 * Shows VideoItem rows in a RecyclerView, mixing video cards (view type 1) and native ad slots
 * (view type 2) as each item's own viewType dictates. Video rows load images with Picasso and
 * report taps through the inherited listener. Ad rows fill an Appnext or a Facebook native layout,
 * chosen on every bind from AdManager.adType and whether ads are available. Each ad holder
 * remembers which ad it gave to which position. A listener registered with the application rebinds
 * all rows when ads change, and displayType, set from outside, changes card layout and thumbnail
 * aspect ratio.
 */
package app.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.CustomApp;
import app.data.AdManager;
import app.data.AppUtil;

import app.model.VideoItem;

import com.appnext.nativeads.NativeAdView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.funny.hot.trending.tiktok.video.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import views.DynamicHeightNetworkImageView;

public class VideoAdapter extends ItemClickAdapter {
    private Activity activity;
    /**
     * Held by reference and read live by getItemCount and binding, so whoever changes it must
     * notify this adapter afterwards.
     */
    private ArrayList<VideoItem> items;

    private AdManager adManager;

    /**
     * Defaults to 0. Each VideoHolder reads it when created and bindVideo reads it again on every
     * bind, so setDisplayType affects the aspect ratio of rows bound later but view-count
     * visibility only in holders created afterwards.
     */
    private int displayType;


    public VideoAdapter(Activity activity, ArrayList<VideoItem> items) {
        this.activity = activity;
        this.items = items;
        adManager = CustomApp.getInstance().adManager;

        // Rebinds every row when the application reports changed ads, so ad slots bound while no
        // ad was available can pick one up.
        CustomApp.getInstance().setAdsChangeListener(new CustomApp.AdsChangeListener() {
            @Override
            public void onAdsChanged() {
                VideoAdapter.this.notifyDataSetChanged(); //refresh for ads change
            }
        });
    }


    /**
     * Does not notify the adapter, so rows already bound keep their old layout until they are
     * rebound.
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    @Override
    public int getItemCount() {
        return items.size();

    }


    @Override
    public int getItemViewType(int position) {
        // The item's own viewType picks the holder: 1 builds a video card and 2 builds an ad slot.
        return items.get(position).viewType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.list_item_video, parent, false);
            return new VideoHolder(view);
        } else if (viewType == 2) {

            View view = LayoutInflater.from(activity).inflate(R.layout.list_item_ads_facebook_native_portrait, parent, false);
            return new NativeAdHolder(view);

        }

        return null;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Branches on holder.getItemViewType() against the same 1 and 2 used when creating holders, and the
        // casts rely on that match.
        if (holder.getItemViewType() == 1) {
            ((VideoHolder) holder).bindVideo(position);
        } else if (holder.getItemViewType() == 2) {

            ((NativeAdHolder) holder).bindAd(position);


        }

    }


    /**
     * Views of one video card. View-count visibility is fixed when the holder is built, while the
     * thumbnail, count and review badge are set on each bind.
     */
    private class VideoHolder extends RecyclerView.ViewHolder {

        private DynamicHeightNetworkImageView thumbView;

        private ImageView userPicView;
        private TextView viewCountView;
        private View viewCountLayout;
        private View reviewLayout;


        VideoHolder(View itemView) {
            super(itemView);
            thumbView = (DynamicHeightNetworkImageView) itemView.findViewById(R.id.imgThumbList);
            userPicView = (ImageView) itemView.findViewById(R.id.imgUserPicList);
            viewCountView = (TextView) itemView.findViewById(R.id.txtViewCountList);
            viewCountLayout = itemView.findViewById(R.id.layoutViewCount);
            reviewLayout = itemView.findViewById(R.id.layoutInReview);

            // For example, displayType 5 hides the view-count block, and the avatar visibility
            // chosen in these branches is then overridden by the unconditional hide below.
            if (AppUtil.isSpecialType(displayType)) {
                userPicView.setVisibility(View.GONE);
            } else {
                userPicView.setVisibility(View.VISIBLE);
            }

            if (displayType == 5) {
                viewCountLayout.setVisibility(View.GONE);
                userPicView.setVisibility(View.VISIBLE);
            } else {
                viewCountLayout.setVisibility(View.VISIBLE);
            }


            // The user picture is always hidden
            userPicView.setVisibility(View.GONE);


            // The position is read when the tap happens, not captured at bind, so a tap after
            // inserts or removals reports the row's current index.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION from getAdapterPosition() is dropped, so the listener never receives it.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition(), v);
                    }
                }
            });

        }


        /**
         * Fills the card from items at the position onBindViewHolder passes in. Every field is set
         * again because holders are reused across rows.
         */
        private void bindVideo(int position) {
            VideoItem video = items.get(position);

            // Special display types get a 0.8 aspect ratio and all others 0.6. It is set on every
            // bind because displayType may have changed since this holder was last used.
            if (AppUtil.isSpecialType(displayType)) {
                thumbView.setAspectRatio(0.8f);
            } else {
                thumbView.setAspectRatio(0.6f);
            }


            // The thumbnail URL doubles as the shared-element transition name, so another screen
            // using the same name can animate from this view.
            ViewCompat.setTransitionName(thumbView, video.thumbnail);
            viewCountView.setText(AppUtil.formatCount(video.haha));


            // Both branches set visibility because a recycled holder may still show the badge from
            // its previous row.
            if (video.review) {
                reviewLayout.setVisibility(View.VISIBLE);
            } else {
                reviewLayout.setVisibility(View.GONE);
            }


            Picasso.with(activity).load(video.thumbnail).placeholder(AppUtil.placeholderColor(position)).into(thumbView);
            Picasso.with(activity).load(video.userThumb).placeholder(R.drawable.ic_avatar_list).fit().into(userPicView);

        }


    }

    /**
     * Holds both an Appnext and a Facebook native layout in one row. Each holder keeps its own
     * caches from position to ad, so a position rebound into this holder reuses its ad, while a
     * different holder bound to that position draws a fresh one.
     */
    private class NativeAdHolder extends RecyclerView.ViewHolder {
        View fbContainer;
        //com.facebook.ads
        NativeAdLayout nativeAdLayout;
        MediaView adIcon;
        TextView adTitle;
        MediaView adMedia;
        TextView adSocialContext;
        Button adCta;
        TextView sponsoredLabel;
        LinearLayout adChoicesContainer;
        /**
         * Maps an adapter position to the Facebook ad this holder last showed there.
         */
        private SparseArray<NativeAd> nativeAdCache = new SparseArray<>();

        //com.appnext.nativeads
        private NativeAdView appnextView;
        private ImageView appnextIcon;
        private TextView appnextTitle;
        private com.appnext.nativeads.MediaView appnextMedia;
        private Button appnextInstall;
        private TextView appnextRating;
        private TextView appnextDescription;
        private final ArrayList<View> appnextClickables;
        /**
         * Maps an adapter position to the Appnext ad this holder last showed there.
         */
        private SparseArray<com.appnext.nativeads.NativeAd> appnextAdCache = new SparseArray<>();


        NativeAdHolder(View itemView) {
            super(itemView);


            //facebook
            fbContainer = itemView.findViewById(R.id.layoutFbNativeContainer);
            nativeAdLayout = itemView.findViewById(R.id.nativeAdLayout);
            adIcon = itemView.findViewById(R.id.native_ad_icon);
            adTitle = itemView.findViewById(R.id.native_ad_title);
            adMedia = itemView.findViewById(R.id.native_ad_media);
            adSocialContext = itemView.findViewById(R.id.native_ad_social_context);
            adCta = itemView.findViewById(R.id.native_ad_call_to_action);
            sponsoredLabel = itemView.findViewById(R.id.sponsored_label);
            adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);

            // Both ad layouts start hidden, so the slot stays blank until bindAd reveals one.
            nativeAdLayout.setVisibility(View.GONE);


            //appnext
            appnextView = itemView.findViewById(R.id.na_view);
            appnextIcon = itemView.findViewById(R.id.na_icon);
            appnextTitle = itemView.findViewById(R.id.na_title);
            appnextMedia = itemView.findViewById(R.id.na_media);
            appnextInstall = itemView.findViewById(R.id.na_install);
            appnextRating = itemView.findViewById(R.id.na_rating);
            appnextDescription = itemView.findViewById(R.id.na_description);

            // The install button, media, icon and title are the tap targets registered with every
            // Appnext ad this holder shows.
            appnextClickables = new ArrayList<>();
            appnextClickables.add(appnextInstall);
            appnextClickables.add(appnextMedia);
            appnextClickables.add(appnextIcon);
            appnextClickables.add(appnextTitle);
            appnextView.setVisibility(View.GONE);
        }


        /**
         * Chooses the network on every bind. adType 1 hides both layouts, 2 shows Appnext while
         * the application holds any Appnext ads, and 3 shows Facebook once AdManager reports ads
         * loaded. Anything else hides both. For example, adType 2 with an empty appNextAds list
         * falls through to the last branch.
         */
        private void bindAd(int position) {

            if (adManager.adType == 1) {
                nativeAdLayout.setVisibility(View.GONE);
                appnextView.setVisibility(View.GONE);

            } else if (adManager.adType == 2 && !CustomApp.getInstance().appNextAds.isEmpty()) {

                com.appnext.nativeads.NativeAd nativeAd;

                // A cached ad for this position is reused, so scrolling back shows the same ad.
                // Otherwise the application hands out its next Appnext ad, which is stored under
                // this position.
                if (appnextAdCache.size() > 0 && appnextAdCache.get(position, null) != null) {
                    nativeAd = appnextAdCache.get(position);
                } else {
                    nativeAd = CustomApp.getInstance().nextAppNextAd();
                    appnextAdCache.put(position, nativeAd);

                }


                // Media clicks are turned off and the video is muted, so clicks reach the ad only
                // through appnextClickables.
                appnextMedia.setClickEnabled(false);
                appnextMedia.setClickable(false);
                appnextMedia.setMute(true);

                // Every field is rewritten because this holder may last have shown a different ad.
                nativeAd.downloadAndDisplayImage(appnextIcon, nativeAd.getIconURL());
                appnextTitle.setText(nativeAd.getAdTitle());
                nativeAd.setMediaView(appnextMedia);
                appnextRating.setText(nativeAd.getStoreRating());
                appnextDescription.setText(nativeAd.getAdDescription());
                appnextInstall.setText(nativeAd.getCTAText());

                nativeAd.registerClickableViews(appnextClickables);
                nativeAd.setNativeAdView(appnextView);
                appnextView.setVisibility(View.VISIBLE);

            } else if (adManager.adType == 3 && adManager.isLoaded()) {

                NativeAd nativeAd;

                // Same caching as for Appnext. A null from nextNativeAd is stored, but the
                // get(position, null) check treats it as missing, so the next bind of that
                // position asks again.
                if (nativeAdCache.size() > 0 && nativeAdCache.get(position, null) != null) {
                    nativeAd = nativeAdCache.get(position);
                } else {
                    nativeAd = adManager.nextNativeAd();
                    nativeAdCache.put(position, nativeAd);
                }


                // With no ad, nothing is bound and the layout is hidden, so a recycled row shows no
                // earlier ad.
                if (nativeAd != null) {
                    // Release views from an earlier binding
                    nativeAd.unregisterView();
                    adChoicesContainer.removeAllViews();

                    adTitle.setText(nativeAd.getAdvertiserName());
                    adSocialContext.setText(nativeAd.getAdSocialContext());
                    adCta.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // The choices container was emptied above, so adding a fresh AdOptionsView
                    // leaves exactly one icon per bind.
                    AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
                    adChoicesContainer.addView(adOptionsView);

                    // Only the title and the call-to-action button take taps. The media and icon
                    // views are passed to registerViewForInteraction as separate arguments.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adTitle);
                    clickableViews.add(adCta);
                    nativeAd.registerViewForInteraction(nativeAdLayout, adMedia, adIcon, clickableViews);
                    nativeAdLayout.setVisibility(View.VISIBLE);
                } else {
                    nativeAdLayout.setVisibility(View.GONE);
                }


            } else {
                // Reached for adType 2 or 3 when their ads are unavailable, and for any other
                // type.
                nativeAdLayout.setVisibility(View.GONE);
                appnextView.setVisibility(View.GONE);
            }

        }


    }


}
