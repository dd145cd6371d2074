package app.model;

import java.util.ArrayList;

/**
 * A category with its videos. viewType 1 is a category, 2 a placeholder row
 * (AppUtil.placeholderCategory).
 */
public class CategoryGroup {

    public int viewType;
    public int id;
    public String name, image;
    public ArrayList<VideoItem> videos = new ArrayList<>();

    public CategoryGroup(int viewType) {
        this.viewType = viewType;
    }
}
