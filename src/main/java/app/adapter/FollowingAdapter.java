/*
 * Shows followed users as a list of avatars and names. A tap opens the profile screen directly,
 * bypassing the inherited listener, and passes the whole tapped UserModel as a serializable extra.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.AllUserProfileActivity;
import com.funny.hot.trending.tiktok.video.R;
import com.squareup.picasso.Picasso;

import app.model.UserModel;

import java.io.Serializable;
import java.util.ArrayList;

public class FollowingAdapter extends ItemClickAdapter {

    private Context context;
    /**
     * Stored as given and read both on bind and at click time, so a change to it needs a notify
     * call to keep positions in line.
     */
    private ArrayList<UserModel> users;

    public FollowingAdapter(Context context, ArrayList<UserModel> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_followings_horizontal, parent, false);
        return new FollowingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FollowingViewHolder) holder).bind(position);
    }

    /**
     * The views are looked up once per holder and reused on every bind.
     */
    private class FollowingViewHolder extends RecyclerView.ViewHolder {

        ImageView userImage;
        TextView userNameText;

        public FollowingViewHolder(View itemView) {
            super(itemView);
            userImage = (ImageView) itemView.findViewById(R.id.imgUserFollowingHorizontal);
            userNameText = (TextView) itemView.findViewById(R.id.txtUserNameFollowingHorizontal);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without this check, a tap during a removal animation would index users with
                    // NO_POSITION and throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent = new Intent(context, AllUserProfileActivity.class);
                    // The position is read at tap time rather than captured at bind, so it follows
                    // insertions and removals; the model must be Serializable for this cast to
                    // succeed.
                    intent.putExtra("user_model", (Serializable) users.get(getAdapterPosition()));
                    context.startActivity(intent);
                }
            });
        }

        private void bind(int position) {
            UserModel userModel = users.get(position);

            userNameText.setText(userModel.name);
            // fit() gives centerCrop the view's measured size to crop to; the avatar placeholder
            // shows while the image loads.
            Picasso.with(context)
                    .load(userModel.image)
                    .fit()
                    .placeholder(R.drawable.ic_avatar_details_screen)
                    .centerCrop()
                    .into(userImage);
        }
    }
}
