/*
 * Binds two controls to AppPreferences. The switch shows and writes the notification flag. The log
 * out text clears the stored login and then starts Sure in a fresh task.
 */
package com.belrerix.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.CustomApp;
import app.data.AppPreferences;

import com.funny.hot.trending.tiktok.video.R;

/**
 * The notification switch and log out, which clears the login info and starts the main screen
 * anew.
 */
public class SettingActivity extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        final AppPreferences prefs = CustomApp.getInstance().getPrefs();

        Switch notificationSwitch = findView(R.id.switchNotification);
        notificationSwitch.setChecked(prefs.isNotificationEnabled());
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is written on every toggle; nothing else on this screen confirms or
                // reverts it.
                prefs.setNotificationEnabled(isChecked);
            }
        });

        findView(R.id.txtLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.clearLoginInfo();
                Intent intent = new Intent(getContext(), Sure.class);
                // NEW_TASK with CLEAR_TASK drops every activity of the current task, so no screen
                // that still holds the old user stays on the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
