package app.data;

import app.CustomApp;

import b.a.a.a.e_2;

import model.VideoItem;

import com.a.a.a.a_2;
import com.a.a.a.c_2;
import com.a.a.a.p;
import com.a.a.a.q;
import com.a.a.a.u;

import java.util.ArrayList;

/**
 * Builds request paths relative to CustomApp.apiBaseUrl and remembers, for the life of the
 * process, which video ids already had a like or a view sent.
 */
public class ApiClient {

    public static a_2 client = new a_2();
    /**
     * These id lists live only in memory and are never cleared, so after a restart the same video
     * can be liked or viewed again.
     */
    private static ArrayList<Integer> likedIds = new ArrayList<>();
    private static ArrayList<Integer> viewedIds = new ArrayList<>();

    /**
     * Runs before every get and post, so these settings are applied to the shared static client on
     * each request.
     */
    private static a_2 getClient(){
        client.a(1, 5000);
        client.a(true, true, true);
        return client;
    }

    public static p get(String url, q params, c_2 responseHandler) {


        // Only spaces are escaped. Any other character in the path, such as the query text from
        // getQueryUrl, is sent as it is.
        url = url.replaceAll(" ","%20");
        // A null params gets a fresh instance so that the "oklol" field can always be added.
        if(params == null)
            params = new q();

        DebugLog.log("myUrl", CustomApp.apiBaseUrl + url + CustomApp.apiSuffix);

        params.a("oklol", CustomApp.getHot());

        // The full URL is apiBaseUrl + path + apiSuffix, so the path helpers below return relative
        // paths. For example, getCommentListUrl(42) gives "comment/list/42", which is placed
        // between the base and the suffix.
        return getClient().a(CustomApp.apiBaseUrl + url + CustomApp.apiSuffix, params, responseHandler);
    }


    public static p post(String url, q params, c_2 responseHandler) {

        url = url.replaceAll(" ", "%20");
        if(params == null)
            params = new q();
        params.a("oklol", CustomApp.getHot());

        DebugLog.log("myUrl", CustomApp.apiBaseUrl + url + CustomApp.apiSuffix);
        return getClient().b(CustomApp.apiBaseUrl + url + CustomApp.apiSuffix, params, responseHandler);
    }


    public static void sendDownloadCount(VideoItem video){
        if(video == null) return;
        DebugLog.log("myDownloadCount", String.valueOf(video));
        q params = new q();
        params.a("id", video.id);

        // Download counts are posted to the love endpoint. Its path ends in a slash, so the suffix
        // follows "video/add/love/".
        String url = getLoveUrl();
        DebugLog.log("myDownloadCount", url);
        DebugLog.log("myDownloadCount params", params.toString());

        post(url, params, new u() {
            @Override
            public void a(int i, e_2[] headers, String s, Throwable throwable) {
                throwable.printStackTrace();
                DebugLog.log("myDownloadCount", String.valueOf(throwable));
            }

            @Override
            public void a(int i, e_2[] headers, String s) {
                DebugLog.log("myDownloadCount", s);
            }
        });
    }

    public static boolean sendLike(VideoItem video){
        if(video == null) return false;
        // A second call for the same id returns false without a request. The id is recorded before
        // the post, so a failed post is not sent again.
        if(likedIds.contains(video.id)) return false;
        likedIds.add(video.id);
        q params = new q();
        params.a("id", video.id);
        post(getLikeUrl(), params, new u() {
            @Override
            public void a(int i, e_2[] headers, String s, Throwable throwable) {
                throwable.printStackTrace();
                DebugLog.log("myLikeCount", String.valueOf(throwable));
            }

            @Override
            public void a(int i, e_2[] headers, String s) {
                DebugLog.log("myLikeCount", s);
            }
        });
        // true only means a request was started, not that the server accepted it.
        return true;
    }

    public static void sendView(VideoItem video){
        if(video == null) return;
        // Same once-per-id rule as sendLike, but silent. Views are posted to the haha endpoint.
        if(viewedIds.contains(video.id)) return;
        viewedIds.add(video.id);
        q params = new q();
        params.a("id", video.id);
        post(getHahaUrl(), params, new u() {
            @Override
            public void a(int i, e_2[] headers, String s, Throwable throwable) {
                throwable.printStackTrace();
                DebugLog.log("myViewCount", String.valueOf(throwable));
            }

            @Override
            public void a(int i, e_2[] headers, String s) {
                DebugLog.log("myViewCount", s);
            }
        });
    }

    /**
     * Returns an absolute URL. get and post prepend apiBaseUrl to whatever they are given, so this
     * is not a path for them.
     */
    public static String getExploreUrl() {
        return CustomApp.staticBaseUrl + "explore.json";
    }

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
     * The query goes last and is not encoded here, apart from the space escaping in get and post.
     */
    public static String getQueryUrl(int page, String query) {
        return "status/by/query/created/0/"+page+"/" + query;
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
     * Already absolute, with base and suffix included.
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
