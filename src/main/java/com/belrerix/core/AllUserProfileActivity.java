package com.belrerix.core;

import android.os.Bundle;

import com.funny.hot.trending.tiktok.video.R;

import app.data.AppUtil;
import app.fragment.ProfileFragment;

/**
 * Another user's profile: hosts a ProfileFragment that gets this screen's extras (user_model).
 * Without a login it opens the login screen instead.
 */
public class AllUserProfileActivity extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppUtil.requireLogin(this)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_all_user_profile);
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.containerUserProfile, profileFragment).commit();
    }
}
