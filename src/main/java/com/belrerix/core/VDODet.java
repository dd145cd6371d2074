/*
 * Shows the stored videos of one list as full-height pages that snap one at a time. It also
 * answers DetailsAdapter's callbacks: views, likes, opening the author's profile, deleting one's
 * own video, downloading to save or share, and a comment sheet with add, edit and delete. Changes
 * to videos or its items are followed by a notify call on the adapter for the affected position or
 * for all rows. Scrolling near the end loads the next page with the list's LoadingState, and each
 * answer is parsed into videos and posted back on the bus. Calls that change server data carry the
 * logged-in user's id and token.
 */
package com.belrerix.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.funny.hot.trending.tiktok.video.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import app.adapter.CommentAdapter;
import app.adapter.DetailsAdapter;
import app.data.ApiClient;
import app.data.AppUtil;
import app.data.BusProvider;
import app.data.FavoritesDatabase;
import app.data.JsonParser;
import app.data.VideoDownloader;
import app.model.AdItem;
import app.model.Comment;
import app.model.LoadingState;
import app.model.UserModel;
import app.model.VideoItem;
import app.statussaver.StatusModel;
import app.statussaver.StatusUtils;

import cn.jzvd.JZVideoPlayer;
import cz.msebera.android.httpclient.Header;
import views.DownloadProgressDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video details: the items that AppUtil.putItems stored for from_tab, one per page from position
 * on. Pages loaded here go back to the list through BusProvider.postInfo; a list opened without
 * model_loading_helper (explore) and the liked tab (5) are not paged.
 */
public class VDODet extends BaseAct implements DetailsAdapter.DetailsListener {

    /**
     * Handed to DetailsAdapter and read by position in every callback below.
     */
    private ArrayList<VideoItem> videos;
    private DetailsAdapter adapter;
    private int fromTab;
    /**
     * page, isLoading and isLastPage here are what the scroll listener and loadNextPage read and
     * write.
     */
    private LoadingState loadingState;
    private FavoritesDatabase likeStore;
    private DownloadProgressDialog progressDialog;
    /**
     * Position of the download waiting for the storage permission; -1 means none has been asked
     * for yet.
     */
    private int pendingDownload = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        int position = getIntent().getIntExtra("position", 0);
        fromTab = getIntent().getIntExtra("from_tab", 0);
        loadingState = (LoadingState) getIntent().getSerializableExtra("model_loading_helper");
        videos = AppUtil.getItems(fromTab);
        likeStore = new FavoritesDatabase(this);

        RecyclerView recyclerView = findView(R.id.recyclerViewDetails);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // PagerSnapHelper settles each fling on one whole page.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        // a changed page (like, count) is bound again in its own holder, so its player goes on
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new DetailsAdapter(this, videos);
        // read when the rows are created, so it goes before setAdapter
        adapter.setFrom(fromTab);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Opens on the tapped item; the items before it stay reachable by scrolling back.
        recyclerView.scrollToPosition(position);
        adapter.showActions();
        adapter.enableAds();

        // Same rule as the list: the next page once the end is within visibleThreshold items.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (loadingState == null || fromTab == 5) return;
                // isLoading keeps a second request from starting while one is out. isLastPage
                // stops paging after an empty or unreadable answer.
                if (loadingState.isLoading || loadingState.isLastPage) return;
                // With 20 items, the last visible at position 14 and visibleThreshold 5, 20 <= 19
                // is false and nothing happens. At position 15, 20 <= 20 holds and the next page
                // is asked for.
                if (layoutManager.getItemCount() <= layoutManager.findLastVisibleItemPosition() + loadingState.visibleThreshold) {
                    // isLoading and page are set before the request starts, so scroll events
                    // during it skip this branch.
                    loadingState.isLoading = true;
                    loadingState.page++;
                    loadNextPage();
                }
            }
        });
    }

    private void loadNextPage() {
        // The URL comes from the tab and the state, and the body from the params the list stored
        // in the state.
        ApiClient.post(AppUtil.buildRequestUrl(fromTab, loadingState), loadingState.params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                // the failed page is asked for again on the next scroll
                loadingState.page--;
                loadingState.isLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // trim lets an answer with surrounding whitespace still parse.
                    JSONArray jsonArray = new JSONArray(responseString.trim());
                    if (jsonArray.length() > 0) {
                        // The page is parsed straight into videos, then every row is rebound.
                        JsonParser.parseVideos(jsonArray, videos, fromTab);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadingState.isLastPage = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingState.isLastPage = true;
                }
                // Cleared after every successful answer, whether or not it held videos.
                loadingState.isLoading = false;
                // The post follows every successful answer, even an empty one, so the list also
                // learns isLastPage.
                AdItem info = new AdItem();
                info.fromTab = fromTab;
                info.loadingState = loadingState;
                info.videos = videos;
                BusProvider.postInfo(info);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing video when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.release();
    }

    @Override
    public void onBackPressed() {
        // When the player handles back itself, for example to leave full screen, the screen stays
        // open.
        if (JZVideoPlayer.backPress()) return;
        super.onBackPressed();
    }

    /**
     * DetailsAdapter plays or pauses the player itself; the view is sent once per video.
     */
    @Override
    public void onVideoClick(int position) {
        ApiClient.sendView(videos.get(position));
    }

    @Override
    public void onBackClick(int position) {
        // Goes through onBackPressed so the player's own back handling comes first.
        onBackPressed();
    }

    /**
     * The like is kept in FavoritesDatabase (the liked tab) and sent once per video and run.
     */
    @Override
    public void onLikeClick(int position, View likeButton) {
        VideoItem item = videos.get(position);
        // Toggles the like. A stored video is removed; any other video is stored, and its like
        // count rises only when sendLike returns true.
        if (likeStore.isFavorite(item.id)) {
            likeStore.remove(item.id);
        } else {
            likeStore.insert(item);
            if (ApiClient.sendLike(item)) item.like++;
        }
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onAvatarClick(int position) {
        VideoItem item = videos.get(position);
        // Only the fields the video carries are set; type and token stay null for another user.
        UserModel user = new UserModel();
        user.id = item.userId;
        user.name = item.userName;
        user.image = item.userThumb;
        Intent intent = new Intent(this, AllUserProfileActivity.class);
        intent.putExtra("user_model", user);
        startActivity(intent);
    }

    /**
     * The menu offers deleting, on one's own videos only.
     */
    @Override
    public void onMenuClick(int position) {
        final VideoItem item = videos.get(position);
        final UserModel user = AppUtil.loadUser();
        // With no login, or on another user's video, the tap has no effect.
        if (user == null || user.id != item.userId) return;
        new AlertDialog.Builder(this)
                .setMessage("Delete this video?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteVideo(item, user);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void deleteVideo(final VideoItem item, UserModel user) {
        RequestParams params = new RequestParams();
        params.put("user", user.id);
        params.put("key", user.token);
        // Here id is the video and user is its owner; in the comment calls, id is the comment.
        params.put("id", item.id);
        ApiClient.post(ApiClient.getVideoDeleteUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AppUtil.showToast(getContext(), "Could not delete the video");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // the lists holding it drop it too
                BusProvider.postVideo(item);
                // indexOf finds this object by identity, because VideoItem keeps Object's equals.
                adapter.removeItem(videos.indexOf(item));
                AppUtil.showToast(getContext(), "Video deleted");
            }
        });
    }

    /**
     * Type 1 saves the video, 2 shares it, 3 shares it to WhatsApp. The type is the request code
     * of the storage permission, so the download goes on once it is granted.
     */
    @Override
    public void onDownloadClick(int position, int type) {
        // Stored before the permission request so that onRequestPermissionsResult knows which
        // video to download.
        pendingDownload = position;
        if (AppUtil.requestStoragePermission(this, type)) download(position, type);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; on a denial the download is not started.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingDownload != -1)
            download(pendingDownload, requestCode);
    }

    private void download(int position, final int type) {
        VideoDownloader.download(videos.get(position), position, new VideoDownloader.DownloadListener() {
            @Override
            public void onStart() {
                // The dialog is made in onStart and used by the other callbacks, so onStart has to
                // run first.
                progressDialog = new DownloadProgressDialog(getContext());
                progressDialog.show();
            }

            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onComplete(File videoFile, VideoItem videoItem, int position) {
                progressDialog.dismiss();
                // VideoDownloader sent the download, which the server counts in love
                videoItem.love++;
                adapter.notifyItemChanged(videos.indexOf(videoItem));
                // The saved file's path and name feed the share helpers; position is passed on
                // unchanged.
                StatusModel model = new StatusModel(StatusUtils.FT_VIDEO, videoFile.getPath(), videoFile.getName(), StatusModel.VT_NORMAL, position);
                // Any type other than 1 or 2 takes the WhatsApp branch.
                if (type == 1) {
                    AppUtil.showToast(getContext(), "Saved to " + videoFile.getPath());
                } else if (type == 2) {
                    StatusUtils.shareGeneric(getContext(), model);
                } else {
                    StatusUtils.shareToWhatsApp(getContext(), model);
                }
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                AppUtil.showToast(getContext(), "Download failed");
            }

            @Override
            public void onSaveError() {
                progressDialog.dismiss();
                AppUtil.showToast(getContext(), "Could not save the video");
            }
        });
    }

    /**
     * Comments of the video in a bottom sheet: the list, an input and a send button. The author
     * edits and deletes a comment from CommentAdapter's menu.
     */
    @Override
    public void onCommentClick(int position) {
        final VideoItem item = videos.get(position);
        // comments and commentAdapter belong to this sheet alone, so each opening fetches the list
        // again.
        final ArrayList<Comment> comments = new ArrayList<>();
        final CommentAdapter commentAdapter = new CommentAdapter(this, comments);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.dialog_comments);
        RecyclerView list = dialog.findViewById(R.id.recyclerViewComments);
        final EditText input = dialog.findViewById(R.id.editComment);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(commentAdapter);
        commentAdapter.setMenuListener(new CommentAdapter.CommentMenuListener() {
            @Override
            public void onCommentAction(String action, int position) {
                // The menu's action string picks the branch; any other action is ignored.
                if (action.equals("Edit")) {
                    editComment(comments.get(position), commentAdapter);
                } else if (action.equals("Delete")) {
                    deleteComment(item, comments.get(position), comments, commentAdapter);
                }
            }
        });
        dialog.findViewById(R.id.btnSendComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment(item, input, comments, commentAdapter);
            }
        });
        dialog.show();

        // The request starts after the sheet is shown, so the sheet opens empty and fills when the
        // answer comes.
        ApiClient.get(ApiClient.getCommentListUrl(item.id), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AppUtil.showToast(getContext(), "Could not load the comments");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // A parse error is only printed, and the adapter is notified either way.
                    JsonParser.parseComments(new JSONArray(responseString), comments);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The comment shows at once, marked isAdding until the server has it.
     */
    private void addComment(final VideoItem item, EditText input, final ArrayList<Comment> comments, final CommentAdapter commentAdapter) {
        if (!AppUtil.requireLogin(this)) return;
        // the user may have logged in since the sheet opened: the menu goes on their comments
        commentAdapter.refresh();
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            AppUtil.showToast(this, "Write a comment first");
            return;
        }
        UserModel user = AppUtil.loadUser();
        final Comment comment = new Comment();
        comment.userId = user.id;
        comment.user = user.name;
        comment.image = user.image;
        comment.content = text;
        comment.created = "";
        comment.isAdding = true;
        // The comment is added before the request so it shows at once. The same object is later
        // updated or removed when the answer comes.
        comments.add(comment);
        commentAdapter.notifyItemInserted(comments.size() - 1);
        input.setText("");

        RequestParams params = new RequestParams();
        params.put("user", user.id);
        params.put("key", user.token);
        params.put("id", item.id);
        params.put("comment", text);
        ApiClient.post(ApiClient.getCommentAddUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // remove finds the pending comment by identity, because Comment keeps Object's
                // equals.
                comments.remove(comment);
                commentAdapter.notifyDataSetChanged();
                AppUtil.showToast(getContext(), "Could not add the comment");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject added = new JSONObject(responseString).getJSONObject("comment");
                    comment.id = added.getInt("id");
                    // If these two fields cannot be read, the comment keeps id 0 and an empty
                    // created, but it still stops being marked as adding.
                    comment.created = added.getString("created");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                comment.isAdding = false;
                commentAdapter.notifyDataSetChanged();
                // The video's comment count rises only once the server has accepted the comment.
                item.comments++;
                adapter.notifyItemChanged(videos.indexOf(item));
            }
        });
    }

    private void editComment(final Comment comment, final CommentAdapter commentAdapter) {
        final EditText input = new EditText(this);
        input.setText(comment.content);
        new AlertDialog.Builder(this)
                .setView(input)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String text = input.getText().toString().trim();
                        if (TextUtils.isEmpty(text)) {
                            AppUtil.showToast(getContext(), "Write a comment first");
                            return;
                        }
                        RequestParams params = commentParams(comment);
                        params.put("comment", text);
                        ApiClient.post(ApiClient.getCommentUpdateUrl(), params, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                AppUtil.showToast(getContext(), "Could not update the comment");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                // The text changes locally only after the server accepts it; a
                                // failed update leaves the old text.
                                comment.content = text;
                                commentAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void deleteComment(final VideoItem item, final Comment comment, final ArrayList<Comment> comments, final CommentAdapter commentAdapter) {
        ApiClient.post(ApiClient.getCommentDeleteUrl(), commentParams(comment), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AppUtil.showToast(getContext(), "Could not delete the comment");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The comment is removed by its identity index once the server confirms, and the
                // video's count then drops by one.
                commentAdapter.removeItem(comments.indexOf(comment));
                item.comments--;
                adapter.notifyItemChanged(videos.indexOf(item));
            }
        });
    }

    /**
     * The logged-in author and the comment's id, as comment/update and comment/delete take them.
     */
    private RequestParams commentParams(Comment comment) {
        // The user is read at call time, so whoever is logged in now signs the request.
        UserModel user = AppUtil.loadUser();
        RequestParams params = new RequestParams();
        params.put("user", user.id);
        params.put("key", user.token);
        params.put("id", comment.id);
        return params;
    }
}
