/*
 * Exercises the main activity: its tab bar and login gating, the two-press exit, the settings
 * fetched at start, and the timed rate and share dialogs. Tests build Sure through Robolectric or
 * TestServer.startSure and read results from views, fragment tags, toasts, started intents and the
 * shown-dialog list. The app preferences carry state between steps, so each test sets what it
 * relies on first, and the tab bar and rate tests put the login and the rater date back at the
 * end.
 */
package com.belrerix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.CustomApp;
import app.TestServer;
import app.data.AppPreferences;
import app.data.AppUtil;
import app.fragment.ExploreFragment;
import app.fragment.FollowFragment;
import app.fragment.HomeFragment;
import app.fragment.ProfileFragment;

import com.funny.hot.trending.tiktok.video.R;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SureTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void startShowsHomeWithTabBar() throws Exception {
        Sure sure = TestServer.startSure(true);
        Fragment home = sure.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(HomeFragment.class, home.getClass());
        assertNotNull(home.getView());
        assertEquals(View.VISIBLE, sure.findViewById(R.id.layoutTabPopular).getVisibility());
    }

    /** Taps a tab and lets its icon animation, at whose end the tab shows as chosen, run. */
    private static void tap(Sure sure, int tab) {
        sure.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Every tab label must have the selected color if it is the given one and the gray color
     * otherwise, so exactly one label reads as chosen.
     */
    private static void assertChosen(Sure sure, int label) {
        for (int id : new int[]{R.id.txtTabHome, R.id.txtTabSearch, R.id.txtTabFollow, R.id.txtTabProfile})
            assertEquals(ContextCompat.getColor(sure, id == label ? R.color.selected_tab_color : R.color.tab_unselected_gray),
                    ((TextView) sure.findViewById(id)).getCurrentTextColor());
    }

    /**
     * Pops the next started intent and returns the class name of its target.
     */
    private static String started(Sure sure) {
        return shadowOf(sure).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabBarSwitchesTabsAndAsksForALoginFirst() throws Exception {
        AppPreferences prefs = CustomApp.getInstance().getPrefs();
        prefs.clearLoginInfo();
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        assertChosen(sure, R.id.txtTabHome);
        // layoutTabPopular shows the ExploreFragment and marks txtTabSearch as chosen.
        tap(sure, R.id.layoutTabPopular);
        assertTrue(sure.getSupportFragmentManager().findFragmentByTag("explore_f") instanceof ExploreFragment);
        assertChosen(sure, R.id.txtTabSearch);

        // Logged out, follow, profile and upload open the login screen and the tab stays.
        for (int tab : new int[]{R.id.layoutTabFollow, R.id.layoutTabProfile, R.id.layoutTabUpload}) {
            tap(sure, tab);
            assertEquals(LoginActivity.class.getName(), started(sure));
            assertChosen(sure, R.id.txtTabSearch);
        }

        // saveLoginInfo takes name/value pairs; the lenient org.json parser accepts the unquoted
        // words and single-quoted strings.
        prefs.saveLoginInfo(new JSONArray("[{name: id, value: 1}, {name: name, value: 'Asha Rao'}, {name: type, value: google},"
                + " {name: token, value: tok-asha-1}, {name: url, value: '" + System.getProperty("api.server") + "media/avatar_1.png'}]"));
        tap(sure, R.id.layoutTabUpload);
        assertEquals(UploadVideoActivity.class.getName(), started(sure));
        tap(sure, R.id.layoutTabFollow);
        assertTrue(sure.getSupportFragmentManager().findFragmentByTag("follow_f") instanceof FollowFragment);
        assertChosen(sure, R.id.txtTabFollow);
        tap(sure, R.id.layoutTabProfile);
        assertTrue(sure.getSupportFragmentManager().findFragmentByTag("profile_f") instanceof ProfileFragment);
        assertChosen(sure, R.id.txtTabProfile);
        tap(sure, R.id.layoutTabHome);
        // Back on home, the profile fragment is hidden rather than removed, so both stay in the
        // fragment manager under their tags.
        assertTrue(sure.getSupportFragmentManager().findFragmentByTag("home_f").isVisible());
        assertTrue(sure.getSupportFragmentManager().findFragmentByTag("profile_f").isHidden());
        assertChosen(sure, R.id.txtTabHome);
        prefs.clearLoginInfo();
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        // The first press shows the toast; 2100 ms later the window has passed, so the second
        // press only warns again, and the third, right after it, finishes the activity.
        sure.onBackPressed();
        assertEquals("Tap again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        sure.onBackPressed();
        assertFalse(sure.isFinishing());
        sure.onBackPressed();
        assertTrue(sure.isFinishing());
    }

    /**
     * Reads the from_tab argument of the home fragment's child page at the given index; the
     * assertions below expect 1 for the random list and 10 for the latest one.
     */
    private static int fromTab(Sure sure, int page) {
        Fragment home = sure.getSupportFragmentManager().findFragmentByTag("home_f");
        return home.getChildFragmentManager().getFragments().get(page).getArguments().getInt("from_tab");
    }

    @Test
    public void settingsAreFetchedAtStartAndKeptForTheUpdateDialogPromoLatestTabAndUploadLimit() throws Exception {
        AppPreferences prefs = CustomApp.getInstance().getPrefs();
        prefs.setUpdateRes("");
        // Without settings (their request fails): the random list, no promo, 2 uploads an hour.
        Sure failed = TestServer.startSure(false);
        assertEquals(1, fromTab(failed, 0));
        assertEquals(View.GONE, failed.findViewById(R.id.layoutPromo).getVisibility());
        assertEquals(2, AppUtil.getMaxUploadCount());

        // The first start with data.json's settings, in before home is built: a "normal" update to
        // version 3, the latest tab, a promo, 3 uploads.
        Sure first = TestServer.startSure(true);
        // The latest dialog is the update dialog; android.R.id.button2 is the alert's negative
        // button, and its being shown means the dialog offers a way to dismiss it.
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("A new version is available.", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        assertTrue(update.findViewById(android.R.id.button2).isShown());
        assertEquals(3, AppUtil.getMaxUploadCount());
        assertEquals(10, fromTab(first, 0));
        assertEquals(View.VISIBLE, first.findViewById(R.id.layoutPromo).getVisibility());
        assertEquals("Try our photo editor", ((TextView) first.findViewById(R.id.txtTitlePromo)).getText().toString());
    }

    /**
     * ShadowDialog.getShownDialogs keeps every dialog shown since the test began, so this count is
     * cumulative and does not drop when a dialog closes.
     */
    private static int dialogsWith(int view) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.findViewById(view) != null) count++;
        return count;
    }

    @Test
    public void rateAndShareDialogsShowOnlyWhenTheirTimeHasCome() {
        AppPreferences prefs = CustomApp.getInstance().getPrefs();
        // Resets both dialogs' dates and counts, so the start below is treated as their first.
        prefs.setRaterDate(0);
        prefs.setAppRateCount(0);
        prefs.setAppRateThreshold(0);
        prefs.setShareDialogDate(0);
        prefs.setShareDialogCount(0);
        // The package described here is installed in the shadow package manager before any start,
        // so it is present whenever the share dialog's conditions are checked.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(CustomApp.getInstance().getPackageManager()).installPackage(whatsApp);

        // The first start only notes the time.
        Robolectric.buildActivity(Sure.class).setup();
        assertEquals(0, dialogsWith(R.id.txtBntRate));
        assertEquals(0, dialogsWith(R.id.txtBntShare));

        // Two days later the rate dialog shows, three days later the share dialog.
        long now = System.currentTimeMillis();
        // 49 h back is 176,400,000 ms, one hour past two days, and 73 h is 262,800,000 ms, one
        // hour past three days, so both waits are over with an hour to spare.
        prefs.setRaterDate(now - 49L * 3600 * 1000);
        prefs.setShareDialogDate(now - 73L * 3600 * 1000);
        Robolectric.buildActivity(Sure.class).setup();
        assertEquals(1, dialogsWith(R.id.txtBntRate));
        assertEquals(1, dialogsWith(R.id.txtBntShare));

        // The next start is the rate dialog's second counted one, and the share wait starts again.
        Robolectric.buildActivity(Sure.class).setup();
        // The counts stay at 1 because the shown-dialog list is cumulative: this start opens
        // neither dialog again.
        assertEquals(1, dialogsWith(R.id.txtBntRate));
        assertEquals(1, dialogsWith(R.id.txtBntShare));
        // Leaves the rater date reset, as it was at the start of this test.
        prefs.setRaterDate(0);
    }
}
