/*
 * Binds a list of video rows and ad rows and forwards each user action on a row to one
 * DetailsListener, passing that row's adapter position. Two flags, turned on by showActions and
 * enableAds, take effect at the next bind. One reveals the action panel and the other lets video
 * rows carry an inline ad, taken first from the app-wide native ad and otherwise from this
 * adapter's single AppNext banner. Ad rows choose a network from AdManager.adType and cache the ad
 * they showed for each position, per holder. The app-wide refresh listener stays registered until
 * release is called.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.CustomApp;
import app.data.AdManager;
import app.data.AppUtil;
import app.data.FavoritesDatabase;
import app.data.Logger;

import app.model.VideoItem;

import cn.jzvd.JZVideoPlayer;
import views.GifVideoPlayer;

import com.belrerix.core.VideoListByTagsAndCat;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.nativeads.NativeAdView;
import com.apradanas.simplelinkabletext.LinkableTextView;
import com.apradanas.simplelinkabletext.Link;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.funny.hot.trending.tiktok.video.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Full-screen list of videos with ad rows mixed in. Type 1 is a video row and type 2 an ad row.
 * getItemViewType reads VideoItem.viewType directly.
 */
public class DetailsAdapter extends ItemClickAdapter {

    /**
     * Held by reference; positions index straight into it, and each item's viewType picks its row
     * layout.
     */
    private ArrayList<VideoItem> items;
    /**
     * One banner for the whole adapter, moved into whichever video row binds while it is loaded.
     */
    BannerView bannerView;
    /**
     * Local favorites store; bindVideo tints the like icon when the store holds the item's id.
     */
    private FavoritesDatabase likeStore;
    private AdManager adManager;
    /**
     * Origin code set by setFrom; the VideoViewHolder constructor reads it, so only holders
     * created after setFrom see the new value.
     */
    private int from;
    private DetailsListener detailsListener;
    private Context context;
    /**
     * showActions and enableAds only ever set these two flags to true, each followed by a full
     * rebind; nothing in this class resets them.
     */
    private boolean showActions = false;
    private boolean adsEnabled = false;
    /**
     * Turns true when the banner reports it has loaded; until then video rows skip the banner
     * branch, and rows already bound pick it up only at their next bind.
     */
    boolean bannerLoaded = false;
    private CustomApp.OnRefreshListener refreshListener;

    public interface DetailsListener {
        void onCommentClick(int position);

        void onBackClick(int position);

        void onMenuClick(int position);

        /**
         * type is 1, 2 or 3, one value for each of the three download buttons in a video row.
         */
        void onDownloadClick(int position, int type);

        void onVideoClick(int position);

        /**
         * Also receives the tapped like view itself.
         */
        void onLikeClick(int position, View likeButton);

        void onAvatarClick(int position);
    }

    /**
     * Registers with the app-wide refresh listener, so any app refresh rebinds every row until
     * release(). One AppNext banner is created and loaded per adapter, then moved into whichever
     * row binds.
     */
    public DetailsAdapter(Context context, ArrayList<VideoItem> items) {
        this.context = context;
        this.items = items;
        this.likeStore = new FavoritesDatabase(context);
        this.adManager = CustomApp.getInstance().adManager;
        // Rebinds every row on each app refresh; kept in a field so release can remove this same
        // instance.
        refreshListener = new CustomApp.OnRefreshListener() {
            @Override
            public void onRefresh() {
                notifyDataSetChanged();
            }
        };
        CustomApp.getInstance().addRefreshListener(refreshListener);
        bannerView = new BannerView(context);
        bannerView.setPlacementId(context.getString(R.string.app_next_placement_id));
        bannerView.setBannerSize(BannerSize.BANNER);
        bannerView.loadAd(new BannerAdRequest());
        // The listener only records success, so while no load has succeeded, bannerLoaded stays
        // false and rows hide both ad areas unless the native ad is ready.
        bannerView.setBannerListener(new BannerListener() {
            @Override
            public void onAdLoaded(String s, AppnextAdCreativeType creativeType) {
                super.onAdLoaded(s, creativeType);
                bannerLoaded = true;
                Logger.log("MyAppNext", "Loaded");
            }
        });
    }

    /**
     * Called when its screen is destroyed, so the app no longer holds and rebinds this adapter.
     */
    public void release() {
        CustomApp.getInstance().removeRefreshListener(refreshListener);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void showActions() {
        showActions = true;
        notifyDataSetChanged();
    }

    public void enableAds() {
        adsEnabled = true;
        notifyDataSetChanged();
    }

    /**
     * Removes the item from the shared list, animates the removal and rebinds rows from position
     * onward, since their indexes moved down by one; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the video row layout and type 2 the ad row layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_details, parent, false);
            return new VideoViewHolder(view);
        } else if (viewType == 2) {
            View adView = LayoutInflater.from(context).inflate(R.layout.list_item_ads_facebook_native_details_screen, parent, false);
            return new AdViewHolder(adView);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own type, which is the type it was created for in
        // onCreateViewHolder.
        if (holder.getItemViewType() == 1) {
            ((VideoViewHolder) holder).bindVideo(position);
        } else if (holder.getItemViewType() == 2) {
            ((AdViewHolder) holder).bindAd(position);
        }
    }

    public void setListener(DetailsListener listener) {
        this.detailsListener = listener;
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {

        GifVideoPlayer videoPlayer;
        View playPauseButton;
        View functionHolder;

        TextView userName;
        ImageView userAvatar;
        View commentButton;

        View actionBar;
        View backButton;
        View menuButton;
        TextView commentsCount;
        TextView downloadCount;
        View downloadButton;
        View downloadShareButton;
        View downloadShareWhatsAppButton;
        LinkableTextView titleAndDesc;

        View likeButton;
        ImageView likeIcon;
        TextView likeCount;

        /**
         * Inline native ad slot inside the video row, filled from the app-wide ad in bindVideo.
         */
        ViewGroup fbContainer;
        AdIconView fbIcon;
        TextView fbTitle;
        TextView fbSocialContext;
        Button fbCallToAction;
        RelativeLayout adChoicesContainer;
        TextView fbSponsored;

        /**
         * Holds the shared AppNext banner when a bind places it in this row.
         */
        FrameLayout bannerContainer;


        VideoViewHolder(View itemView) {
            super(itemView);
            videoPlayer = (GifVideoPlayer) itemView.findViewById(R.id.jzVideoPlayerDetails);
            playPauseButton = itemView.findViewById(R.id.layoutPlayPause);
            functionHolder = itemView.findViewById(R.id.layoutFunctionHolder);


            userName = (TextView) itemView.findViewById(R.id.txtUserNameDetails);
            userAvatar = (ImageView) itemView.findViewById(R.id.imgUserDetails);
            commentButton = itemView.findViewById(R.id.layoutCommentDetails);

            actionBar = itemView.findViewById(R.id.layoutActionBarDetails);
            backButton = itemView.findViewById(R.id.imgBackDetails);
            menuButton = itemView.findViewById(R.id.imgMenuDetails);

            commentsCount = (TextView) itemView.findViewById(R.id.txtCommentsCountDetails);
            downloadCount = (TextView) itemView.findViewById(R.id.txtDownloadCountDetails);
            downloadButton = itemView.findViewById(R.id.btnDownloadDetails);
            downloadShareButton = itemView.findViewById(R.id.btnDownloadShareDetails);
            downloadShareWhatsAppButton = itemView.findViewById(R.id.btnDownloadShareWhatsAppDetails);
            titleAndDesc = (LinkableTextView) itemView.findViewById(R.id.txtTitleAndDesc);

            likeButton = itemView.findViewById(R.id.layoutLikeVideo);
            likeIcon = (ImageView) itemView.findViewById(R.id.imgLikeVideo);
            likeCount = (TextView) itemView.findViewById(R.id.txtLikeCountDetails);

            // Starts hidden; bindVideo shows it only once showActions has been called.
            functionHolder.setVisibility(View.GONE);

            fbContainer = (ViewGroup) itemView.findViewById(R.id.layoutFbNativeContainer);
            fbIcon = (AdIconView) itemView.findViewById(R.id.native_ad_icon);
            fbTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
            fbSocialContext = (TextView) itemView.findViewById(R.id.native_ad_social_context);
            fbCallToAction = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = (RelativeLayout) itemView.findViewById(R.id.ad_choices_container);
            fbSponsored = (TextView) itemView.findViewById(R.id.native_ad_sponsored_label);

            bannerContainer = itemView.findViewById(R.id.layoutAppNextBannerContainer);

            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is told about the tap before the player changes state.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && detailsListener != null) {
                        detailsListener.onVideoClick(getAdapterPosition());
                    }
                    // start, pause or resume depending on the player state
                    if (videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                        videoPlayer.startVideo();
                    } else if (videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                        JZVideoPlayer.goOnPlayOnPause();
                    } else {
                        JZVideoPlayer.goOnPlayOnResume();
                    }
                }
            });

            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && detailsListener != null) {
                        detailsListener.onCommentClick(getAdapterPosition());
                    }
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && detailsListener != null) {
                        detailsListener.onBackClick(getAdapterPosition());
                    }
                }
            });

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && detailsListener != null) {
                        detailsListener.onMenuClick(getAdapterPosition());
                    }
                }
            });

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && detailsListener != null) {
                        // Type code 1 belongs to the plain download button; the next two buttons
                        // send 2 and 3.
                        detailsListener.onDownloadClick(getAdapterPosition(), 1);
                    }
                }
            });

            downloadShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && detailsListener != null) {
                        detailsListener.onDownloadClick(getAdapterPosition(), 2);
                    }
                }
            });

            downloadShareWhatsAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && detailsListener != null) {
                        detailsListener.onDownloadClick(getAdapterPosition(), 3);
                    }
                }
            });

            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && detailsListener != null) {
                        detailsListener.onLikeClick(getAdapterPosition(), v);
                    }
                }
            });

            // Compiled once per holder; a hashtag is # followed by word characters, so "fun
            // #Dance_2 now!" yields the link "#Dance_2".
            Pattern hashTagPattern = Pattern.compile("(#\\w+)");

            // hashtags in the description open the video list for that tag
            Link styleHashTag = new Link(hashTagPattern).setUnderlined(true).
                    setTextStyle(Link.TextStyle.ITALIC)
                    .setClickListener(new Link.OnClickListener() {
                        @Override
                        public void onClick(String tag) {

                            Intent intent = new Intent(context, VideoListByTagsAndCat.class);
                            intent.putExtra("from_tab", 8);
                            // The tag is sent without its # and a lower-cased copy is sent for
                            // searching, so tapping "#Dance" sends "Dance" and "dance".
                            intent.putExtra("extra_tag", tag.replaceAll("#", ""));
                            intent.putExtra("extra_tag_to_search", tag.replaceAll("#", "").toLowerCase());
                            context.startActivity(intent);

                        }
                    });
            // The list is already initialised at this point because field initialisers run before
            // the constructor body; bindVideo applies its links to every non-empty description.
            linkableTexts.add(styleHashTag);

            // Avatar taps reach onAvatarClick only when AppUtil.isSpecialType rejects the origin
            // code or the code is 5; any other origin leaves the avatar with no listener.
            if (!AppUtil.isSpecialType(from)) {
                userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION && detailsListener != null) {
                            detailsListener.onAvatarClick(getAdapterPosition());
                        }
                    }
                });
            }

            // Origin 5 hides all three counters and sets the avatar listener itself, replacing any
            // listener set just above.
            if (from == 5) {
                likeCount.setVisibility(View.GONE);
                downloadCount.setVisibility(View.GONE);
                commentsCount.setVisibility(View.GONE);
                userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION && detailsListener != null) {
                            detailsListener.onAvatarClick(getAdapterPosition());
                        }
                    }
                });
            }

        }

        /**
         * Per-holder link styles; the constructor adds only the hashtag style.
         */
        List<Link> linkableTexts = new ArrayList<>();

        private void bindVideo(int position) {
            VideoItem item = items.get(position);
            // Set on every bind in both directions because holders are recycled between items.
            if (showActions) {
                functionHolder.setVisibility(View.VISIBLE);
            } else {
                functionHolder.setVisibility(View.GONE);
            }
            userName.setText("@" + item.userName);
            commentsCount.setText(AppUtil.formatCount(item.comments));
            // The download counter is filled from item.love, while item.like feeds the like
            // counter.
            downloadCount.setText(AppUtil.formatCount(item.love));
            likeCount.setText(AppUtil.formatCount(item.like));
            // The else branch clears a tint left over from an earlier item this holder showed.
            if (likeStore.isFavorite(item.id)) {
                likeIcon.setColorFilter(ContextCompat.getColor(context, R.color.selected_tab_color));
            } else {
                likeIcon.clearColorFilter();
            }
            // A null or empty description clears the text, so a recycled row does not keep the
            // previous item's caption.
            if (!TextUtils.isEmpty(item.description)) {
                titleAndDesc.setText(item.description).addLinks(linkableTexts).build();
            } else {
                titleAndDesc.setText("");
            }

            videoPlayer.setUpGif(item.video, JZVideoPlayer.SCREEN_WINDOW_NORMAL, item.title);

            Picasso.with(context)
                    .load(item.thumbnail).into(videoPlayer.thumbImageView);

            Picasso.with(context)
                    .load(item.userThumb)
                    .placeholder(R.drawable.ic_avatar_details_screen).fit().into(userAvatar);
            // The thumbnail URL doubles as the shared-element transition name, so names stay
            // distinct only while thumbnails do.
            ViewCompat.setTransitionName(videoPlayer.thumbImageView, item.thumbnail);
            // Emptied first, so a row that held the banner before does not keep it when a
            // different branch runs below.
            bannerContainer.removeAllViews();
            // When loaded, the app-wide native ad takes priority and the banner is only used
            // otherwise.
            if (adsEnabled && CustomApp.getInstance().fbAd.isAdLoaded()) {
                // Detaches the single shared ad from the row that last registered it, so only the
                // most recently bound row stays registered with it.
                CustomApp.getInstance().fbAd.unregisterView();
                fbContainer.setVisibility(View.VISIBLE);
                // Cleared before the new AdChoicesView is added, so repeated binds do not stack
                // them.
                adChoicesContainer.removeAllViews();
                fbTitle.setText(CustomApp.getInstance().fbAd.getAdvertiserName());
                fbSocialContext.setText(CustomApp.getInstance().fbAd.getAdSocialContext());
                fbCallToAction.setText(CustomApp.getInstance().fbAd.getAdCallToAction());
                fbSponsored.setText(CustomApp.getInstance().fbAd.getSponsoredTranslation());
                AdChoicesView adChoicesView = new AdChoicesView(context, CustomApp.getInstance().fbAd, true);
                adChoicesContainer.addView(adChoicesView);
                // The title, the call-to-action button and the whole container all act as ad click
                // targets.
                ArrayList<View> clickableViews = new ArrayList<>();
                clickableViews.add(fbTitle);
                clickableViews.add(fbCallToAction);
                clickableViews.add(fbContainer);
                CustomApp.getInstance().fbAd.registerViewForInteraction(fbContainer, fbIcon, clickableViews);
            } else if (adsEnabled && bannerLoaded) {
                fbContainer.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.VISIBLE);
                Logger.log("MyAppNext", "Added");
                // A View can have only one parent and addView on a banner that is still attached
                // would throw, so it is taken out of its previous row first.
                if (bannerView.getParent() != null) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
                bannerContainer.addView(bannerView);
            } else {
                Logger.log("MyAppNext", "NOT");
                bannerContainer.setVisibility(View.GONE);
                fbContainer.setVisibility(View.GONE);
            }

        }
    }


    private class AdViewHolder extends RecyclerView.ViewHolder {

        /**
         * Ads this holder has already shown, keyed by adapter position, so rebinding the same
         * position reuses its ad instead of pulling a new one; another holder that shows the same
         * position pulls its own.
         */
        private SparseArray<NativeAd> fbAds = new SparseArray<>();

        View fbContainer;
        NativeAdLayout fbAdLayout;
        MediaView fbIcon;
        TextView fbTitle;
        MediaView fbMedia;
        TextView fbSocialContext;
        Button fbCallToAction;
        TextView fbSponsored;
        LinearLayout adChoicesContainer;
        View closeButton;

        /**
         * Same per-position cache for the AppNext path.
         */
        private SparseArray<com.appnext.nativeads.NativeAd> appNextAds;


        // AppNext
        private NativeAdView appNextAdView;
        private ImageView appNextIcon;
        private TextView appNextTitle;
        private com.appnext.nativeads.MediaView appNextMedia;
        private Button appNextInstall;
        private TextView appNextRating;
        private TextView appNextDownloads;
        private TextView appNextDescription;
        /**
         * Fixed set built once here and registered as clickable with every AppNext ad this holder
         * binds.
         */
        private final ArrayList<View> appNextClickables;

        public AdViewHolder(View view) {
            super(view);
            fbContainer = view.findViewById(R.id.layoutFbNativeContainer);
            fbAdLayout = (NativeAdLayout) view.findViewById(R.id.nativeAdLayout);
            fbIcon = (MediaView) view.findViewById(R.id.native_ad_icon);
            fbTitle = (TextView) view.findViewById(R.id.native_ad_title);
            fbMedia = (MediaView) view.findViewById(R.id.native_ad_media);
            fbSocialContext = (TextView) view.findViewById(R.id.native_ad_social_context);
            fbCallToAction = (Button) view.findViewById(R.id.native_ad_call_to_action);
            fbSponsored = (TextView) view.findViewById(R.id.sponsored_label);
            adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_container);
            // The ad row's close control uses the back-button id and reports onBackClick for this
            // position.
            closeButton = view.findViewById(R.id.imgBackDetails);
            // Both ad layouts start hidden until bindAd fills one.
            fbAdLayout.setVisibility(View.GONE);

            appNextAds = new SparseArray<>();
            appNextAdView = (NativeAdView) view.findViewById(R.id.na_view);
            appNextIcon = (ImageView) view.findViewById(R.id.na_icon);
            appNextTitle = (TextView) view.findViewById(R.id.na_title);
            appNextMedia = (com.appnext.nativeads.MediaView) view.findViewById(R.id.na_media);
            appNextInstall = (Button) view.findViewById(R.id.na_install);
            appNextRating = (TextView) view.findViewById(R.id.na_rating);
            appNextDownloads = (TextView) view.findViewById(R.id.na_downloads);
            appNextDescription = (TextView) view.findViewById(R.id.na_description);
            appNextClickables = new ArrayList<>();
            appNextClickables.add(appNextInstall);
            appNextClickables.add(appNextMedia);
            appNextClickables.add(appNextIcon);
            appNextClickables.add(appNextTitle);
            appNextAdView.setVisibility(View.GONE);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && detailsListener != null) {
                        detailsListener.onBackClick(getAdapterPosition());
                    }
                }
            });

        }

        private void bindAd(int position) {
            NativeAd ad;
            com.appnext.nativeads.NativeAd appNextAd;
            // adType picks the network: 1 shows no ad, 2 shows AppNext while the app has AppNext
            // ads queued, and 3 shows a native ad once AdManager reports it loaded; every other
            // case hides both layouts.
            if (adManager.adType == 1) {
                fbAdLayout.setVisibility(View.GONE);
                appNextAdView.setVisibility(View.GONE);
            } else if (adManager.adType == 2 && !CustomApp.getInstance().appNextAds.isEmpty()) {
                // Example: the first bind of position 4 pulls the next queued ad and stores it at
                // key 4, and a later rebind of position 4 in this holder reuses that same ad.
                if (appNextAds.size() > 0 && appNextAds.get(position, null) != null) {
                    appNextAd = appNextAds.get(position);
                } else {
                    appNextAd = CustomApp.getInstance().nextAppNextAd();
                    appNextAds.put(position, appNextAd);
                }
                // The media view is made unclickable and unmuted before the ad is attached to it.
                appNextMedia.setClickEnabled(false);
                appNextMedia.setClickable(false);
                appNextMedia.setMute(false);
                appNextAd.downloadAndDisplayImage(appNextIcon, appNextAd.getIconURL());
                appNextTitle.setText(appNextAd.getAdTitle());
                appNextAd.setMediaView(appNextMedia);
                // A store rating of 4.2 shows as "4.2/5".
                appNextRating.setText(appNextAd.getStoreRating() + "/5");
                appNextDescription.setText(appNextAd.getAdDescription());
                appNextInstall.setText(appNextAd.getCTAText());
                appNextDownloads.setText(appNextAd.getStoreDownloads() + " Downloads");
                appNextAd.registerClickableViews(appNextClickables);
                // The ad is attached to its view only after the content and clickable views are
                // set, and then the view is shown.
                appNextAd.setNativeAdView(appNextAdView);
                appNextAdView.setVisibility(View.VISIBLE);
            } else if (adManager.adType == 3 && adManager.isLoaded()) {
                if (fbAds.size() > 0 && fbAds.get(position, null) != null) {
                    ad = fbAds.get(position);
                } else {
                    ad = adManager.nextNativeAd();
                    fbAds.put(position, ad);
                }
                // A null ad hides the layout; because get treats a stored null as absent, a later
                // bind of this position asks for a new ad.
                if (ad != null) {
                    // Unregistered first because a cached ad may still be registered to this
                    // holder's views from an earlier bind.
                    ad.unregisterView();
                    adChoicesContainer.removeAllViews();

                    this.fbTitle.setText(ad.getAdvertiserName());
                    this.fbSocialContext.setText(ad.getAdSocialContext());
                    this.fbCallToAction.setText(ad.getAdCallToAction());
                    this.fbSponsored.setText(ad.getSponsoredTranslation());

                    // Create the AdOptionsView
                    AdOptionsView adOptionsView = new AdOptionsView(context, ad, fbAdLayout);
                    adChoicesContainer.addView(adOptionsView);

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(fbTitle);
                    clickableViews.add(fbCallToAction);
                    ad.registerViewForInteraction(fbAdLayout, fbMedia, fbIcon, clickableViews);
                    fbAdLayout.setVisibility(View.VISIBLE);
                } else {
                    fbAdLayout.setVisibility(View.GONE);
                }

            } else {
                fbAdLayout.setVisibility(View.GONE);
                appNextAdView.setVisibility(View.GONE);
            }
        }
    }
}
