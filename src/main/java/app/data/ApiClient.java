/*
 * Builds request paths for the backend and sends them through one shared AsyncHttpClient. Callers
 * take a relative path from one of the get...Url helpers and pass it to get or post. Those methods
 * escape spaces, wrap the path as CustomApp.apiBaseUrl + path + CustomApp.apiSuffix, add the oklol
 * parameter and reapply the client settings before each call. The send helpers use post to report
 * likes, views and downloads for a video. The like and view helpers keep static id lists so that
 * each video is reported only once per process.
 */
package app.data;

import android.net.Uri;

import app.CustomApp;

import cz.msebera.android.httpclient.Header;

import app.model.VideoItem;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

public class ApiClient {

    /**
     * VideoDownloader also calls this client directly. Its downloads therefore run with whatever
     * retry, timeout and redirect settings getClient last applied, or with the library defaults if
     * no API call has been made yet.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * A client of its own for uploads and the static files, without the shared client's settings.
     */
    public static AsyncHttpClient UploadClient = new AsyncHttpClient();
    /**
     * These hold the ids already sent by sendLike and sendView. They live only in memory, so they
     * are empty again after a process restart and grow by one entry for each new video.
     */
    private static ArrayList<Integer> likedIds = new ArrayList<>();
    private static ArrayList<Integer> viewedIds = new ArrayList<>();

    /**
     * Sets one retry with a 5000 ms timeout on every request and turns on redirects, including
     * relative and circular ones. Because this runs each time, the settings hold even if other
     * code has changed the shared client in between.
     */
    private static AsyncHttpClient getClient(){
        client.setMaxRetriesAndTimeout(1, 5000);
        client.setEnableRedirects(true, true, true);
        return client;
    }

    /**
     * Sends a GET for a relative path. A null params is replaced by an empty set so that oklol can
     * always be added. For example, the path "category/all" becomes apiBaseUrl + "category/all" +
     * apiSuffix, with oklol as a query parameter.
     */
    public static RequestHandle get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {


        // Only spaces are escaped here. Free text in the path, such as getQueryUrl's query, is
        // encoded by its helper.
        url = url.replaceAll(" ","%20");
        if(params == null)
            params = new RequestParams();

        Logger.log("myUrl", CustomApp.apiBaseUrl + url + CustomApp.apiSuffix);

        params.put("oklol", CustomApp.getHot());

        return getClient().get(CustomApp.apiBaseUrl + url + CustomApp.apiSuffix, params, responseHandler);
    }


    /**
     * Builds the URL and adds oklol the same way as get, but sends the parameters in the POST
     * body.
     */
    public static RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        url = url.replaceAll(" ", "%20");
        if(params == null)
            params = new RequestParams();
        params.put("oklol", CustomApp.getHot());

        Logger.log("myUrl", CustomApp.apiBaseUrl + url + CustomApp.apiSuffix);
        return getClient().post(CustomApp.apiBaseUrl + url + CustomApp.apiSuffix, params, responseHandler);
    }


    /**
     * Posts the video's id to the getLoveUrl path. Unlike likes and views, downloads are not
     * de-duplicated, so every finished download is counted. The response is only logged.
     */
    public static void sendDownloadCount(VideoItem video){
        if(video == null) return;
        Logger.log("myDownloadCount", String.valueOf(video));
        RequestParams params = new RequestParams();
        params.put("id", video.id);

        String url = getLoveUrl();
        Logger.log("myDownloadCount", url);
        Logger.log("myDownloadCount params", params.toString());

        post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                throwable.printStackTrace();
                Logger.log("myDownloadCount", String.valueOf(throwable));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Logger.log("myDownloadCount", s);
            }
        });
    }

    /**
     * Returns false for a null video or one already liked in this process, and true once the
     * request is queued. The id is recorded before sending, so if the request fails, a later call
     * will not send it again.
     */
    public static boolean sendLike(VideoItem video){
        if(video == null) return false;
        if(likedIds.contains(video.id)) return false;
        likedIds.add(video.id);
        RequestParams params = new RequestParams();
        params.put("id", video.id);
        post(getLikeUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                throwable.printStackTrace();
                Logger.log("myLikeCount", String.valueOf(throwable));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Logger.log("myLikeCount", s);
            }
        });
        return true;
    }

    /**
     * Works like sendLike but posts to the getHahaUrl path and returns nothing.
     */
    public static void sendView(VideoItem video){
        if(video == null) return;
        if(viewedIds.contains(video.id)) return;
        viewedIds.add(video.id);
        RequestParams params = new RequestParams();
        params.put("id", video.id);
        post(getHahaUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                throwable.printStackTrace();
                Logger.log("myViewCount", String.valueOf(throwable));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Logger.log("myViewCount", s);
            }
        });
    }

    /**
     * Returns a full URL on CustomApp.staticBaseUrl rather than a relative path. Passing it to get
     * or post would put apiBaseUrl in front of it.
     */
    public static String getExploreUrl() {
        return CustomApp.staticBaseUrl + "explore.json";
    }

    /**
     * Paged paths put the page number last. For example, type 2 and page 3 give
     * "status/all/2/created/3".
     */
    public static String getAllCreatedUrl(int type, int page) {
        return "status/all/"+type+"/created/" + page;
    }

    public static String getAllDownloadsUrl(int type, int mPage) {
        return "status/all/"+type+"/downloads/" + mPage;
    }
    public static String getRandomVideoUrl(int mPage) {
        return "status/by/random/video/"+mPage;
    }

    public static String getMyStatusUrl(int id, int page) {
        return "status/by/me/"+ id + "/" + page;
    }

    public static String getUserVideosUrl(int id, int page) {
        return "status/by/user/"+id+"/created/0/" + page;
    }
    public static String getFollowVideosUrl(int id, int page) {
        return "status/by/follow/"+id+"/0/" + page;
    }

    public static String getCategoryVideosUrl(int id, int page) {
        return "status/by/category/"+id+"/created/0/" + page;
    }

    /**
     * The query goes last, encoded as one path segment, so that a slash, '?', '#', '&', '%' or a
     * non-ASCII letter in it stays part of the query.
     */
    public static String getQueryUrl(int page, String query) {
        return "status/by/query/created/0/"+page+"/" + Uri.encode(query);
    }
    public static String getCommentListUrl(int id) {
        return "comment/list/"+id;
    }

    public static String getUserUrl(int id, int userID) {
        return "user/get/"+id+"/" + userID;
    }

    public static String getFollowUrl(int id, int userID, String action) {
        return "user/follow/"+id+"/"+userID+"/"+action;
    }

    public static String getFollowingsUrl(int id) {
        return "user/followings/"+id;
    }
    public static String getFollowersUrl(int id) {
        return "user/followers/"+id;
    }
    /**
     * Already includes apiBaseUrl and apiSuffix, unlike the relative paths. Passing it to get or
     * post would add both a second time.
     */
    public static String getUploadUrl() {
        return CustomApp.apiBaseUrl + "video/upload" + CustomApp.apiSuffix;
    }

    public static String getLanguagesUrl() {
        return "language/all";
    }

    public static String getCategoriesUrl() {
        return "category/all";
    }

    public static String getRegisterUrl() {
        return "user/register";
    }

    public static String getCommentAddUrl() {
        return "comment/add";
    }
    public static String getCommentDeleteUrl() {
        return "comment/delete";
    }
    public static String getCommentUpdateUrl() {
        return "comment/update";
    }
    public static String getLoveUrl() {
        return "video/add/love/";
    }
    public static String getHahaUrl() {
        return "video/add/haha";
    }
    public static String getLikeUrl() {
        return "video/add/like";
    }
    public static String getVideoDeleteUrl() {
        return "video/delete";
    }

    public static String getSupportAddUrl() {
        return "support/add";
    }

    public static String getUserEditUrl() {
        return "user/edit";
    }
}
