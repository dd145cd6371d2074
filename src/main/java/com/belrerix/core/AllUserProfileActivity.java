package com.belrerix.core;

import android.os.Bundle;

import com.funny.hot.trending.tiktok.video.R;

import app.fragment.ProfileFragment;

/**
 * Another user's profile: hosts a ProfileFragment that gets this screen's extras (user_model).
 */
public class AllUserProfileActivity extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_user_profile);
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.containerUserProfile, profileFragment).commit();
    }
}
