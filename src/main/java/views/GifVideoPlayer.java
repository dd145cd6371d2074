package views;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * The player of the details screens. setUpGif plays the video over and over, as a GIF does, and
 * setUpGifNoRepeat plays it once.
 */
public class GifVideoPlayer extends JZVideoPlayerStandard {

    private boolean repeat;

    public GifVideoPlayer(Context context) {
        super(context);
    }

    public GifVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpGif(String url, int screen, Object... objects) {
        repeat = true;
        setUp(url, screen, objects);
    }

    public void setUpGifNoRepeat(String url, int screen, Object... objects) {
        repeat = false;
        setUp(url, screen, objects);
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        if (repeat) startVideo();
    }
}
