/*
 * Builds full video detail pages, one per VideoItem, each with an embedded GifVideoPlayer, an
 * avatar, a title and a comment count. Each bind sets up the player with the video URL and loads
 * its thumbnail into the player. Playback changes only when the play area is tapped, and that tap
 * is also reported to OnDetailsActionListener. Comment and back taps are only reported, which
 * leaves what happens next to the listener set through setActionListener.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;
import views.GifVideoPlayer;

import com.funny.hot.trending.tiktok.video.R;
import com.squareup.picasso.Picasso;

import app.data.AppUtil;
import app.model.VideoItem;

import java.util.ArrayList;

public class VideoDetailsAdapter extends ItemClickAdapter {
    private Context context;
    private ArrayList<VideoItem> videos;
    /**
     * Optional, since every handler checks it for null; before it is set, a tap on the play area
     * still toggles playback, while comment and back taps do nothing.
     */
    private OnDetailsActionListener actionListener;

    public VideoDetailsAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_details, parent, false);
        return new VideoDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VideoDetailsViewHolder) holder).bind(position);
    }

    public void setActionListener(OnDetailsActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private class VideoDetailsViewHolder extends RecyclerView.ViewHolder {

        TextView userNameText;
        TextView txtCommentsCountDetails;
        TextView titleText;
        ImageView userImage;
        GifVideoPlayer videoPlayer;
        View playPauseLayout;
        View functionLayout;
        View commentLayout;
        View backButton;
        View actionBarLayout;

        VideoDetailsViewHolder(View view) {
            super(view);
            videoPlayer = (GifVideoPlayer) view.findViewById(R.id.jzVideoPlayerDetails);
            playPauseLayout = view.findViewById(R.id.layoutPlayPause);
            functionLayout = view.findViewById(R.id.layoutFunctionHolder);
            userNameText = (TextView) view.findViewById(R.id.txtUserNameDetails);
            userImage = (ImageView) view.findViewById(R.id.imgUserDetails);
            commentLayout = view.findViewById(R.id.layoutCommentDetails);
            actionBarLayout = view.findViewById(R.id.layoutActionBarDetails);
            backButton = view.findViewById(R.id.imgBackDetails);

            txtCommentsCountDetails = (TextView) view.findViewById(R.id.txtCommentsCountDetails);
            titleText = (TextView) view.findViewById(R.id.txtTitleAndDesc);

            functionLayout.setVisibility(View.GONE);

            playPauseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION: the holder is being removed or is not laid
                    // out yet, so there is no item to report. The playback toggle below runs
                    // either way.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (actionListener != null) {
                            actionListener.onPlayPauseClick(getAdapterPosition());
                        }
                    }
                    // toggle playback according to the player's current state
                    if (videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                        // CURRENT_STATE_NORMAL means the video has not started, so the first tap
                        // starts it; a playing video is paused, and any other state is resumed.
                        videoPlayer.startVideo();
                    } else if (videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                        // The pause and resume calls are static calls on JZVideoPlayer, not calls
                        // made on this holder's videoPlayer.
                        JZVideoPlayer.goOnPlayOnPause();
                    } else {
                        JZVideoPlayer.goOnPlayOnResume();
                    }
                }
            });
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (actionListener != null) {
                            actionListener.onCommentClick(getAdapterPosition());
                        }
                    }
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (actionListener != null) {
                            actionListener.onBackClick(getAdapterPosition());
                        }
                    }
                }
            });

            functionLayout.setVisibility(View.VISIBLE);

            // Fixes the title at 15sp in code, which replaces any size set in the layout.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

        private void bind(int position) {

            VideoItem videoItem = videos.get(position);
            // The user-name field shows the video id, e.g. "Video ID : 42".
            userNameText.setText("Video ID : " + videoItem.id);
            titleText.setText(videoItem.title);
            // The comment count is passed through AppUtil.formatCount before display.
            txtCommentsCountDetails.setText(AppUtil.formatCount(videoItem.comments));

            // The player is set up again on every bind because holders are recycled and may now
            // show a different video.
            videoPlayer.setUpGifNoRepeat(videoItem.video, JZVideoPlayer.SCREEN_WINDOW_NORMAL, videoItem.title);
            // The video thumbnail loads into the player's own thumbImageView.
            Picasso.with(context).load(videoItem.thumbnail).into(videoPlayer.thumbImageView);

            // The avatar placeholder shows while the user thumbnail loads; fit() scales it to the
            // view's bounds.
            Picasso.with(context).load(videoItem.userThumb).placeholder(R.drawable.ic_avatar_details_screen).fit().into(userImage);

        }
    }

    /**
     * Positions are adapter positions read at click time, never NO_POSITION.
     */
    public interface OnDetailsActionListener {

        void onBackClick(int position);

        void onCommentClick(int position);

        /**
         * Called only when the holder has a position, and before playback is toggled in the same
         * tap.
         */
        void onPlayPauseClick(int position);
    }
}
