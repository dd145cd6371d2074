/*
 * Shows status items as a grid, mixing media cells with ad cells according to each StatusModel's
 * viewType. A media cell shows a thumbnail that Glide loads from the file path, plus a video badge
 * for video files. Only when mode is StatusUtils.FROM_APP does a cell show a selection icon, whose
 * taps go to OnStatusSelectListener, while taps on the cell itself go to the inherited listener.
 * The selected state lives in each model's flag; the adapter only draws it, so the owner must
 * update that flag and notify the adapter.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.funny.hot.trending.tiktok.video.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.adapter.holder.FacebookBannerHolder;
import app.data.AppUtil;
import app.statussaver.StatusModel;
import app.statussaver.StatusUtils;

import java.util.ArrayList;

public class StatusSaverAdapter extends ItemClickAdapter {

    private Context context;
    private ArrayList<StatusModel> items;
    /**
     * Fixed at construction and read once per holder when the holder is created, to decide whether
     * the selection icon is shown.
     */
    private int mode;

    /**
     * May be set after holders exist, because the icon handler reads this field at tap time.
     */
    private OnStatusSelectListener selectListener;

    public StatusSaverAdapter(Context context, ArrayList<StatusModel> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: status item, 2: native ad
        if (viewType == StatusModel.VT_NORMAL) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_status_saver_grid, parent, false);
            return new StatusSaverViewHolder(view);
        }
        // VT_PLACEHOLDER items become ad cells, each given its placement string from resources.
        if (viewType == StatusModel.VT_PLACEHOLDER) {
            View view = LayoutInflater.from(context).inflate(R.layout.facebook_ad_status_saver_grid, parent, false);
            return new FacebookBannerHolder(view, context.getString(R.string.facebook_native_banner_status_saver_list));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad cells have nothing to bind per position.
        if (holder.getItemViewType() == StatusModel.VT_NORMAL) {
            ((StatusSaverViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each model's viewType decides between a media cell and an ad cell.
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectListener(OnStatusSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    private class StatusSaverViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView thumbImage;
        private ImageView videoIcon;
        private ImageView selectIcon;

        public StatusSaverViewHolder(View itemView) {
            super(itemView);

            thumbImage = (RoundedImageView) itemView.findViewById(R.id.imgStatusSaver);
            videoIcon = (ImageView) itemView.findViewById(R.id.imgIfVideo);
            selectIcon = (ImageView) itemView.findViewById(R.id.imgSelectStatusSaver);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (listener != null) {
                            listener.onItemClick(getAdapterPosition(), v);
                        }
                    }
                }
            });
            // only this mode shows the selection toggle
            if (mode == StatusUtils.FROM_APP) {
                selectIcon.setVisibility(View.VISIBLE);
                selectIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            if (selectListener != null) {
                                // Passes the tapped icon view first and the adapter position
                                // second, the reverse of the item listener's argument order.
                                selectListener.onSelect(v, getAdapterPosition());
                            }
                        }
                    }
                });
            } else {
                selectIcon.setVisibility(View.GONE);
                // The handler is cleared as well as hidden, so holders built in other modes carry
                // no select callback.
                selectIcon.setOnClickListener(null);
            }
        }

        private void bind(int position) {
            StatusModel statusModel = items.get(position);
            // Only fileType FT_VIDEO shows the video badge. Both branches set visibility, so recycled
            // cells do not keep it.
            if (statusModel.fileType == StatusUtils.FT_VIDEO) {
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.GONE);
            }

            // centerCrop fills the rounded thumbnail, and the per-position placeholder color from
            // AppUtil shows while it loads.
            Glide.with(context).load(statusModel.filePath).apply(new RequestOptions().placeholder(AppUtil.placeholderColor(position)).centerCrop()).into(thumbImage);

            // The icon is set on every bind for both states so a recycled cell reflects its
            // current model; outside FROM_APP mode it is still set but stays hidden.
            if (statusModel.selected) {
                selectIcon.setImageResource(R.drawable.ic_download_complete);
            } else {
                selectIcon.setImageResource(R.drawable.ic_unchecked);
            }
        }
    }

    /**
     * Callback for the selection icon only; it receives the tapped view and the adapter position
     * at tap time.
     */
    public interface OnStatusSelectListener {
        void onSelect(View view, int position);
    }
}
