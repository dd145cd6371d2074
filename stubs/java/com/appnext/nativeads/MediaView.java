// Stand-in for the Appnext SDK's MediaView: the ad's media (a plain FrameLayout; nothing plays).
package com.appnext.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    private boolean clickEnabled = true;
    private boolean mute;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
