/*
 * Sends the trimmed name to the register endpoint and, on success, hands the answer's values array
 * to AppPreferences.saveLoginInfo before closing. A failed request, or an answer with no values
 * array, shows a toast and leaves the screen open for another try.
 */
package com.belrerix.core;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.CustomApp;
import app.data.ApiClient;
import app.data.AppUtil;

import com.funny.hot.trending.tiktok.video.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Registers the user under the typed name and keeps the returned name/value array as the login
 * info that AppUtil.loadUser reads. The screen closes once that is saved.
 */
public class LoginActivity extends BaseAct {

    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        nameEdit = findView(R.id.edtNameLogin);
        findView(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
    }

    private void register() {
        RequestParams params = new RequestParams();
        // The name is trimmed. An empty field is not caught here and goes out as an empty string.
        params.put("name", nameEdit.getText().toString().trim());

        ApiClient.post(ApiClient.getRegisterUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    // The save comes before finish, so a body that is not JSON or has no values
                    // array throws first and keeps the screen open.
                    CustomApp.getInstance().getPrefs().saveLoginInfo(new JSONObject(res).getJSONArray("values"));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtil.showToast(getContext(), "Login failed");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // loopj calls onFailure both for non-2xx answers and for network errors.
                t.printStackTrace();
                AppUtil.showToast(getContext(), "Login failed");
            }
        });
    }
}
