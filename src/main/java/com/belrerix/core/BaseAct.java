package com.belrerix.core;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: typed view lookup and the activity as a context.
 */
public class BaseAct extends AppCompatActivity {

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public Activity getContext() {
        return this;
    }
}
