/*
 * Feeds one horizontal strip of video thumbnails inside an explore row and uses blank cells for
 * items whose viewType is 2. Each thumbnail cell is sized to a fixed fraction of the screen width.
 * Each thumbnail also gets a transition name equal to its thumbnail URL, which the explore row
 * uses for its shared-element animation. A tap goes to the inherited listener with the index in
 * the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.funny.hot.trending.tiktok.video.R;
import com.squareup.picasso.Picasso;

import app.adapter.holder.SimpleViewHolder;
import app.data.AppUtil;
import app.model.VideoItem;

import java.util.ArrayList;

class HorizontalVideoAdapter extends ItemClickAdapter {

    private Context context;

    /**
     * The same list instance as the owning explore holder's videos; that holder refills it in
     * place and then notifies this adapter.
     */
    private ArrayList<VideoItem> videos;
    /**
     * Computed once in the constructor and applied to every thumbnail cell.
     */
    private int thumbWidth;

    HorizontalVideoAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
        // Screen width divided by 3.5 and truncated, so about three and a half cells fit across,
        // e.g. 1080 px gives 308 px.
        this.thumbWidth = (int) (AppUtil.getScreenWidth(context) / 3.5f);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each video's own viewType picks the cell: 1 is a thumbnail, 2 is an empty view.
        return videos.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: video thumbnail, 2: empty placeholder view
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_explore_video_horizontal, parent, false);
            return new HorizontalVideoViewHolder(view);
        }
        if (viewType == 2) {
            // Placeholder items get a bare View, which onBindViewHolder skips.
            return new SimpleViewHolder(new View(context));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            ((HorizontalVideoViewHolder) holder).bind(position);
        }
    }


    private class HorizontalVideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbImage;
        View thumbLayout;

        public HorizontalVideoViewHolder(View itemView) {
            super(itemView);
            thumbLayout = itemView.findViewById(R.id.layoutThumHolderHorizontal);
            thumbImage = (ImageView) itemView.findViewById(R.id.imgThumbExploreHori);

            // The width is set once, before the first layout, so every recycled cell keeps the
            // same size.
            thumbLayout.getLayoutParams().width = thumbWidth;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is reported only when the cell has a position and a listener is set.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (listener != null) {
                            listener.onItemClick(getAdapterPosition(), v);
                        }
                    }
                }
            });
        }

        private void bind(int position) {
            VideoItem videoItem = videos.get(position);
            // The name is reset on every bind because cells are recycled, and it must match the
            // name ExploreAdapter reads when it starts the transition.
            ViewCompat.setTransitionName(thumbImage, videoItem.thumbnail);
            // The placeholder color is chosen by position through AppUtil and shows until the
            // thumbnail loads.
            Picasso.with(context).load(videoItem.thumbnail).placeholder(AppUtil.placeholderColor(position)).into(thumbImage);
        }
    }
}
