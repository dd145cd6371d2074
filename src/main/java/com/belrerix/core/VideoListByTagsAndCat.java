package com.belrerix.core;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.funny.hot.trending.tiktok.video.R;

import app.fragment.VideoListFragment;

/**
 * Videos of one category (from_tab 7) or of one tag search (from_tab 8) in a VideoListFragment,
 * under the category name or the tag as the title.
 */
public class VideoListByTagsAndCat extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_by_tags_and_cat);
        TextView title = findView(R.id.txtTitleTagsAndCat);
        Intent intent = getIntent();
        int fromTab = intent.getIntExtra("from_tab", 0);
        Bundle args = new Bundle();
        args.putInt("from_tab", fromTab);
        args.putBoolean("load_before_visibility_hind", true);
        if (fromTab == 8) {
            // The chip's text is the title, while the list searches for the term behind it.
            title.setText(intent.getStringExtra("extra_tag"));
            args.putString("extra_tag", intent.getStringExtra("extra_tag_to_search"));
        } else {
            title.setText(intent.getStringExtra("extra_cat_name"));
            args.putInt("extra_cat_id", intent.getIntExtra("extra_cat_id", 0));
        }
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.containerTagsAndCat, fragment).commit();
    }
}
