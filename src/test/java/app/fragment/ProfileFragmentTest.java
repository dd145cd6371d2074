/*
 * Drives the profile tab, the settings screen and profile editing through Robolectric activities
 * against the test server, which is started once per class. Answers that come back later are
 * awaited with TestServer.idleUntil, whose result is asserted true, so a condition that never
 * comes fails the test. The logged-in user lives in the app preferences: TestLogin.asha() or a
 * login through LoginActivity puts it there, and AppUtil.loadUser reads it back after the logout
 * and edit steps.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.CustomApp;
import app.TestLogin;
import app.TestServer;
import app.data.AppUtil;

import com.belrerix.core.EditUserActivity;
import com.belrerix.core.LoginActivity;
import com.belrerix.core.SettingActivity;
import com.belrerix.core.Sure;
import com.funny.hot.trending.tiktok.video.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the profile tab, then idles until the activity's fragment manager holds a fragment
     * tagged profile_f before looking it up and casting it.
     */
    private static ProfileFragment openProfileTab(Sure sure) throws Exception {
        sure.findViewById(R.id.layoutTabProfile).performClick();
        TestServer.idleUntil(() -> sure.getSupportFragmentManager().findFragmentByTag("profile_f") != null);
        return (ProfileFragment) sure.getSupportFragmentManager().findFragmentByTag("profile_f");
    }

    @Test
    public void profileTabShowsCountsOwnAndLikedVideosAndLinks() throws Exception {
        // The counts, name and button label checked below are the ones the server returns for the
        // user that TestLogin.asha() logs in.
        TestLogin.asha();
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        ProfileFragment profile = openProfileTab(sure);
        View root = profile.getView();
        // Only the video count is awaited; the name, follow counts and button label are then read
        // without idling further, so they must be on screen by the time that count is.
        assertTrue(TestServer.idleUntil(() -> "3".equals(text(root, R.id.txtVideoCount))));
        assertEquals("Asha Rao", text(root, R.id.txtNameUserProfile));
        assertEquals("2", text(root, R.id.txtFollowingCount));
        assertEquals("1", text(root, R.id.txtFollowersCount));
        assertEquals("Edit Profile", text(root, R.id.txtBtnFollowUnFollowEditProfile));

        // Own videos (from_tab 3): all three of hers, the one in review too.
        VideoListFragment own = (VideoListFragment) profile.getChildFragmentManager().getFragments().get(0);
        // Index 0 of the profile's child fragments is taken as the own-videos page, so this relies
        // on the pager adding its pages in order.
        assertTrue(TestServer.idleUntil(() -> own.getRecyclerView().getAdapter().getItemCount() == 3));
        // Liked videos (from_tab 5): none liked yet.
        ((ViewPager) root.findViewById(R.id.pagerProfile)).setCurrentItem(1);
        // After the pager moves to page 1, the liked page is index 1; an empty list shows its
        // notice in the error title, and that text is what gets awaited.
        VideoListFragment liked = (VideoListFragment) profile.getChildFragmentManager().getFragments().get(1);
        assertTrue(TestServer.idleUntil(() -> "———No Liked Videos———".equals(text(liked.getView(), R.id.txtTitleError))));

        // Each click below is paired with getNextStartedActivity, which takes the oldest unchecked
        // started intent off the queue, so every assertion sees the intent of the click just
        // before it.
        root.findViewById(R.id.imgRateAppProfile).performClick();
        assertEquals("market://details?id=" + sure.getPackageName(), shadowOf(sure).getNextStartedActivity().getDataString());
        root.findViewById(R.id.imgShareAppProfile).performClick();
        // The started intent is a chooser; the share intent itself rides in its EXTRA_INTENT
        // extra, and its text must be the app link.
        Intent share = shadowOf(sure).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(CustomApp.appLink, share.getStringExtra(Intent.EXTRA_TEXT));
        root.findViewById(R.id.imgSettingPlusBack).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(sure).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.txtBtnFollowUnFollowEditProfile).performClick();
        assertEquals(EditUserActivity.class.getName(), shadowOf(sure).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsSwitchNotificationsAndLogOut() throws Exception {
        TestLogin.asha();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch notifications = settings.findViewById(R.id.switchNotification);
        // The switch is compared with whatever the preference held before, so the test holds for
        // either starting state, and the two clicks leave it as it was.
        boolean before = CustomApp.getInstance().getPrefs().isNotificationEnabled();
        assertEquals(before, notifications.isChecked());
        notifications.performClick();
        assertEquals(!before, CustomApp.getInstance().getPrefs().isNotificationEnabled());
        notifications.performClick();
        assertEquals(before, CustomApp.getInstance().getPrefs().isNotificationEnabled());

        // Logging out clears the stored user, starts the main activity with
        // FLAG_ACTIVITY_CLEAR_TASK set, which the bitwise check tests, and finishes the settings
        // screen.
        settings.findViewById(R.id.txtLogout).performClick();
        assertNull(AppUtil.loadUser());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(Sure.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void editProfileKeepsTheServersNameAndPictureAndTheProfileShowsThem() throws Exception {
        CustomApp.getInstance().getPrefs().clearLoginInfo();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtNameLogin)).setText("Edit Tester");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(TestServer.idleUntil(login::isFinishing));
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        View root = openProfileTab(sure).getView();
        assertEquals("Edit Tester", text(root, R.id.txtNameUserProfile));

        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        EditText name = edit.findViewById(R.id.edtNameEditUser);
        EditText picture = edit.findViewById(R.id.edtImageEditUser);
        assertEquals("Edit Tester", name.getText().toString());
        // An empty name: the stand-in refuses it and nothing changes.
        name.setText(" ");
        edit.findViewById(R.id.btnSaveEditUser).performClick();
        assertTrue(TestServer.idleUntil(() -> "Failed to update profile".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(edit.isFinishing());
        assertEquals("Edit Tester", AppUtil.loadUser().name);

        // An emptied picture: the stand-in answers its default one, which the own profile shows.
        name.setText("Edited Tester");
        // With the picture field emptied, the server answers with its default avatar URL, which is
        // then stored as the user's image.
        picture.setText("");
        edit.findViewById(R.id.btnSaveEditUser).performClick();
        assertTrue(TestServer.idleUntil(edit::isFinishing));
        assertEquals("Edited Tester", AppUtil.loadUser().name);
        assertEquals(System.getProperty("api.server") + "media/avatar_default.png", AppUtil.loadUser().image);
        // root belongs to the profile fragment opened before editing, so the new name must reach a
        // profile already on screen as well as the one in the freshly built activity on the next
        // line.
        assertEquals("Edited Tester", text(root, R.id.txtNameUserProfile));
        assertEquals("Edited Tester", text(openProfileTab(Robolectric.buildActivity(Sure.class).setup().get()).getView(), R.id.txtNameUserProfile));
    }
}
