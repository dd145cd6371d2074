package app.model;

import java.io.Serializable;

/**
 * One video of a list. viewType 1 is a video, 2 a placeholder row (AppUtil.placeholderVideo).
 */
public class VideoItem implements Serializable {

    public int viewType;
    public int id, mediaId, userId;
    /**
     * title stays "" where none is kept (FavoritesDatabase): the details player shows it.
     */
    public String title = "", description = "", thumbnail, video, userName, userThumb;
    /**
     * love holds the download count and haha the view count.
     */
    public int love, haha, like, comments;
    public boolean review;
    /**
     * 1 is portrait, 2 any other display mode.
     */
    public int orientation;

    public VideoItem(int viewType) {
        this.viewType = viewType;
    }
}
