/*
 * Robolectric test of the follow tab for a signed-in user, run against the local test API server.
 * It saves Asha's login, opens the tab and waits until the followed users and their videos have
 * loaded. It then opens Chen's profile, unfollows him, and pulls to refresh to check that he
 * leaves the row. It follows him again at the end, because the server's data outlives each test.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.TestLogin;
import app.TestServer;
import app.model.UserModel;

import com.belrerix.core.AllUserProfileActivity;
import com.belrerix.core.Sure;
import com.funny.hot.trending.tiktok.video.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void followTabShowsFollowedUsersAndTheirVideos() throws Exception {
        // The login is saved before Sure is built, so the follow tab finds a signed-in user when
        // it loads.
        TestLogin.asha();
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        sure.findViewById(R.id.layoutTabFollow).performClick();
        // The follow views appear only once the tab's fragment is attached, so the test waits for
        // the list before it looks it up.
        assertTrue(TestServer.idleUntil(() -> sure.findViewById(R.id.recyclerViewFollowersHorizontal) != null));
        RecyclerView users = sure.findViewById(R.id.recyclerViewFollowersHorizontal);
        // Asha follows users 2 and 3, so two rows are expected, in that order.
        assertTrue(TestServer.idleUntil(() -> users.getChildCount() == 2));
        assertEquals("Ben Okafor", ((TextView) users.getChildAt(0).findViewById(R.id.txtUserNameFollowingHorizontal)).getText().toString());
        assertEquals("Chen Li", ((TextView) users.getChildAt(1).findViewById(R.id.txtUserNameFollowingHorizontal)).getText().toString());

        // Their videos (from_tab 6): Ben's two and Chen's two.
        View container = sure.findViewById(R.id.containerFollow);
        RecyclerView videos = container.findViewById(R.id.recyclerViewVideoList);
        // The videos come from a separate request, so their count is polled instead of read once.
        assertTrue(TestServer.idleUntil(() -> videos.getAdapter().getItemCount() == 4));

        users.getChildAt(1).performClick();
        Intent next = shadowOf(sure).getNextStartedActivity();
        assertEquals(AllUserProfileActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row passes its UserModel, and id 3 is Chen.
        assertEquals(3, ((UserModel) next.getSerializableExtra("user_model")).id);

        // Unfollowed there, Chen leaves the row at the next pull of the videos.
        AllUserProfileActivity chen = Robolectric.buildActivity(AllUserProfileActivity.class, next).setup().get();
        TextView follow = chen.findViewById(R.id.txtBtnFollowUnFollowEditProfile);
        // The button reads Unfollow only once the profile has learned that Asha follows Chen.
        assertTrue(TestServer.idleUntil(() -> "Unfollow".equals(follow.getText().toString())));
        follow.performClick();
        assertTrue(TestServer.idleUntil(() -> "Follow".equals(follow.getText().toString())));
        // The pull reloads the followed users as well as the videos, so the row drops to Ben
        // alone.
        HomeFragmentTest.pull(container.findViewById(R.id.swipeToRefresh));
        assertTrue(TestServer.idleUntil(() -> users.getChildCount() == 1));
        assertEquals("Ben Okafor", ((TextView) users.getChildAt(0).findViewById(R.id.txtUserNameFollowingHorizontal)).getText().toString());
        // Following Chen again restores the follows from data.json, which later tests in the same
        // JVM rely on.
        follow.performClick();
        assertTrue(TestServer.idleUntil(() -> "Unfollow".equals(follow.getText().toString())));
    }
}
