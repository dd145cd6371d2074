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


/**
 * Edits the user's name and picture (its URL) on the server, keeps them in the login
 * info and hands the updated user to the own profile through the bus.
 */
public class EditUserActivity extends BaseAct {

    private EditText nameEdit;
    private EditText imageEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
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
        final String name = nameEdit.getText().toString().trim();
        final String image = imageEdit.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("id", user.id);
        params.put("key", user.token);
        params.put("name", name);
        params.put("image", image);

        ApiClient.post(ApiClient.getUserEditUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                AppUtil.saveUser(name, image);
                BusProvider.postCategory(AppUtil.loadUser());
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                t.printStackTrace();
                AppUtil.showToast(getContext(), "Failed to update profile");
            }
        });
    }
}
