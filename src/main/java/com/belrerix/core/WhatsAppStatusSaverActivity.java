/*
 * Sets the status saver layout and adds a new StatusPagerFragment to its container, which then
 * handles all the screen shows.
 */
package com.belrerix.core;

import android.os.Bundle;

import com.funny.hot.trending.tiktok.video.R;

import app.statussaver.StatusPagerFragment;

/**
 * Status saver screen: hosts StatusPagerFragment (WhatsApp statuses and saved statuses).
 */
public class WhatsAppStatusSaverActivity extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the transaction below adds into
        // containerStatusSaver, a view of this layout.
        setContentView(R.layout.activity_whatsapp_status_saver);
        getSupportFragmentManager().beginTransaction().add(R.id.containerStatusSaver, new StatusPagerFragment()).commit();
    }
}
