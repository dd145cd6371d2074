/*
 * Builds a vertical list in which each category row carries its own horizontal strip of video
 * thumbnails, mixed with ad rows according to each CategoryGroup's viewType. Each category holder
 * owns one HorizontalVideoAdapter backed by the holder's own videos list. On each bind, the
 * category's videos are copied into that list and the strip is refreshed, so a recycled holder
 * reuses its inner adapter. A tap on the "more" control opens a category listing. A tap on a
 * thumbnail hands the strip's current videos to AppUtil under 7, then opens the video screen at
 * the tapped index.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.VDODet;
import com.belrerix.core.VideoListByTagsAndCat;
import com.funny.hot.trending.tiktok.video.R;
import com.squareup.picasso.Picasso;

import app.adapter.holder.FacebookBannerHolder;
import app.data.AppUtil;
import app.model.CategoryGroup;
import app.model.VideoItem;

import java.util.ArrayList;

public class ExploreAdapter extends ItemClickAdapter {

    /**
     * Used for inflating, image loading and starting activities; the thumbnail click casts it to
     * Activity when it builds a scene transition.
     */
    private Context context;

    /**
     * Stored as given, not copied, and read live by the item count, the view types and both click
     * handlers, so any change to it needs a matching notify call.
     */
    private ArrayList<CategoryGroup> categories;

    public ExploreAdapter(Context context, ArrayList<CategoryGroup> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The category's own viewType picks the holder: 1 builds a category row, 2 builds an ad
        // row.
        return categories.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: category row, 2: native ad
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_explore, parent, false);
            return new ExploreViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.facebook_ad_status_saver_grid, parent, false);
            return new FacebookBannerHolder(view, context.getString(R.string.facebook_native_banner_category_as_explore));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only category rows are bound per position; ad holders get their placement string once,
        // at creation.
        if (holder.getItemViewType() == 1) {
            ((ExploreViewHolder) holder).bind(position);
        }
    }

    private class ExploreViewHolder extends RecyclerView.ViewHolder {
        RecyclerView videoRecyclerView;
        TextView categoryNameText;
        ImageView categoryImage;
        View moreButton;

        /**
         * Created once per holder and reused across binds; it keeps a reference to the videos list
         * below.
         */
        HorizontalVideoAdapter horizontalAdapter;

        /**
         * Holder-owned list that bind refills in place, so the inner adapter always sees the same
         * list instance.
         */
        ArrayList<VideoItem> videos = new ArrayList<>();

        public ExploreViewHolder(View itemView) {
            super(itemView);

            videoRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerViewExploreListItem);
            categoryNameText = (TextView) itemView.findViewById(R.id.txtCategoryNameExplore);
            categoryImage = (ImageView) itemView.findViewById(R.id.imgCategoryImageExplore);
            moreButton = itemView.findViewById(R.id.layoutMoreExplore);

            LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            // Asks RecyclerView to prefetch four items of this nested horizontal list when the row
            // is about to come on screen.
            recyclerLayoutManager.setInitialPrefetchItemCount(4);

            videoRecyclerView.setLayoutManager(recyclerLayoutManager);
            videoRecyclerView.setHasFixedSize(true);
            // The strip takes no part in nested scrolling with the vertical parent list.
            videoRecyclerView.setNestedScrollingEnabled(false);

            horizontalAdapter = new HorizontalVideoAdapter(context, videos);
            videoRecyclerView.setAdapter(horizontalAdapter);

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the row is being removed or has not been laid out, the position is
                    // NO_POSITION, and indexing categories with it would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    CategoryGroup categoryGroup = categories.get(getAdapterPosition());
                    Intent intentMore = new Intent(context, VideoListByTagsAndCat.class);
                    // The tab code, category id and category name travel as extras under these
                    // keys.
                    intentMore.putExtra("from_tab", 7);
                    intentMore.putExtra("extra_cat_id", categoryGroup.id);
                    intentMore.putExtra("extra_cat_name", categoryGroup.name);
                    context.startActivity(intentMore);

                }
            });

            horizontalAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    // The row's own position is checked even though only the inner position is
                    // sent, so taps on a row that is leaving the list are dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ImageView transitionThumb = (ImageView) view.findViewById(R.id.imgThumbExploreHori);
                    // The row's videos are stored under 7 so the index sent below refers to this
                    // same list, e.g. tapping the third thumbnail sends position 2.
                    AppUtil.putItems(7, videos);
                    Intent intentVideo = new Intent(context, VDODet.class);
                    intentVideo.putExtra("position", position);
                    intentVideo.putExtra("from_tab", 7);

                    // When AppUtil.isLollipop is true, the tapped thumbnail animates into the next
                    // screen using its transition name, which HorizontalVideoAdapter sets to the
                    // video's thumbnail URL.
                    if (AppUtil.isLollipop()) {
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, transitionThumb, ViewCompat.getTransitionName(transitionThumb));
                        context.startActivity(intentVideo, options.toBundle());
                    } else {
                        context.startActivity(intentVideo);
                    }
                }
            });
        }

        private void bind(int position) {
            CategoryGroup categoryGroup = categories.get(position);

            categoryNameText.setText(categoryGroup.name);
            // fit() scales the image to the ImageView's measured bounds, and the placeholder color
            // shows while it loads.
            Picasso.with(context).load(categoryGroup.image).fit().placeholder(R.color.placeholder_default).into(categoryImage);
            // Clear followed by addAll keeps the list instance the inner adapter holds; a full
            // refresh follows because a recycled row may now show a different category.
            videos.clear();
            videos.addAll(categoryGroup.videos);
            horizontalAdapter.notifyDataSetChanged();
        }
    }


}
