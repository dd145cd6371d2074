/*
 * Robolectric tests of the status saver, run against the HTTP server that server() starts once.
 * makeStatuses writes status files on shadow external storage, each a minute older than the one
 * before. openStatusSaver grants storage permission and reaches the screen through the icon on the
 * home screen of Sure, and follow builds whatever activity was started next. The tests cover the
 * grid, the details pager with save and share, selecting and deleting a saved copy while the
 * screen goes off and on, details opened with no statuses, and the how-to page whose open button
 * depends on a launchable com.whatsapp package.
 */
package com.belrerix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.TestServer;

import com.funny.hot.trending.tiktok.video.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppStatusSaverActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** Status files, newest first; the text file is not an image or video and sorts before them. */
    private static final String[] NAMES = {"notes.txt", "s1.mp4", "s2.jpg", "s3.jpg", "s4.jpg", "s5.jpg", "s6.jpg", "s7.jpg"};

    private static File makeStatuses() throws Exception {
        // The status folder sits under the shadow's external storage root; mkdirs also creates the
        // parent folders.
        File dir = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        for (int i = 0; i < NAMES.length; i++) {
            File f = new File(dir, NAMES[i]);
            // Each file gets distinct, non-empty content such as "status 0".
            try (FileOutputStream out = new FileOutputStream(f)) { out.write(("status " + i).getBytes()); }
            // File i is i minutes older, so index 0 is newest and s7.jpg oldest.
            f.setLastModified(now - i * 60000L);
        }
        return dir;
    }

    /** Starts at HomeFragment's WhatsApp icon, with the storage permission granted. */
    private static ActivityController<WhatsAppStatusSaverActivity> openStatusSaver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the screen opens, so no permission request interrupts the listing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Sure sure = TestServer.startSure(false);
        sure.findViewById(R.id.imgWhatsAppStatusSaverHome).performClick();
        Intent next = shadowOf(sure).getNextStartedActivity();
        assertEquals(WhatsAppStatusSaverActivity.class.getName(), next.getComponent().getClassName());
        // Built from the intent that the icon tap started, which is the intent the screen would
        // really get.
        return Robolectric.buildActivity(WhatsAppStatusSaverActivity.class, next).setup();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Throws in the assertion if the next started activity is of another class.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static RecyclerView grid(ViewPager pager, int page) {
        // Each pager page's view holds its own grid under the same id.
        return (RecyclerView) pager.getChildAt(page).findViewById(R.id.recyclerViewStatusSaverGrid);
    }

    @Before
    public void storage() throws Exception {
        TestServer.forgetFileProviderRoots();
    }

    @Test
    public void listsSavesSharesAndDeletesStatuses() throws Exception {
        File dir = makeStatuses();
        ActivityController<WhatsAppStatusSaverActivity> c = openStatusSaver();
        WhatsAppStatusSaverActivity act = c.get();
        ViewPager pager = act.findViewById(R.id.pagerStatusDownloader);
        RecyclerView whatsApp = grid(pager, 0);
        // 7 statuses, newest first, with the placeholder row after the sixth
        assertTrue(TestServer.idleUntil(() -> whatsApp.getAdapter().getItemCount() == 8 && whatsApp.getChildCount() > 0));
        // View type 2 at position 6 is the placeholder, coming after the sixth status.
        assertEquals(2, whatsApp.getAdapter().getItemViewType(6));
        // Child 0 is s1.mp4 and shows the video mark; child 1, s2.jpg, does not.
        assertEquals(View.VISIBLE, whatsApp.getChildAt(0).findViewById(R.id.imgIfVideo).getVisibility());
        assertEquals(View.GONE, whatsApp.getChildAt(1).findViewById(R.id.imgIfVideo).getVisibility());

        // the newest status (a video, after the text file) opens at itself
        whatsApp.getChildAt(0).performClick();
        StatusSaverDetailsActivity details = follow(act, StatusSaverDetailsActivity.class);
        // The result is ignored; the call only lets the details pager set up its pages.
        TestServer.idleUntil(() -> false);
        ViewPager detailsPager = details.findViewById(R.id.pagerStatusSaverDetails);
        // The page fragment is looked up by the tag FragmentPagerAdapter gives it:
        // "android:switcher:", the pager id and the item id.
        View page = details.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pagerStatusSaverDetails + ":" + detailsPager.getCurrentItem()).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.jzVideoPlayerStatusSaverVideo).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.imgStatusSaverImage).getVisibility());

        // save copies it; a second save says it is already saved
        TextView state = page.findViewById(R.id.txtDownloadStatusSaver);
        assertEquals("Download", state.getText().toString());
        page.findViewById(R.id.viewBtnDownloadWhatsAppStatusSaver).performClick();
        // Saving copies in the background, so the test waits for the label to change.
        assertTrue(TestServer.idleUntil(() -> "Downloaded".contentEquals(state.getText())));
        // The copy keeps its file name under the app's saved folder.
        File saved = new File(Environment.getExternalStorageDirectory(), "WhatsSend-StatusSaver/Saved WhatsApp Status/s1.mp4");
        assertTrue(saved.exists());
        page.findViewById(R.id.viewBtnDownloadWhatsAppStatusSaver).performClick();
        // Saving again only toasts and leaves the copy as it is.
        assertEquals("Already Saved", ShadowToast.getTextOfLatestToast());

        // share and share to WhatsApp send it through the FileProvider
        Uri uri = Uri.parse("content://com.funny.hot.trending.tiktok.video.provider/external_files/WhatsApp/Media/.Statuses/s1.mp4");
        page.findViewById(R.id.viewBtnShareStatusSaver).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        page.findViewById(R.id.viewBtnShareStatusSaverOnWhatsApp).performClick();
        Intent toWhatsApp = shadowOf(details).getNextStartedActivity();
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        assertEquals(uri, toWhatsApp.getParcelableExtra(Intent.EXTRA_STREAM));

        // back on the list: the saved tab turns the page and lists the saved status
        c.pause().resume();
        act.findViewById(R.id.tab_status_saved).performClick();
        // Tapping a tab turns the pager, and turning the pager selects the matching tab, as the
        // next four lines check.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(act.findViewById(R.id.tab_whatsapp_status).isSelected());
        pager.setCurrentItem(1);
        assertTrue(act.findViewById(R.id.tab_status_saved).isSelected());
        RecyclerView savedGrid = grid(pager, 1);
        assertTrue(TestServer.idleUntil(() -> savedGrid.getAdapter().getItemCount() == 1 && savedGrid.getChildCount() == 1));

        // select, then delete: the delete button shows only while something is selected
        View fab = pager.getChildAt(1).findViewById(R.id.fabDeleteStatus);
        View select = savedGrid.getChildAt(0).findViewById(R.id.imgSelectStatusSaver);
        // Selecting a status shows the delete button; the result below is ignored and only lets
        // that change run.
        select.performClick();
        TestServer.idleUntil(() -> false);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // the screen goes off and on while the delete waits for its thread: the selected status goes all the same
        List<Runnable> waiting = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the delete waits while the screen pauses
        // and resumes.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.pause().resume();
        // reset puts the normal executor back before the held work runs by hand.
        ShadowPausedAsyncTask.reset();
        for (Runnable task : waiting) task.run();
        View noSaved = pager.getChildAt(1).findViewById(R.id.txtNoSavedStatusSaver);
        assertTrue(TestServer.idleUntil(() -> noSaved.getVisibility() == View.VISIBLE));
        assertFalse(saved.exists());
        // Only the saved copy is deleted; the status in the folder stays.
        assertTrue(new File(dir, "s1.mp4").exists());
    }

    @Test
    public void detailsOpenedWithoutStatusesCloseAndAreDestroyed() {
        // Opened with no extras, create alone finishes the screen, and destroy must still go
        // through.
        ActivityController<StatusSaverDetailsActivity> c = Robolectric.buildActivity(StatusSaverDetailsActivity.class).create();
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    @Test
    public void withoutWhatsAppFolderShowsHowToAndOpensWhatsAppOnlyWhenInstalled() throws Exception {
        // No status files are written in this test, so the first page shows the how-to layout.
        WhatsAppStatusSaverActivity act = openStatusSaver().get();
        ViewPager pager = act.findViewById(R.id.pagerStatusDownloader);
        View howTo = pager.getChildAt(0).findViewById(R.id.layoutHowTo);
        assertTrue(TestServer.idleUntil(() -> howTo.getVisibility() == View.VISIBLE));

        View open = howTo.findViewById(R.id.txtBtnOpenWhatsApp);
        open.performClick();
        // No com.whatsapp package is installed yet, so the button toasts and starts nothing.
        assertEquals("Install WhatsApp first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());

        ShadowPackageManager pm = shadowOf(act.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.whatsapp";
        // Installs a com.whatsapp package on the shadow package manager.
        pm.installPackage(info);
        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter on an activity of the package lets a launch intent for it
        // resolve, so the second tap starts that activity.
        pm.addIntentFilterForActivity(main, launcher);
        open.performClick();
        assertEquals(main, shadowOf(act).getNextStartedActivity().getComponent());
    }
}
