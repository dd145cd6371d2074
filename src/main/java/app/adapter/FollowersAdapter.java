/*
 * Shows users as a list of avatars and names and reports each row tap, with its adapter position,
 * through the listener inherited from ItemClickAdapter; it opens nothing itself.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.funny.hot.trending.tiktok.video.R;
import com.squareup.picasso.Picasso;

import app.model.UserModel;

import java.util.ArrayList;

public class FollowersAdapter extends ItemClickAdapter {

    private Context context;

    /**
     * Stored as given, so the caller owns it and must notify the adapter after changing it.
     */
    private ArrayList<UserModel> users;


    public FollowersAdapter(Context context, ArrayList<UserModel> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_followers_following_list, parent, false);
        return new FollowersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FollowersViewHolder) holder).bind(position);
    }

    /**
     * The views are looked up once per holder and reused on every bind.
     */
    private class FollowersViewHolder extends RecyclerView.ViewHolder {

        ImageView userImage;
        TextView userNameText;

        public FollowersViewHolder(View itemView) {
            super(itemView);
            userImage = (ImageView) itemView.findViewById(R.id.imgUserFollowersFollowing);
            userNameText = (TextView) itemView.findViewById(R.id.txtNameUserFollowersFollowing);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is dropped when the holder has no adapter position or when no listener
                    // has been set.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (listener != null) {
                            listener.onItemClick(getAdapterPosition(), v);
                        }
                    }
                }
            });
        }

        private void bind(int position) {
            // The position comes straight from onBindViewHolder, so it must be a valid index into
            // users.
            UserModel userModel = users.get(position);

            userNameText.setText(userModel.name);
            // centerCrop needs a target size, which fit() supplies from the view's measured
            // bounds; the avatar placeholder shows while the image loads.
            Picasso.with(context)
                    .load(userModel.image)
                    .placeholder(R.drawable.ic_avatar_details_screen)
                    .centerCrop()
                    .fit()
                    .into(userImage);
        }
    }
}
