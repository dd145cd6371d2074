/*
 * Collects four inputs: a video picked through ACTION_GET_CONTENT, a title, a language from the
 * stored languages JSON, and a category from the stored or fetched categories JSON. It sends them
 * as a multipart post through ApiClient.UploadClient, together with the user's id and token.
 * upload checks video, title, loaded lists and the hourly limit in that order and stops with a
 * toast at the first that fails. Spinner positions index straight into languages and categories,
 * which is why both adapters are built from those lists in their own order.
 */
package com.belrerix.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.funny.hot.trending.tiktok.video.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import app.CustomApp;
import app.adapter.LanguageSpinnerAdapter;
import app.data.ApiClient;
import app.data.AppPreferences;
import app.data.AppUtil;
import app.data.JsonParser;
import app.data.Logger;
import app.model.Language;
import app.model.UserModel;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Upload screen: a video chosen on the device, a title, a language and a category, posted to
 * ApiClient.getUploadUrl. At most AppUtil.getMaxUploadCount uploads are made per clock hour.
 */
public class UploadVideoActivity extends BaseAct {

    /**
     * Request code that ties onActivityResult back to the picker started from the choose button.
     */
    private static final int REQUEST_VIDEO = 11;

    /**
     * Set only by a successful pick; upload refuses to run while it is null.
     */
    private Uri videoUri;
    private TextView txtVideo;
    private EditText edtTitle;
    private Spinner spinnerLanguage, spinnerCategory;
    /**
     * Each spinner follows its list position for position: entry i of the spinner is element i
     * here.
     */
    private ArrayList<Language> languages = new ArrayList<>();
    private ArrayList<Language> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);
        txtVideo = findView(R.id.txtUploadVideo);
        edtTitle = findView(R.id.edtUploadTitle);
        spinnerLanguage = findView(R.id.spinnerUploadLanguage);
        spinnerCategory = findView(R.id.spinnerUploadCategory);

        // The languages JSON that CustomApp fetched at start, without the "All" entry.
        try {
            // If the stored JSON cannot be read at all, the exception is only printed. languages
            // then stays empty, and upload refuses to run.
            JsonParser.parseLanguages(new JSONArray(CustomApp.getInstance().getPrefs().getLanguageRes()), languages, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        spinnerLanguage.setAdapter(new LanguageSpinnerAdapter(this, languages, false));
        loadCategories();

        findView(R.id.btnChooseVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, REQUEST_VIDEO);
            }
        });
        findView(R.id.btnUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, keeps the earlier choice.
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && data != null) {
            videoUri = data.getData();
            // Only the last path segment is shown; the same string is later sent as the upload's
            // file name.
            txtVideo.setText(videoUri.getLastPathSegment());
        }
    }

    /**
     * Shows the categories kept by setCatRes, or fetches and keeps them when there are none yet.
     */
    private void loadCategories() {
        final AppPreferences prefs = CustomApp.getInstance().getPrefs();
        // A stored answer is reused without a request, so the network is asked only until one
        // answer has been kept.
        if (prefs.getCatRes() != null) {
            showCategories(prefs.getCatRes());
            return;
        }
        ApiClient.get(ApiClient.getCategoriesUrl(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.log("myCategories", String.valueOf(throwable));
                AppUtil.showToast(getContext(), "Category is not loaded");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                showCategories(responseString);
                // Only an answer that yielded at least one category is kept, so an empty or
                // unreadable one is fetched again the next time the screen opens.
                if (!categories.isEmpty()) prefs.setCatRes(responseString);
            }
        });
    }

    private void showCategories(String catRes) {
        try {
            // A parse error is only printed, and the spinner then shows whatever categories holds.
            JsonParser.parseTitles(new JSONArray(catRes), categories);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<String> titles = new ArrayList<>();
        for (Language category : categories) titles.add(category.title);
        // titles follows categories element by element, so the selected position maps back to the
        // category whose id is posted.
        spinnerCategory.setAdapter(new ArrayAdapter<>(this, R.layout.list_item_spinner_language, R.id.txtSpinnnerUpload, titles));
    }

    /**
     * Needs a video and a title; the count of this hour's uploads goes up only when the post
     * succeeds.
     */
    private void upload() {
        final AppPreferences prefs = CustomApp.getInstance().getPrefs();
        String title = edtTitle.getText().toString().trim();
        if (videoUri == null) {
            AppUtil.showToast(getContext(), "Choose a video");
            return;
        }
        if (title.isEmpty()) {
            AppUtil.showToast(getContext(), "Enter a title");
            return;
        }
        // The guard runs before the selected positions are used below, because indexing an empty
        // list would throw.
        if (languages.isEmpty() || categories.isEmpty()) {
            AppUtil.showToast(getContext(), "Language or category is not loaded");
            return;
        }
        // This call runs before the count is read, so the check uses the count as checkUploadDate
        // leaves it. With a limit of 3 and a count of 3, the toast shows and nothing is sent.
        prefs.checkUploadDate();
        if (prefs.getUploadCount() >= AppUtil.getMaxUploadCount()) {
            AppUtil.showToast(getContext(), "You can upload " + AppUtil.getMaxUploadCount() + " videos per hour");
            return;
        }

        UserModel user = AppUtil.loadUser();
        RequestParams params = new RequestParams();
        try {
            // The file goes as a stream named by the Uri's last segment. If the Uri no longer
            // resolves, openInputStream throws and the upload stops before any request.
            params.put("uploaded_file", getContentResolver().openInputStream(videoUri), videoUri.getLastPathSegment());
        } catch (FileNotFoundException e) {
            AppUtil.showToast(getContext(), "Video not found");
            return;
        }
        params.put("id", user.id);
        params.put("key", user.token);
        params.put("title", title);
        // Both ids are taken from the lists at the spinners' selected positions.
        params.put("language", languages.get(spinnerLanguage.getSelectedItemPosition()).id);
        params.put("category", categories.get(spinnerCategory.getSelectedItemPosition()).id);

        ApiClient.UploadClient.post(ApiClient.getUploadUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.log("myUpload", responseString);
                AppUtil.showToast(getContext(), "Upload failed");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                prefs.setUploadCount(prefs.getUploadCount() + 1);
                AppUtil.showToast(getContext(), "Video uploaded");
                // finish comes only on success; after a failure the chosen video and the fields
                // stay for another try.
                finish();
            }
        });
    }
}
