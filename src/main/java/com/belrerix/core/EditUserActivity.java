/*
 * Lets the logged-in user change their name and picture URL. The fields start from
 * AppUtil.loadUser, and the save button posts both trimmed values with the user's id and token. A
 * successful answer is read back, stored through AppUtil.saveUser and broadcast with
 * BusProvider.postUser before the screen closes. A failed request or an unreadable answer shows a
 * toast and keeps the screen open, since finish is the last step.
 */
package com.belrerix.core;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.data.ApiClient;
import app.data.AppUtil;
import app.data.BusProvider;
import app.model.UserModel;

import com.funny.hot.trending.tiktok.video.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits the user's name and picture (its URL) on the server, keeps the answered values in the login
 * info and hands the updated user to the own profile through the bus.
 */
public class EditUserActivity extends BaseAct {

    private EditText nameEdit;
    private EditText imageEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        // The click listener captures this same object, so the id and token it posts are the ones
        // read when the screen opened.
        final UserModel user = AppUtil.loadUser();
        nameEdit = findView(R.id.edtNameEditUser);
        imageEdit = findView(R.id.edtImageEditUser);
        nameEdit.setText(user.name);
        imageEdit.setText(user.image);
        findView(R.id.btnSaveEditUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUser(user);
            }
        });
    }

    private void saveUser(UserModel user) {
        RequestParams params = new RequestParams();
        // id and key (the token) tell the server whose profile to change.
        params.put("id", user.id);
        params.put("key", user.token);
        params.put("name", nameEdit.getText().toString().trim());
        params.put("image", imageEdit.getText().toString().trim());

        ApiClient.post(ApiClient.getUserEditUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    // The answer has the login info's shape: take its name and url.
                    JSONArray values = new JSONObject(res).getJSONArray("values");
                    String name = null, url = null;
                    // Entries are matched on their name field. A later entry with the same name
                    // overwrites an earlier one, and a missing entry leaves its variable null. For
                    // example, [{"name":"name","value":"n1"},{"name":"url","value":"u1"}] gives
                    // name n1 and url u1.
                    for (int i = 0; i < values.length(); i++) {
                        JSONObject value = values.getJSONObject(i);
                        if (value.getString("name").equals("name")) {
                            name = value.getString("value");
                        } else if (value.getString("name").equals("url")) {
                            url = value.getString("value");
                        }
                    }
                    // saveUser runs before loadUser, so the user posted on the bus already carries
                    // the new name and picture.
                    AppUtil.saveUser(name, url);
                    BusProvider.postUser(AppUtil.loadUser());
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtil.showToast(getContext(), "Failed to update profile");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                t.printStackTrace();
                AppUtil.showToast(getContext(), "Failed to update profile");
            }
        });
    }
}
