/*
 * Shows a list of comments in a RecyclerView and lets the loaded user open an edit or delete menu
 * on their own comments. The adapter holds the caller's list by reference, so the caller changes
 * that list and then calls removeItem or refresh to keep the rows in step. A row's popup menu
 * reports the chosen item title and the row's current position to one CommentMenuListener. Taps on
 * the name or avatar open a profile screen built from that comment's author fields. The loaded
 * user decides which rows show the menu button, and refresh reads it again.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppUtil;

import app.model.Comment;
import app.model.UserModel;

import com.belrerix.core.AllUserProfileActivity;
import com.funny.hot.trending.tiktok.video.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentAdapter extends ItemClickAdapter {

    /**
     * Held by reference, not copied; bind and the click handlers index into it by adapter
     * position, so every change to it needs a matching notify call.
     */
    private ArrayList<Comment> comments;
    /**
     * Loaded at construction and again on refresh; while it is null, every row hides its menu
     * button.
     */
    private UserModel currentUser;
    private Context context;

    public interface CommentMenuListener {
        /**
         * action is the tapped popup item's title, "Edit" or "Delete", and position is the row's
         * adapter position when the tap happens.
         */
        void onCommentAction(String action, int position);
    }

    private CommentMenuListener menuListener;

    public CommentAdapter(Context context, ArrayList<Comment> comments) {
        this.context = context;
        this.comments = comments;
        this.currentUser = AppUtil.loadUser();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    /**
     * Reloads the user before rebinding every row, so menu visibility follows a sign-in or
     * sign-out that happened after construction.
     */
    public void refresh() {
        currentUser = AppUtil.loadUser();
        notifyDataSetChanged();
    }

    /**
     * Removes the item from the shared list and animates the removal, then rebinds the rows that
     * moved up so their bound data matches their new positions; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        comments.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, comments.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CommentViewHolder) holder).bind(position);
    }

    public void setMenuListener(CommentMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {

        TextView userName;
        TextView commentText;
        TextView createdAtText;
        ImageView userThumb;
        ImageView menuButton;
        ProgressBar progressBar;

        public CommentViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.txtUserComment);
            commentText = (TextView) itemView.findViewById(R.id.txtComment);
            createdAtText = (TextView) itemView.findViewById(R.id.txtCreatedAtComment);
            userThumb = (ImageView) itemView.findViewById(R.id.imgUserThumbComment);
            menuButton = (ImageView) itemView.findViewById(R.id.imgMenuCommentItem);
            progressBar = itemView.findViewById(R.id.progressBarCommentAdding);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new menu is built on each tap, and the two titles added here are exactly
                    // the action strings the listener receives.
                    PopupMenu popupMenu = new PopupMenu(context, v);
                    popupMenu.getMenu().add("Edit");
                    popupMenu.getMenu().add("Delete");
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // NO_POSITION means the row no longer has an adapter position, for example
                            // while it is being removed, and the tap is dropped. The position is
                            // read at tap time, so it stays correct after earlier rows are
                            // removed.
                            if (menuListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                                menuListener.onCommentAction(item.getTitle().toString(), getAdapterPosition());
                            }
                            return false;
                        }
                    });
                }
            });
            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the tap to the avatar's handler, so the name and the avatar open
                    // the same profile.
                    userThumb.performClick();
                }
            });
            userThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The profile screen gets a UserModel that carries only the id, image and
                        // name copied from this comment, under the "user_model" extra.
                        UserModel model = new UserModel();
                        model.id = comments.get(getAdapterPosition()).userId;
                        model.image = comments.get(getAdapterPosition()).image;
                        model.name = comments.get(getAdapterPosition()).user;
                        Intent intent = new Intent(context, AllUserProfileActivity.class);
                        intent.putExtra("user_model", model);
                        context.startActivity(intent);
                    }
                }
            });
        }

        private void bind(int position) {
            Comment comment = comments.get(position);
            userName.setText(comment.user);
            commentText.setText(comment.content);
            createdAtText.setText(comment.created);
            // The placeholder avatar shows while the image loads, and fit() scales the image to
            // the view's measured size.
            Picasso.with(context)
                    .load(comment.image)
                    .fit()
                    .placeholder(R.drawable.ic_avatar_list).into(userThumb);
            // isAdding marks a comment that is still being posted; INVISIBLE rather than GONE
            // keeps the row's layout the same in both states.
            if (comment.isAdding) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
            // only the author of a comment gets the edit/delete menu
            if (currentUser != null) {
                if (comment.userId == currentUser.id) {
                    menuButton.setVisibility(View.VISIBLE);
                } else {
                    menuButton.setVisibility(View.INVISIBLE);
                }
            } else {
                menuButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
