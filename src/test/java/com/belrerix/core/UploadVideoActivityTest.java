/*
 * Robolectric test of the upload flow, run against the HTTP server that server() starts once for
 * the class. It logs in through the shared preferences, reaches UploadVideoActivity from the
 * upload tab of Sure, and checks the toasts for a missing video and a blank title. It then uploads
 * with a chosen language and category and reads the newest own video back over HTTP. Finally it
 * lowers the hourly upload limit in the stored settings response and checks that a second upload
 * is refused. The fill helper drives the picker, the title field and the upload button in the
 * order the screen needs.
 */
package com.belrerix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import app.CustomApp;
import app.TestServer;
import app.data.ApiClient;
import app.data.AppPreferences;

import com.funny.hot.trending.tiktok.video.R;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadVideoActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** The preferences outlive the test in this JVM: log out for the tests that follow. */
    @After
    public void logOut() {
        CustomApp.getInstance().getPrefs().clearLoginInfo();
        CustomApp.getInstance().getPrefs().setUpdateRes("");
        CustomApp.getInstance().getPrefs().setUploadCount(0);
    }

    /** Chooses the file through the picker's result, types the title and taps upload. */
    private static void fill(UploadVideoActivity upload, File video, String title) {
        upload.findViewById(R.id.btnChooseVideo).performClick();
        // The choose button starts an activity for result, so its intent is taken from the
        // shadow's queue. receiveResult needs that same intent to deliver the reply to the pending
        // request.
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        // Stands in for the picker's reply: RESULT_OK with a file: URI to the video, which the
        // screen then uses as the chosen file.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        ((EditText) upload.findViewById(R.id.edtUploadTitle)).setText(title);
        upload.findViewById(R.id.btnUpload).performClick();
    }

    @Test
    public void uploadFromTabShowsInOwnVideosUntilHourlyLimit() throws Exception {
        AppPreferences prefs = CustomApp.getInstance().getPrefs();
        // Name/value pairs as the preferences store them; id 1 is the user whose own list
        // getMyStatusUrl(1, 0) reads below.
        prefs.saveLoginInfo(new JSONArray("[{name:id,value:1},{name:name,value:'Asha Rao'},{name:type,value:google},"
                + "{name:token,value:'tok-asha-1'},{name:url,value:''}]"));
        File video = new File(CustomApp.getInstance().getCacheDir(), "clip.mp4");
        // Writes a few bytes so the URI the picker returns points at a real, non-empty file in the
        // cache dir.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});

        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        // Waits until the preferences hold a language response and a non-empty settings response
        // before the tab is tapped.
        TestServer.idleUntil(() -> prefs.getLanguageRes() != null && !prefs.getUpdateRes().isEmpty());
        sure.findViewById(R.id.layoutTabUpload).performClick();
        Intent intent = shadowOf(sure).getNextStartedActivity();
        assertEquals(UploadVideoActivity.class.getName(), intent.getComponent().getClassName());
        UploadVideoActivity upload = Robolectric.buildActivity(UploadVideoActivity.class, intent).setup().get();
        Spinner category = upload.findViewById(R.id.spinnerUploadCategory);
        // The category spinner fills from the server, so the test waits until it has 3 entries.
        assertTrue(TestServer.idleUntil(() -> category.getCount() == 3));

        // No video has been picked yet, so the first tap only toasts.
        upload.findViewById(R.id.btnUpload).performClick();
        assertEquals("Choose a video", ShadowToast.getTextOfLatestToast());
        // A single space counts as no title, so the title is checked after trimming.
        fill(upload, video, " ");
        assertEquals("Enter a title", ShadowToast.getTextOfLatestToast());

        ((Spinner) upload.findViewById(R.id.spinnerUploadLanguage)).setSelection(1);
        // Spinner positions are one below the ids the server stores: language position 1 comes
        // back as 2 and category position 2 as 3.
        category.setSelection(2);
        fill(upload, video, "Beach day");
        // The screen finishes itself once the upload succeeds; isFinishing is polled because the
        // request runs off the main thread.
        assertTrue(TestServer.idleUntil(upload::isFinishing));
        // The "\\A" delimiter makes the Scanner return the whole response body as one token.
        String mine = new Scanner(new URL(CustomApp.apiBaseUrl + ApiClient.getMyStatusUrl(1, 0) + "?oklol=x")
                .openStream()).useDelimiter("\\A").next();
        JSONObject newest = new JSONArray(mine).getJSONObject(0);
        assertEquals("Beach day", newest.getString("title"));
        assertTrue(newest.getBoolean("review"));
        assertEquals(2, newest.getInt("language"));
        assertEquals(3, newest.getInt("category"));

        // This sets a limit of 1 upload per hour, and the upload made above counts against it. The
        // second screen built from the same intent therefore stops at the limit toast.
        prefs.setUpdateRes("{\"max_upload_count\":{\"count\":1}}");
        UploadVideoActivity again = Robolectric.buildActivity(UploadVideoActivity.class, intent).setup().get();
        fill(again, video, "One more");
        assertEquals("You can upload 1 videos per hour", ShadowToast.getTextOfLatestToast());
    }
}
