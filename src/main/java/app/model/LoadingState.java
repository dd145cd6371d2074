package app.model;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;

/**
 * Paging state of one list, handed to the details screen so that it can load further pages.
 */
public class LoadingState implements Serializable {

    public int page = 0;
    public int userId, catId;
    public String tag;
    public RequestParams params;
    public boolean isLoading, isLastPage;
    public int lastVisibleItem, totalItemCount;
    public int visibleThreshold = 5;

    public void reset() {
        page = 0;
        params = null;
        isLoading = false;
        isLastPage = false;
    }
}
