/*
 * Opens another user's profile as the TestLogin.asha() user and checks following, refresh, the
 * followers dialog and the report form against the test server. openBen builds the visited user
 * from an id, a name and an image, passes it in the user_model extra, and returns once the follow
 * button reads Unfollow, the sign that the follow status has loaded; both tests start from that
 * state. Two text helpers read a TextView's text, one from a view and one from an activity's decor
 * view.
 */
package com.belrerix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.TestLogin;
import app.TestServer;
import app.model.UserModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.funny.hot.trending.tiktok.video.R;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AllUserProfileActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Asha views Ben (user 2), whom she follows and who has three followers and two videos. */
    private static AllUserProfileActivity openBen() throws Exception {
        TestLogin.asha();
        // Only the id, name and image are set here; the counts and videos asserted later come from
        // the server for user 2.
        UserModel ben = new UserModel();
        ben.id = 2;
        ben.name = "Ben Okafor";
        ben.image = System.getProperty("api.server") + "media/avatar_2.png";
        Intent intent = new Intent().putExtra("user_model", ben);
        AllUserProfileActivity activity = Robolectric.buildActivity(AllUserProfileActivity.class, intent).setup().get();
        assertTrue(TestServer.idleUntil(() -> "Unfollow".equals(text(activity, R.id.txtBtnFollowUnFollowEditProfile))));
        return activity;
    }

    /**
     * Goes through the decor view, so ids anywhere in the activity's window resolve with the
     * View-based helper.
     */
    private static String text(AllUserProfileActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void followUnfollowRefreshAndFollowersOpenAProfile() throws Exception {
        AllUserProfileActivity activity = openBen();
        assertEquals("Ben Okafor", text(activity, R.id.txtNameUserProfile));
        assertEquals("3", text(activity, R.id.txtFollowersCount));
        assertEquals("1", text(activity, R.id.txtFollowingCount));
        assertEquals("2", text(activity, R.id.txtVideoCount));
        // On this profile the tab strip is gone, so the list shows only this user's two videos.
        assertEquals(View.GONE, activity.findViewById(R.id.tabLayoutProfile).getVisibility());
        RecyclerView videos = activity.findViewById(R.id.recyclerViewVideoList);
        assertTrue(TestServer.idleUntil(() -> videos.getAdapter().getItemCount() == 2));

        View follow = activity.findViewById(R.id.txtBtnFollowUnFollowEditProfile);
        follow.performClick();
        // The button is already disabled right after the click, before any idling lets the reply
        // arrive.
        assertFalse(follow.isEnabled());
        assertTrue(TestServer.idleUntil(() -> "Follow".equals(text(activity, R.id.txtBtnFollowUnFollowEditProfile))));
        // Unfollowing takes the follower count from 3 to 2, and following again brings it back to
        // 3.
        assertEquals("2", text(activity, R.id.txtFollowersCount));
        follow.performClick();
        assertTrue(TestServer.idleUntil(() -> "Unfollow".equals(text(activity, R.id.txtBtnFollowUnFollowEditProfile))));
        assertEquals("3", text(activity, R.id.txtFollowersCount));

        // Pulling the list to refresh reloads the follow status as well (RefreshParentFragment).
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, since the release animation that would call it is not drawn.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeToRefresh))).onRefresh();
        // The follow button shows Loading straight after the refresh call, with no idling, then
        // goes back to Unfollow once the status arrives again.
        assertEquals("Loading", text(activity, R.id.txtBtnFollowUnFollowEditProfile));
        assertTrue(TestServer.idleUntil(() -> "Unfollow".equals(text(activity, R.id.txtBtnFollowUnFollowEditProfile))));

        activity.findViewById(R.id.layoutFollowers).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerViewFollowersFollowingList);
        // The dialog's list is awaited until it has three rows, matching the follower count.
        assertTrue(TestServer.idleUntil(() -> list.getChildCount() == 3));
        assertEquals("Chen Li", text(list.getChildAt(1), R.id.txtNameUserFollowersFollowing));
        // Tapping the second row closes the dialog and opens a new profile activity whose
        // user_model extra carries that follower's id, 3.
        list.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllUserProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, ((UserModel) next.getSerializableExtra("user_model")).id);

        activity.findViewById(R.id.imgSettingPlusBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportChecksItsFieldsInOrderThenPosts() throws Exception {
        AllUserProfileActivity activity = openBen();
        activity.findViewById(R.id.imgReportUserProfile).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View submit = dialog.getActionButton(DialogAction.POSITIVE);
        EditText name = dialog.getCustomView().findViewById(R.id.edtNameReport);
        EditText email = dialog.getCustomView().findViewById(R.id.edtEmailReport);
        EditText message = dialog.getCustomView().findViewById(R.id.edtMessageReport);

        // The form checks, in order, the report type, the name, the email format and the message;
        // each submit below fixes one field and fails on the next, and the dialog stays open until
        // all of them pass.
        submit.performClick();
        assertEquals("Please select any report type", ShadowToast.getTextOfLatestToast());
        ((RadioButton) dialog.getCustomView().findViewById(3)).setChecked(true);
        submit.performClick();
        assertEquals("Required", String.valueOf(name.getError()));
        name.setText("Sam");
        // A value without a domain gets past the name check and is refused as an invalid email.
        email.setText("sam@");
        submit.performClick();
        assertEquals("Enter valid email", String.valueOf(email.getError()));
        email.setText("sam@example.com");
        submit.performClick();
        assertEquals("Required", String.valueOf(message.getError()));
        assertTrue(dialog.isShowing());

        message.setText("spam");
        submit.performClick();
        // A complete form closes the dialog at once; the success toast only comes once the server
        // has answered the post.
        assertFalse(dialog.isShowing());
        assertTrue(TestServer.idleUntil(() -> "Report submitted successfully".equals(ShadowToast.getTextOfLatestToast())));
    }
}
