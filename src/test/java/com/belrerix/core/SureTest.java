package com.belrerix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.TestServer;
import app.fragment.HomeFragment;

import com.funny.hot.trending.tiktok.video.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SureTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void startShowsHomeWithTabBar() {
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        Fragment home = sure.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(HomeFragment.class, home.getClass());
        assertNotNull(home.getView());
        assertEquals(View.VISIBLE, sure.findViewById(R.id.layoutTabPopular).getVisibility());
    }
}
