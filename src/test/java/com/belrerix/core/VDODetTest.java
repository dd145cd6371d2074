/*
 * Robolectric tests, in paused looper mode, of VDODet opened from the lists of Sure, run against
 * the HTTP server that server() starts once. open taps a row and builds the VDODet that the tap
 * asked for. row and item force a measure and layout so a view holder exists at once. play drives
 * the shadow media player through surface and first frame. api and serverVideo post straight to
 * the server so the tests can check what the app sent. Each test relies on the page order given in
 * the class comment to know which video sits at which position, and cleanUp resets the shared
 * state that would otherwise carry into the next test.
 */
package com.belrerix.core;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.CustomApp;
import app.TestServer;
import app.data.AppUtil;
import app.data.FavoritesDatabase;
import app.data.JsonParser;
import app.model.LoadingState;
import app.model.UserModel;
import app.model.VideoItem;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;

import com.funny.hot.trending.tiktok.video.R;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import views.DownloadProgressDialog;
import views.GifVideoPlayer;

/**
 * The details screen opened from a list, its player, like, download and share,
 * comments, deleting one's own video, and the liked tab. Home's first page (random order of the
 * stand-in's data) is videos 3, 6, 1, 4; the next page 7, 2, 5.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VDODetTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** Logs in as Asha (user 1 of the stand-in's data). */
    private static void logIn() throws Exception {
        // The avatar URL is built from the api.server system property, the same base that api()
        // posts to.
        CustomApp.getInstance().getPrefs().saveLoginInfo(new JSONArray("[{\"name\":\"id\",\"value\":1},"
                + "{\"name\":\"name\",\"value\":\"Asha Rao\"},{\"name\":\"token\",\"value\":\"tok-asha-1\"},"
                + "{\"name\":\"url\",\"value\":\"" + System.getProperty("api.server") + "media/avatar_1.png\"}]"));
    }

    /** The app's statics outlive a test: log out, forget the permission asked, stop the player. */
    @After
    public void cleanUp() {
        CustomApp.getInstance().getPrefs().clearLoginInfo();
        // Clearing the flag means the next test starts as if storage permission had never been
        // asked.
        CustomApp.getInstance().getPrefs().setFlag(WRITE_EXTERNAL_STORAGE, false);
        // the settings kept at start would show the latest list instead of the random one
        CustomApp.getInstance().getPrefs().setUpdateRes("");
        // The player keeps static state across activities, so any player left from a test is
        // released here.
        JZVideoPlayer.releaseAllVideos();
    }

    /** Taps the list's item at position and starts the details screen that the tap asked for. */
    private static VDODet open(BaseAct from, RecyclerView list, int position) throws Exception {
        // With a paused looper, layout and binding happen only while the looper runs, so the test
        // waits until a holder exists at that position.
        assertTrue(TestServer.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click only records the intent on the shadow. The test builds the details activity
        // from it itself.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(VDODet.class, intent).setup().get();
    }

    private static View row(VDODet det, int position) throws Exception {
        RecyclerView details = det.findViewById(R.id.recyclerViewDetails);
        // A position needs more items than its index, so row 4 (the ad row) waits for at least 5
        // items.
        assertTrue(TestServer.idleUntil(() -> details.getAdapter().getItemCount() > position));
        // item() lays the list out at once so the holder is bound without waiting for a frame.
        return item(details, position);
    }

    /** Taps play: the player starts once the platform gives it a surface and the first frame. */
    private static GifVideoPlayer play(View row) throws Exception {
        // Every source gets a 100000 ms duration and no preparation delay. At 10 ms the source
        // reports rendering start, which moves the player to playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(100000, 0);
            info.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        GifVideoPlayer player = row.findViewById(R.id.jzVideoPlayerDetails);
        row.findViewById(R.id.layoutPlayPause).performClick();
        // Without a surface the player can only be preparing, which shows that the tap reached it.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        // Calls the texture view's listener by hand with a 320x470 surface, as the platform would
        // once the view is attached.
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        assertTrue(TestServer.idleUntil(() -> {
            // Each check advances the paused main looper by 50 ms, so the rendering-start event
            // scheduled at 10 ms fires on the first pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING;
        }));
        return player;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first view of the type under root, such as a dialog's input or a popup menu's list. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root itself is checked first, then each child's subtree,
        // and null comes back when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        // The instanceof test in the loop condition makes leaf views end the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The list's row at position, such as a comment, scrolled to and laid out at once. */
    private static View item(RecyclerView list, int position) {
        // scrollToPosition only requests a scroll. The measure and layout below, at the list's
        // current size, carry it out now.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // If the position still is not laid out, the holder is null and this line throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Posts a form to the stand-in, as the app does, and returns its answer. */
    private static String api(String path, String form) throws Exception {
        // The request URL is the api.server property, then "api/", then the path, for example
        // api/comment/list/1.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.server") + "api/" + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The oklol value from CustomApp.getHot() is always appended. With an empty form the
            // body starts with "&".
            out.write((form + "&oklol=" + CustomApp.getHot()).getBytes("UTF-8"));
        }
        // Reads the whole body as one token; an empty body would throw NoSuchElementException.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static JSONObject serverVideo(int id) throws Exception {
        // Searches pages 0 to 2 of the created-order list and returns null when the id is in none
        // of them.
        for (int page = 0; page < 3; page++) {
            JSONArray videos = new JSONArray(api("status/all/0/created/" + page, ""));
            for (int i = 0; i < videos.length(); i++) if (videos.getJSONObject(i).getInt("id") == id) return videos.getJSONObject(i);
        }
        return null;
    }

    @Before
    public void storage() throws Exception {
        TestServer.forgetFileProviderRoots();
    }

    @Test
    public void opensTappedVideoPlaysPausesAndHandsNextPageBack() throws Exception {
        // reported offline, the home list does not page on by itself (the details do)
        shadowOf(CustomApp.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Sure sure = TestServer.startSure(false);
        RecyclerView home = sure.findViewById(R.id.recyclerViewVideoList);
        // Offline, the home list stops at its first page of 4 videos.
        assertEquals(4, home.getAdapter().getItemCount());
        // Video 6 sits at home position 1 (order 3, 6, 1, 4); its haha value is the baseline for
        // the check after the play taps.
        int views = serverVideo(6).getInt("haha");
        // the next page fails first: the next scroll asks for that page again
        String api = CustomApp.apiBaseUrl;
        // Pointing the base URL at a missing path makes the details' first next-page request fail.
        // It is restored once that request has ended.
        CustomApp.apiBaseUrl = api + "missing/";
        VDODet det = open(sure, home, 1);
        // loadingState is private, so it is read by reflection to know that the failed request is
        // over before the URL goes back.
        Field state = VDODet.class.getDeclaredField("loadingState");
        state.setAccessible(true);
        // Runs what the details posted in its first 100 ms, such as the delayed page request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(TestServer.idleUntil(() -> !((LoadingState) state.get(det)).isLoading));
        CustomApp.apiBaseUrl = api;
        RecyclerView details = det.findViewById(R.id.recyclerViewDetails);
        // A small scroll is enough for the details to ask for the next page again, now at the
        // right URL.
        details.scrollBy(0, 10);
        // the next page (an ad row and 3 videos) is loaded here and handed back to the home list
        assertTrue(TestServer.idleUntil(() -> details.getAdapter().getItemCount() == 8 && home.getAdapter().getItemCount() == 8));
        // it starts with an ad row, which shows a stand-in ad there and in the details
        View ad = row(det, 4);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.nativeAdLayout).getVisibility());
        assertEquals("Sponsored", text(ad, R.id.native_ad_title));
        assertEquals("Install", text(ad, R.id.native_ad_call_to_action));
        assertEquals(View.VISIBLE, item(home, 4).findViewById(R.id.nativeAdLayout).getVisibility());
        assertEquals("Install", text(item(home, 4), R.id.native_ad_call_to_action));
        // Row 1 of the details is video 6, the one tapped in the home list.
        View row = row(det, 1);
        assertEquals("@Chen Li", text(row, R.id.txtUserNameDetails));

        GifVideoPlayer player = play(row);
        // A second tap on the same control pauses, so state goes from playing to pause.
        row.findViewById(R.id.layoutPlayPause).performClick();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PAUSE, player.currentState);
        // two taps, one view
        assertTrue(TestServer.idleUntil(() -> serverVideo(6).getInt("haha") == views + 1));
        row.findViewById(R.id.imgBackDetails).performClick();
        // The back image finishes the activity rather than only moving the list.
        assertTrue(det.isFinishing());
    }

    @Test
    public void eachTapOpensItsVideoAroundTheInterstitials() throws Exception {
        Sure sure = TestServer.startSure(false);
        RecyclerView home = sure.findViewById(R.id.recyclerViewVideoList);
        // Sure shows an interstitial at every second tap; that video opens once it has closed
        for (int position = 0; position < 4; position++) {
            item(home, position).performClick();
            // The open may wait for an interstitial to close, so the test polls. The started
            // intent's position extra must still be the tapped one, 0 to 3.
            assertTrue(TestServer.idleUntil(() -> shadowOf(sure).peekNextStartedActivity() != null));
            assertEquals(position, shadowOf(sure).getNextStartedActivity().getIntExtra("position", -1));
        }
    }

    @Test
    public void likeUnlikeAvatarAndHashtag() throws Exception {
        Sure sure = TestServer.startSure(false);
        // Home position 1 is video 6, so its server like count is the baseline here.
        int likes = serverVideo(6).getInt("like");
        VDODet det = open(sure, sure.findViewById(R.id.recyclerViewVideoList), 1);
        row(det, 1).findViewById(R.id.layoutLikeVideo).performClick();
        assertTrue(TestServer.idleUntil(() -> serverVideo(6).getInt("like") == likes + 1));
        assertNotNull(((ImageView) row(det, 1).findViewById(R.id.imgLikeVideo)).getColorFilter());
        assertEquals(AppUtil.formatCount(likes + 1), text(row(det, 1), R.id.txtLikeCountDetails));
        // A like also stores the video in FavoritesDatabase, which the liked tab reads.
        assertTrue(new FavoritesDatabase(det).isFavorite(6));
        // unlike: off the liked list, no second like sent
        row(det, 1).findViewById(R.id.layoutLikeVideo).performClick();
        TestServer.idleUntil(() -> false);
        assertNull(((ImageView) row(det, 1).findViewById(R.id.imgLikeVideo)).getColorFilter());
        assertFalse(new FavoritesDatabase(det).isFavorite(6));
        assertEquals(likes + 1, serverVideo(6).getInt("like"));

        row(det, 1).findViewById(R.id.imgUserDetails).performClick();
        Intent profile = shadowOf(det).getNextStartedActivity();
        assertEquals(AllUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The avatar opens the owner's profile; video 6 belongs to user 3.
        assertEquals(3, ((UserModel) profile.getSerializableExtra("user_model")).id);
        // logged out, the profile asks for a login instead
        AllUserProfileActivity other = Robolectric.buildActivity(AllUserProfileActivity.class, profile).setup().get();
        // No login was saved in this test, so the profile finishes at once and starts
        // LoginActivity.
        assertTrue(other.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        TextView description = row(det, 1).findViewById(R.id.txtTitleAndDesc);
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        Intent tag = shadowOf(det).getNextStartedActivity();
        assertEquals(VideoListByTagsAndCat.class.getName(), tag.getComponent().getClassName());
        assertEquals("funny", tag.getStringExtra("extra_tag"));
        // not one's own video: the menu offers nothing
        row(det, 1).findViewById(R.id.imgMenuDetails).performClick();
        // A menu tap on another user's video shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deletesOwnVideoFromTheListsAndTheServer() throws Exception {
        // Uploads straight through the API as user 1 with that user's token, so the video is in
        // the own list before the app starts.
        api("video/upload", "id=1&key=tok-asha-1&title=To+delete&language=1&category=1&uploaded_file=x");
        logIn();
        Sure sure = TestServer.startSure(false);
        sure.findViewById(R.id.layoutTabProfile).performClick();
        // The result is ignored; the call only lets the profile tab load its lists.
        TestServer.idleUntil(() -> false);
        RecyclerView own = sure.findViewById(R.id.pagerProfile).findViewById(R.id.recyclerViewVideoList);
        VDODet det = open(sure, own, 0);
        int count = own.getAdapter().getItemCount();
        // Items kept under key 3 are the own-videos list that the details share. The direct upload
        // is newest, at index 0.
        VideoItem uploaded = AppUtil.getItems(3).get(0);
        assertEquals("To delete", uploaded.title);
        row(det, 0).findViewById(R.id.imgMenuDetails).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestServer.idleUntil(() -> own.getAdapter().getItemCount() == count - 1));
        assertFalse(AppUtil.getItems(3).contains(uploaded));
        assertEquals("Video deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(api("status/by/me/1/0", "").contains("To delete"));
    }

    @Test
    public void downloadsAfterPermissionThenSharesAndSharesToWhatsApp() throws Exception {
        // Cleared so the download must go through the permission request.
        CustomApp.getInstance().getPrefs().setFlag(WRITE_EXTERNAL_STORAGE, false);
        Sure sure = TestServer.startSure(false);
        // Home position 2 is video 1; its love value on the server is expected to rise by one per
        // download.
        int downloads = serverVideo(1).getInt("love");
        VDODet det = open(sure, sure.findViewById(R.id.recyclerViewVideoList), 2);
        // Items kept under key 1 back the home list, so index 2 is the same video the details
        // show.
        VideoItem video = AppUtil.getItems(1).get(2);
        row(det, 2).findViewById(R.id.btnDownloadDetails).performClick();
        // no storage permission yet: it is asked for, with the download type as request code
        assertEquals(1, shadowOf(det).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        // Clears anything started so far, so the share checks below see only what the share
        // buttons start.
        shadowOf(det).clearNextStartedActivities();
        shadowOf(det.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests itself, so the grant is given to the
        // shadow app and the callback is called by hand with the same request code 1.
        det.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog);
        File saved = AppUtil.getVideoFile(video);
        // The download is done once the file has bytes and the progress dialog is no longer
        // showing.
        assertTrue(TestServer.idleUntil(() -> saved.length() > 0 && !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.idleUntil(() -> serverVideo(1).getInt("love") == downloads + 1));
        // This count is shown as a plain number, unlike likes, which go through formatCount.
        assertEquals(String.valueOf(downloads + 1), text(row(det, 2), R.id.txtDownloadCountDetails));

        row(det, 2).findViewById(R.id.btnDownloadShareDetails).performClick();
        assertTrue(TestServer.idleUntil(() -> shadowOf(det).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(det).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share carries the downloaded file, matched by name since the URI is built from it.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(saved.getName()));
        row(det, 2).findViewById(R.id.btnDownloadShareWhatsAppDetails).performClick();
        assertTrue(TestServer.idleUntil(() -> shadowOf(det).peekNextStartedActivity() != null));
        Intent whatsApp = shadowOf(det).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // The second button targets the com.whatsapp package directly, with a video MIME type.
        assertEquals("video/*", whatsApp.getType());
    }

    @Test
    public void commentsListAddEditAndDelete() throws Exception {
        Sure sure = TestServer.startSure(false);
        // Position 2 is video 1, so its comments are what api("comment/list/1") returns.
        VDODet det = open(sure, sure.findViewById(R.id.recyclerViewVideoList), 2);
        row(det, 2).findViewById(R.id.layoutCommentDetails).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.recyclerViewComments);
        // Comments load after the sheet opens, so the test waits for the 2 already on the server.
        assertTrue(TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("Ha, a classic", text(item(list, 0), R.id.txtComment));
        // Logged out, no comment shows the edit/delete menu.
        assertEquals(View.INVISIBLE, item(list, 0).findViewById(R.id.imgMenuCommentItem).getVisibility());
        // logged out, sending asks for a login first; the sheet stays open meanwhile
        EditText input = sheet.findViewById(R.id.editComment);
        input.setText("Nice one");
        sheet.findViewById(R.id.btnSendComment).performClick();
        // Sending while logged out starts LoginActivity and keeps the typed text, so the same
        // input is reused after logIn.
        assertEquals(LoginActivity.class.getName(), shadowOf(det).getNextStartedActivity().getComponent().getClassName());
        logIn();

        // Whitespace-only text is refused with a toast before any request.
        input.setText("  ");
        sheet.findViewById(R.id.btnSendComment).performClick();
        assertEquals("Write a comment first", ShadowToast.getTextOfLatestToast());
        // the edit/delete menu only on Asha's own comments
        assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.imgMenuCommentItem).getVisibility());
        assertEquals(View.INVISIBLE, item(list, 1).findViewById(R.id.imgMenuCommentItem).getVisibility());
        input.setText("Nice one");
        sheet.findViewById(R.id.btnSendComment).performClick();
        // shown at once, with its progress until the server has it
        assertEquals(View.VISIBLE, item(list, 2).findViewById(R.id.progressBarCommentAdding).getVisibility());
        assertTrue(TestServer.idleUntil(() -> item(list, 2).findViewById(R.id.progressBarCommentAdding).getVisibility() == View.INVISIBLE));
        // The details row's count goes from 2 to 3 once the server has the comment.
        assertEquals("3", text(row(det, 2), R.id.txtCommentsCountDetails));
        assertTrue(api("comment/list/1", "").contains("Nice one"));
        assertEquals(View.VISIBLE, item(list, 2).findViewById(R.id.imgMenuCommentItem).getVisibility());

        item(list, 2).findViewById(R.id.imgMenuCommentItem).performClick();
        // The comment menu is a popup whose list has edit at position 0. performItemClick is
        // called with a null view and id 0.
        find(shadowOf(det.getApplication()).getLatestPopupWindow().getContentView(), ListView.class).performItemClick(null, 0, 0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        find(edit.getWindow().getDecorView(), EditText.class).setText("Nice one, really");
        // The edit dialog's only EditText is found by type because it has no id here.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row text changes only after the server answers, so the test polls.
        assertTrue(TestServer.idleUntil(() -> text(item(list, 2), R.id.txtComment).equals("Nice one, really")));
        assertTrue(api("comment/list/1", "").contains("Nice one, really"));

        item(list, 2).findViewById(R.id.imgMenuCommentItem).performClick();
        // Position 1 of the same popup list deletes without a confirm dialog; the count drops back
        // to 2 here and on the server.
        find(shadowOf(det.getApplication()).getLatestPopupWindow().getContentView(), ListView.class).performItemClick(null, 1, 1);
        assertTrue(TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("2", text(row(det, 2), R.id.txtCommentsCountDetails));
        assertEquals(2, new JSONArray(api("comment/list/1", "")).length());
    }

    @Test
    public void likedTabListsLikedVideosUntilUnliked() throws Exception {
        logIn();
        Sure sure = TestServer.startSure(false);
        // Position 0 is video 3, liked without being played.
        VDODet det = open(sure, sure.findViewById(R.id.recyclerViewVideoList), 0);
        row(det, 0).findViewById(R.id.layoutLikeVideo).performClick();
        // a like while the video plays: the same page goes on playing, with the new count
        int likes = serverVideo(4).getInt("like");
        View row = row(det, 3);
        GifVideoPlayer player = play(row);
        row.findViewById(R.id.layoutLikeVideo).performClick();
        assertTrue(TestServer.idleUntil(() -> serverVideo(4).getInt("like") == likes + 1));
        // The same row view stays after the like, so the player inside it is not rebuilt.
        assertSame(row, row(det, 3));
        assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, player.currentState);
        assertEquals(AppUtil.formatCount(likes + 1), text(row, R.id.txtLikeCountDetails));

        // A second Sure is built so the profile tab loads its liked list fresh, with both likes
        // stored.
        ActivityController<Sure> again = Robolectric.buildActivity(Sure.class).setup();
        again.get().findViewById(R.id.layoutTabProfile).performClick();
        TestServer.idleUntil(() -> false);
        ViewPager pager = again.get().findViewById(R.id.pagerProfile);
        // Page 1 is the liked tab; child 1 of the pager is taken as that page's view.
        pager.setCurrentItem(1);
        View likedTab = pager.getChildAt(1);
        RecyclerView liked = likedTab.findViewById(R.id.recyclerViewVideoList);
        // Two likes, videos 3 and 4; video 4 was liked last, so it comes first.
        assertTrue(TestServer.idleUntil(() -> liked.getAdapter().getItemCount() == 2));
        // newest like first; the liked tab shows no counts
        VDODet fromLiked = open(again.get(), liked, 0);
        assertEquals("@Ben Okafor", text(row(fromLiked, 0), R.id.txtUserNameDetails));
        assertEquals("@Asha Rao", text(row(fromLiked, 1), R.id.txtUserNameDetails));
        // Counts are hidden in the liked tab, so the like count is GONE.
        assertEquals(View.GONE, row(fromLiked, 0).findViewById(R.id.txtLikeCountDetails).getVisibility());
        row(fromLiked, 0).findViewById(R.id.layoutLikeVideo).performClick();
        row(fromLiked, 1).findViewById(R.id.layoutLikeVideo).performClick();
        // Both are unliked in the details. Pausing and resuming Sure makes the liked tab reload
        // and show its empty text.
        again.pause().resume();
        assertTrue(TestServer.idleUntil(() -> text(likedTab, R.id.txtTitleError).equals("———No Liked Videos———")));
        assertEquals(0, liked.getAdapter().getItemCount());

        // a new database version drops the liked videos and keeps taking new ones
        FavoritesDatabase store = new FavoritesDatabase(det);
        VideoItem video = AppUtil.getItems(1).get(0);
        store.insert(video);
        // db is a static field, hence get(null); onUpgrade is called directly on it with versions
        // 1 to 2.
        Field shared = FavoritesDatabase.class.getDeclaredField("db");
        shared.setAccessible(true);
        store.onUpgrade((SQLiteDatabase) shared.get(null), 1, 2);
        // The upgrade drops the stored likes, yet insert works again right after.
        assertFalse(store.isFavorite(video.id));
        store.insert(video);
        assertTrue(store.isFavorite(video.id));
        // Removes the row so no like is left for later tests.
        store.remove(video.id);
    }

    @Test
    public void closedDetailsAreNoLongerRefreshedByTheApp() throws Exception {
        ArrayList<VideoItem> videos = new ArrayList<>();
        // Page 0 of the created-order list is parsed for tab 5 and kept under key 5, which the
        // intent's from_tab extra names.
        JsonParser.parseVideos(new JSONArray(api("status/all/0/created/0", "")), videos, 5);
        AppUtil.putItems(5, videos);
        Intent intent = new Intent(CustomApp.getInstance(), VDODet.class).putExtra("from_tab", 5);
        ActivityController<VDODet> det = Robolectric.buildActivity(VDODet.class, intent).setup();
        // A one-element array lets the anonymous observer add to a count the test reads.
        int[] refreshes = {0};
        ((RecyclerView) det.get().findViewById(R.id.recyclerViewDetails)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // the app's detail ad loads: the open screen binds it, a closed one is let go
        CustomApp.getInstance().fbAd.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshes[0]);
        // Taken through pause, stop and destroy in lifecycle order. After that, the next ad load
        // must not reach this adapter, so the count stays 1.
        det.pause().stop().destroy();
        CustomApp.getInstance().fbAd.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshes[0]);
    }
}
