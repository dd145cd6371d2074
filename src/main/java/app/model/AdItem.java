package app.model;

import java.util.ArrayList;

/**
 * Pages loaded on the details screen, handed back to the list of the same tab.
 */
public class AdItem {

    public int fromTab;
    public LoadingState loadingState;
    public ArrayList<VideoItem> videos;
}
