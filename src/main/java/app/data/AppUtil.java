/*
 * Static helpers for the app: a shared in-memory cache of video lists keyed by type, toast and
 * dialog display, screen and unit conversions, count formatting, login data read from stored JSON,
 * external-storage paths for saved and temporary videos, the runtime storage permission, request
 * URL selection, interstitial ads, and store, share and URL intents. Lasting state lives in the
 * preferences object reached through CustomApp.getInstance().getPrefs(), while the static fields
 * here hold process-wide state shared by every caller. Several feature flags parse the stored
 * update response JSON and fall back to fixed defaults when it is absent or malformed. The rate
 * and share prompts are gated by timestamps and counters kept in preferences, so each call moves
 * their schedules forward.
 */
package app.data;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import app.CustomApp;

import app.model.CategoryGroup;
import app.model.LoadingState;
import app.model.PromoInfo;
import app.model.UserModel;
import app.model.VideoItem;

import com.loopj.android.http.RequestParams;
import com.belrerix.core.LoginActivity;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.funny.hot.trending.tiktok.video.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

    /**
     * The single toast kept across calls, so showToast can cancel the previous one before showing
     * the next.
     */
    private static Toast toast;

    public static final VideoItem placeholderVideo = new VideoItem(2);
    public static final CategoryGroup placeholderCategory = new CategoryGroup(2);

    /**
     * Language sent with the requests built for actions 1, 2 and 10 in buildRequestUrl; it is
     * static, so one value applies to all screens.
     */
    public static int languageId = 0;

    /**
     * Process-wide cache of video lists keyed by an int type; putItems fills it and getItems hands
     * out the stored list itself, not a copy.
     */
    public static final HashMap<Integer,ArrayList<VideoItem>> itemsByType = new HashMap<>();

    /**
     * Ten color resources that placeholderColor cycles through by index.
     */
    public static final int[] placeholderColors = {
            R.color.placeholder_color_1,
            R.color.placeholder_color_2,
            R.color.placeholder_color_3,
            R.color.placeholder_color_4,
            R.color.placeholder_color_5,
            R.color.placeholder_color_6,
            R.color.placeholder_color_7,
            R.color.placeholder_color_8,
            R.color.placeholder_color_9,
            R.color.placeholder_color_10,
    };

    private static Random random = new Random();
    /**
     * Seven color resources that flowColor cycles through by index.
     */
    public static final int[] flowColors = {
            R.color.flow_color_1,
            R.color.flow_color_2,
            R.color.flow_color_3,
            R.color.flow_color_4,
            R.color.flow_color_5,
            R.color.flow_color_6,
            R.color.flow_color_7,
    };

    /**
     * Sorted by threshold so formatCount can use floorEntry to find the largest threshold not
     * above a value.
     */
    private static final NavigableMap<Long, String> suffixByMagnitude = new TreeMap<>();

    /**
     * Fixed path relative to the external storage root, with the temp folder nested inside it as a
     * dot-prefixed subfolder.
     */
    public static final String videoDirPath = "TicTalk" + File.separator + "TicTalk Videos";
    public static final String tempDirPath = videoDirPath + File.separator + ".temp";

    static {
        // Each key is 1000 times the previous one; the largest, 10^18, still fits in a long.
        suffixByMagnitude.put(1_000L, "k");
        suffixByMagnitude.put(1_000_000L, "M");
        suffixByMagnitude.put(1_000_000_000L, "G");
        suffixByMagnitude.put(1_000_000_000_000L, "T");
        suffixByMagnitude.put(1_000_000_000_000_000L, "P");
        suffixByMagnitude.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * On first use of a key the incoming items are copied into a new list; after that the existing
     * list is cleared and refilled in place, so any list reference a caller got from getItems
     * earlier sees the new contents.
     */
    public static void putItems(int key, ArrayList<VideoItem> items){
        if (!itemsByType.containsKey(key)){
            ArrayList<VideoItem> newList = new ArrayList<>(items);
            itemsByType.put(key, newList);
        }else{
            ArrayList<VideoItem> itemsRef = itemsByType.get(key);
            if (itemsRef != null){
                itemsRef.clear();
                itemsRef.addAll(items);
                itemsByType.put(key, itemsRef);
            }
        }
    }

    /**
     * Returns the live cached list, or null when putItems was never called for this key.
     */
    public static ArrayList<VideoItem> getItems(int key){
        return itemsByType.get(key);
    }

    /**
     * Does nothing when context is null; any exception thrown while making or showing the toast is
     * printed and swallowed.
     */
    public static void showToast(Context context, String message) {
        Logger.log("myToast", "in toast");
        if (context == null){
            Logger.log("myToast", "Context is null");
            return;
        }
        try {
            // Cancelling the previous toast makes rapid calls replace each other instead of
            // queueing up one after another.
            if (toast != null){
                toast.cancel();
            }
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The context must be an Activity, as the cast needs its window manager; any other Context
     * throws ClassCastException. From API 17 getRealMetrics reports the full display, including
     * areas taken by system bars, while older versions use getMetrics.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics;
        displayMetrics = new DisplayMetrics();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        return displayMetrics.heightPixels;
    }

    /**
     * Same as getScreenHeight but returns the width; context must also be an Activity.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics;
        displayMetrics = new DisplayMetrics();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        return displayMetrics.widthPixels;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates toward zero, so 16 dp on a 480
     * dpi screen gives 16 * 3.0 = 48 px.
     */
    public static int dpToPx(int dp, Context context) {
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160F));
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Lets the platform guess a file name from the URL alone, with no content-disposition header
     * or MIME type to help.
     */
    public static String fileNameFromUrl(String url){
        return URLUtil.guessFileName(url, null, null);
    }

    /**
     * Wraps the index over the ten entries, so index 13 gives 13 % 10 = 3, the fourth color; the
     * index must be non-negative, since % keeps the sign of the left operand.
     */
    public static int placeholderColor(int index){
        return placeholderColors[index % placeholderColors.length];
    }

    /**
     * Wraps over the seven entries, so index 9 gives 9 % 7 = 2, the third color; negative indexes
     * are out of range here too.
     */
    public static int flowColor(int index){
        return flowColors[index % flowColors.length];
    }

    public static String formatCount(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        // Negative values are formatted as their magnitude with a leading minus sign.
        if (value < 0) return "-" + formatCount(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // Picks the largest threshold not above the value; value is at least 1000 here, so an
        // entry always exists.
        Map.Entry<Long, String> e = suffixByMagnitude.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the threshold keeps one extra digit: 1234 over 1000/10 gives 12,
        // and 123456 gives 1234.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only when the scaled part is below 10 and its tenths digit is
        // nonzero: 12 gives "1.2k", 10 gives "1k", and 1234 gives "123k" with the fraction
        // dropped.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * Returns true when logged in; otherwise opens the login screen with a slide-up transition and
     * returns false, so the caller can stop the action that needed a user.
     */
    public static boolean requireLogin(Activity activity){
        if (CustomApp.getInstance().getPrefs().isLoggedIn()) {
            return true;
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
            return false;
        }
    }

    /**
     * A null context, a missing service or any exception all count as no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null only when not logged in; otherwise the stored login info is a JSON array of
     * objects with name and value keys, and each known name fills one user field.
     */
    public static UserModel loadUser(){
        if (!CustomApp.getInstance().getPrefs().isLoggedIn()) return null;
        String loginInfo = CustomApp.getInstance().getPrefs().getLoginInfo();
        UserModel user = new UserModel();
        try {
            JSONArray array = new JSONArray(loginInfo);
            // Entries with unknown names are ignored; if parsing fails partway, for example a
            // non-numeric id, the fields read so far are kept and the partly filled user is still
            // returned.
            for(int i = 0; i < array.length() ; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                if(jsonObject.getString("name").equals("id")) {
                    user.id = jsonObject.getInt("value");
                }else if(jsonObject.getString("name").equals("name")) {
                    user.name = jsonObject.getString("value");
                }else if(jsonObject.getString("name").equals("type")) {
                    user.type = jsonObject.getString("value");
                }else if(jsonObject.getString("name").equals("token")) {
                    user.token = jsonObject.getString("value");
                }else if(jsonObject.getString("name").equals("url")) {
                    user.image = jsonObject.getString("value");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Overwrites the values of the existing name and url entries and saves the whole array back;
     * entries missing from the array are not added, and nothing is saved if parsing fails.
     */
    public static void saveUser(String name, String url){
        String loginInfo = CustomApp.getInstance().getPrefs().getLoginInfo();
        try {
            JSONArray array = new JSONArray(loginInfo);
            for(int i = 0; i < array.length() ; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                if(jsonObject.getString("name").equals("name")) {
                    jsonObject.put("value", name);
                }else if(jsonObject.getString("name").equals("url")) {
                    jsonObject.put("value", url);
                }
            }
            // the login info holds the user's token, so it is not logged
            Logger.log("MyUpdatedUser", "user name and url updated");
            CustomApp.getInstance().getPrefs().saveLoginInfo(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file name is the video id, an underscore and the name guessed from its URL, so id 42
     * with a URL ending in clip.mp4 gives 42_clip.mp4; returns null when the directory cannot be
     * had.
     */
    public static File getVideoFile(VideoItem videoItem){
        String fileName = fileNameFromUrl(videoItem.video);
        fileName = videoItem.id + "_" + fileName;
        File d = getVideoDir();
        return d != null ? new File(d, fileName) : null;
    }

    /**
     * Creates the directory and its parents on first use; returns null only when the path did not
     * exist and mkdirs failed.
     */
    public static File getVideoDir() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + videoDirPath);
        if (!mediaStorageDir.exists() && !mediaStorageDir.isDirectory()) {
            boolean created = mediaStorageDir.mkdirs();
            if (created) {
                Log.i("CreateDir", "App dir created");
                return mediaStorageDir;
            } else {
                Log.w("CreateDir", "Unable to create app dir!");
            }
        } else {
            Log.i("CreateDir", "App dir already exists");
            return mediaStorageDir;
        }
        return null;
    }


    /**
     * Same naming as getVideoFile, so a video's temp file and its saved file share a name and
     * differ only in folder.
     */
    public static File getTempFile(VideoItem videoItem){
        String fileName = fileNameFromUrl(videoItem.video);
        fileName = videoItem.id + "_" + fileName;
        File d = getTempDir();
        return d != null ? new File(d, fileName) : null;
    }

    /**
     * Same create-on-demand logic as getVideoDir, for the hidden temp folder inside the video
     * folder; mkdirs also creates the video folder if it is missing.
     */
    public static File getTempDir() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + tempDirPath);
        if (!mediaStorageDir.exists() && !mediaStorageDir.isDirectory()) {
            boolean created = mediaStorageDir.mkdirs();
            if (created) {
                Log.i("CreateDir", "App dir created");
                return mediaStorageDir;
            } else {
                Log.w("CreateDir", "Unable to create app dir!");
            }
        } else {
            Log.i("CreateDir", "App dir already exists");
            return mediaStorageDir;
        }
        return null;
    }

    /**
     * Returns true when the permission is already held or the platform grants it at install time
     * (below API 23). Otherwise it starts a request and returns false; the outcome arrives later
     * in the activity's permission result callback with this requestCode.
     */
    public static boolean requestStoragePermission(final Activity activity, final int requestCode){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }
        if (ActivityCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(activity,
                                new String[]{WRITE_EXTERNAL_STORAGE},
                                requestCode);

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();


            } else {

                // Asked before: send the user to the app's settings screen
                if (CustomApp.getInstance().getPrefs().getFlag(WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Need Storage Permission");
                    builder.setMessage("This app needs storage permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                            showToast(activity, "Go to Permissions to Grant Storage");
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    // First request ever: ask the system directly.
                    ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE}, requestCode);
                }
            }
            // Recorded after every denied check, so the next call can tell a first request from a
            // permanent refusal.
            CustomApp.getInstance().getPrefs().setFlag(WRITE_EXTERNAL_STORAGE, true);
            return false;
        }else{
            return true;
        }
    }


    /**
     * Maps an action code to a request URL for the given page. Action 1 also puts the language id
     * into the request params, creating them if needed; actions 3 and 6 need a logged-in user, and
     * an unknown action or no user leaves the URL as an empty string.
     */
    public static String buildRequestUrl(int action, LoadingState loadingState) {
        String requestUrl = "";
        if (action == 1) {
            if(loadingState.params == null) loadingState.params = new RequestParams();
            loadingState.params.put("languageId", languageId);
            requestUrl = ApiClient.getRandomVideoUrl(loadingState.page);
        }  else if (action == 10) {
            requestUrl = ApiClient.getAllCreatedUrl(languageId, loadingState.page);
        } else if (action == 2) {
            requestUrl = ApiClient.getAllDownloadsUrl(languageId, loadingState.page);
        } else if (action == 3) {
            UserModel user = AppUtil.loadUser();
            if (user != null) {
                requestUrl = ApiClient.getMyStatusUrl(user.id, loadingState.page);
            }
        } else if (action == 4) {
            requestUrl = ApiClient.getUserVideosUrl(loadingState.userId, loadingState.page);
        } else if (action == 6) {
            UserModel user = AppUtil.loadUser();
            if (user != null) {
                requestUrl = ApiClient.getFollowVideosUrl(user.id, loadingState.page);
            }
        } else if (action == 7) {
            requestUrl = ApiClient.getCategoryVideosUrl(loadingState.catId, loadingState.page);
        } else if (action == 8) {
            requestUrl = ApiClient.getQueryUrl(loadingState.page, loadingState.tag);
        }
        return requestUrl;
    }

    /**
     * Loads an interstitial asynchronously and shows it as soon as it loads; a load error is
     * handed to the base listener, so nothing is shown.
     */
    public static void showInterstitialAd(final Context mContext) {
        Logger.log("MyAds", "Showing Direct");
        final InterstitialAd interstitialAd = new InterstitialAd(mContext, mContext.getString(R.string.facebook_interstitial));
        interstitialAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
            }
        });
        interstitialAd.loadAd();
    }

    public static int initialFlag = 4;
    public static int adClickCount = 0;
    /**
     * Every third call shows an ad and resets the counter, so calls 3, 6 and 9 each trigger one;
     * the count is in memory only and restarts with the process.
     */
    public static void countStatusSaverClick(Context context) {
        adClickCount++;
        Logger.log("myAds", "ADS_COUNTER_CLICK STATUS SAVER : " + adClickCount);
        if (adClickCount >= 3) {
            adClickCount = 0;
            showStatusSaverAd(context);
        }
    }

    /**
     * Same load-then-show flow as showInterstitialAd, using a separate ad placement id.
     */
    public static void showStatusSaverAd(Context context) {
        final InterstitialAd interstitialAd = new InterstitialAd(context, context.getString(R.string.facebook_interstitial_status_saver));
        interstitialAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Reads the update_dialog object from the response; a missing object or field throws
     * JSONException to the caller. An empty package falls back to this app's own package.
     */
    public static void showUpdateDialog(final Activity activity, String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int storeVersion = jsonObject.getJSONObject("update_dialog").getInt("store_version_code");
        String type = jsonObject.getJSONObject("update_dialog").getString("type");
        String pkg = jsonObject.getJSONObject("update_dialog").getString("package");
        String message = jsonObject.getJSONObject("update_dialog").getString("message");
        if (TextUtils.isEmpty(pkg)) pkg = activity.getPackageName();

        // Nothing happens unless the store version code is above 2.
        if (2 < storeVersion) {
            Logger.log("myDialog", "in condition");
            boolean cancelable = false;

            // Type none or any unknown type shows nothing; force makes the dialog non-cancelable
            // with only an Update button, and normal allows cancel and adds a Cancel button.
            if (type.equalsIgnoreCase("none")) return;
            if (type.equalsIgnoreCase("force")) {
                cancelable = false;
            } else if (type.equalsIgnoreCase("normal")) {
                cancelable = true;
            } else {
                return;
            }

            Logger.log("myDialog", "create dialog");
            if (TextUtils.isEmpty(message))
                message = "New version of app available on play store please update for more interesting features.!";

            final String updatePackage = pkg;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(cancelable)
                    .setTitle("Update")
                    .setMessage(message)
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openStoreListing(activity, updatePackage);
                            // After opening the store, finishAffinity closes this activity and the
                            // ones below it in the task, so a forced update cannot be bypassed by
                            // going back.
                            activity.finishAffinity();
                        }
                    });
            if (cancelable) {
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            builder.show();
        }
    }


    /**
     * Tries the store app through a market URI; NO_HISTORY keeps the store out of the back stack,
     * and from API 21 NEW_DOCUMENT opens it as a separate entry in recents. If no app handles the
     * URI, it falls back to the store web page, and that second start is not caught.
     */
    public static void openStoreListing(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Same store launch as openStoreListing, for this app's own package name.
     */
    public static void openOwnStoreListing(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Sends the app name and link as plain text through a chooser; any failure to start it is
     * ignored.
     */
    public static void shareApp(Context context) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, CustomApp.appName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, CustomApp.appLink);
            context.startActivity(Intent.createChooser(shareIntent, "choose one"));
        } catch (Exception e) {}
    }

    /**
     * False when the stored update response is missing, unparsable or lacks tab_latest.visible.
     */
    public static boolean isLatestTabVisible(){
        try {
            JSONObject jsonObject = new JSONObject(CustomApp.getInstance().getPrefs().getUpdateRes());
            return jsonObject.getJSONObject("tab_latest").getBoolean("visible");
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Falls back to 2 when the stored response lacks max_upload_count.count or cannot be parsed.
     */
    public static int getMaxUploadCount(){
        try {
            JSONObject jsonObject = new JSONObject(CustomApp.getInstance().getPrefs().getUpdateRes());
            return jsonObject.getJSONObject("max_upload_count").getInt("count");
        } catch (Exception e){
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * Stops for good once the rate button was clicked. The first call stores a start time; from 48
     * hours later (172,800,000 ms) each call raises a counter, and the dialog shows when it
     * reaches 1, 5 and 10.
     */
    public static void checkRateDialog(Activity activity){
        AppPreferences prefs = CustomApp.getInstance().getPrefs();
        if (prefs.isRateButtonClicked())   return;

        Long dateLong = prefs.getRaterDate();
        if (dateLong == 0){
            dateLong = System.currentTimeMillis();
            prefs.setRaterDate(dateLong);
        }
        Long systemLong = System.currentTimeMillis();
        if (systemLong >= dateLong + 1000 * 60 * 60 * 48) {
            // Each showing raises the threshold, so after the third showing it reaches 3 and the
            // counter stops moving; the start time is never reset.
            if (prefs.getAppRateThreshold() < 3) {
                prefs.setAppRateCount(prefs.getAppRateCount() + 1);
                if (prefs.getAppRateCount() == 1){
                    prefs.setAppRateThreshold(prefs.getAppRateThreshold() + 1);
                    showRateAppDialog(activity);
                }else if (prefs.getAppRateCount() == 5){
                    prefs.setAppRateThreshold(prefs.getAppRateThreshold() + 1);
                    showRateAppDialog(activity);
                }else if (prefs.getAppRateCount() == 10){
                    prefs.setAppRateThreshold(prefs.getAppRateThreshold() + 1);
                    showRateAppDialog(activity);
                }
            }
        }
        Logger.log("myRaterCount", "Date long : " + prefs.getRaterDate());
        Logger.log("myRaterCount", "Threshold : " + prefs.getAppRateThreshold() + "  Count : " + prefs.getAppRateCount());
    }

    /**
     * Runs only when the package named below is installed and enabled, and at most twice in total.
     */
    public static void checkShareDialog(Activity activity){
        if (!isPackageEnabled(activity, "com.whatsapp")) return;
        AppPreferences prefs = CustomApp.getInstance().getPrefs();
        if (prefs.getShareDialogCount() >= 2) return;
        Long dateLong = prefs.getShareDialogDate();
        if (dateLong == 0){
            dateLong = System.currentTimeMillis();
            prefs.setShareDialogDate(dateLong);
        }
        Long systemLong = System.currentTimeMillis();
        // After 72 hours (259,200,000 ms) the stored date is cleared so the next call starts a new
        // 72-hour window, and the count goes up before the dialog shows.
        if (systemLong >= dateLong + 1000 * 60 * 60 * 72) {
            prefs.setShareDialogDate(0L);
            prefs.setShareDialogCount(prefs.getShareDialogCount() + 1);
            showShareAppDialog(activity);
        }
        Log.d("myShareCount", "Date long : " + prefs.getShareDialogDate());
        Log.d("myShareCount", "  Count : " + prefs.getShareDialogCount());
    }


    /**
     * Inflates a custom layout into a dialog whose window background is made transparent so the
     * layout's own drawing shows through.
     */
    public static void showRateAppDialog(final Activity activity) {
        final AppPreferences prefs = CustomApp.getInstance().getPrefs();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.rate_app_dialog, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        View btnRate = view.findViewById(R.id.txtBntRate);
        View btnExit = view.findViewById(R.id.txtBtnExit);

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) dialog.dismiss();
                // Setting this flag makes checkRateDialog return early on every later call.
                prefs.setRateButtonClicked();
                openOwnStoreListing(activity);
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning false after dismissing leaves the back key to the default handling as
                // well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Same custom dialog setup as showRateAppDialog, with one share button and no exit button.
     */
    public static void showShareAppDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.share_app_dialog, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        View btnRate = view.findViewById(R.id.txtBntShare);

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) dialog.dismiss();
                try {
                    Intent share_intent = new Intent();
                    share_intent.setAction(Intent.ACTION_SEND);
                    share_intent.setType("text/plain");
                    // Limits the send to a single package, still wrapped in a chooser; failures
                    // such as that app being absent are ignored.
                    share_intent.setPackage("com.whatsapp");
                    share_intent.putExtra(Intent.EXTRA_SUBJECT, CustomApp.appName);
                    share_intent.putExtra(Intent.EXTRA_TEXT, CustomApp.appLink);
                    activity.startActivity(Intent.createChooser(share_intent, "choose one"));
                } catch (Exception e) {}
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * True only when the package is installed and enabled; an unknown package is logged and gives
     * false.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo ai = packageManager.getApplicationInfo( packageName, 0);
            return ai.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * False when the stored response is missing, unparsable or lacks promo_banner.visible.
     */
    public static boolean isPromoBannerVisible(){
        try {
            JSONObject jsonObject = new JSONObject(CustomApp.getInstance().getPrefs().getUpdateRes());
            return jsonObject.getJSONObject("promo_banner").getBoolean("visible");
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null if the stored response cannot be parsed or any of the five promo fields is
     * missing.
     */
    public static PromoInfo getPromoBanner(){
        try {
            JSONObject jsonObject = new JSONObject(CustomApp.getInstance().getPrefs().getUpdateRes()).getJSONObject("promo_banner");
            PromoInfo promo = new PromoInfo();
            promo.icon = jsonObject.getString("appIcon");
            promo.title = jsonObject.getString("title");
            promo.desc = jsonObject.getString("desc");
            promo.storeLink = jsonObject.getString("storeLink");
            promo.color = jsonObject.getString("color");
            return promo;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds read permission for the URI to the receiving app; any failure, including no app able to
     * open it, is logged and reported with a toast.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(viewIntent);
        }catch(Exception e) {
            e.printStackTrace();
            showToast(context, "Not any app found to handle this operation");
        }
    }

    /**
     * True for types 3, 4 and 5 only.
     */
    public static boolean isSpecialType(int type) {
        return (type == 3)
                || (type == 4)
                || (type == 5);
    }
}
