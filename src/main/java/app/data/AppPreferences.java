/*
 * Stores login data, cached server responses, rating and share-dialog counters, and an hourly
 * upload count in one private SharedPreferences file. The file handle is static and is opened by
 * the first instance. Every later instance, whatever Context it is given, reads and writes that
 * same store. Each setter saves with apply(), which updates the in-memory values at once and
 * writes to disk in the background.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public class AppPreferences {

    /**
     * Opened once per process by the first constructor call; contexts passed to later instances
     * are not used.
     */
    private static SharedPreferences prefs;
    /**
     * Holds only the latest editor. Each setter replaces it with a fresh one before writing.
     */
    private SharedPreferences.Editor editor;
    private final static String PREF_FILE = "app_pref_new";
    private final static String KEY_LOGIN_INFO = "login_info_new";
    private final static String KEY_UPLOAD_DATE = "date_to_upload";
    private final static String KEY_UPLOAD_COUNT = "upload_count";
    private final static String KEY_INSTALL_API = "install_api";


    public AppPreferences(Context context) {
        if(prefs == null) prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public void saveLoginInfo(JSONArray array){
        editor = prefs.edit();
        editor.putString(KEY_LOGIN_INFO, array.toString());
        editor.apply();
    }

    /**
     * Returns the JSON array text stored by saveLoginInfo, or null when nothing is stored.
     * isLoggedIn depends on that null.
     */
    public String getLoginInfo(){
        return prefs.getString(KEY_LOGIN_INFO, null);
    }

    public boolean isLoggedIn(){
        return getLoginInfo() != null;
    }

    public void clearLoginInfo(){
        editor = prefs.edit();
        editor.remove(KEY_LOGIN_INFO);
        editor.apply();
    }


    public void setFlag(String key, boolean value) {
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing key reads as false, so a flag stays off until setFlag stores true.
     */
    public boolean getFlag(String key){
        return prefs.getBoolean(key, false);
    }


    public String getLanguageRes(){
        return prefs.getString("language_res", null);
    }

    /**
     * Defaults to true, so notifications stay on until they are turned off.
     */
    public boolean isNotificationEnabled(){
        return prefs.getBoolean("notification_enabled", true);
    }

    public void setNotificationEnabled(boolean value){
        editor = prefs.edit();
        editor.putBoolean("notification_enabled", value);
        editor.apply();
    }

    /**
     * Unlike the language and category caches, which read as null when unset, this value reads as
     * an empty string.
     */
    public String getUpdateRes(){
        return prefs.getString("update_res", "");
    }

    public void setUpdateRes(String updateRes){
        editor = prefs.edit();
        editor.putString("update_res", updateRes);
        editor.apply();
    }

    public void setLanguageRes(String languageRes){
        editor = prefs.edit();
        editor.putString("language_res", languageRes);
        editor.apply();
    }

    public String getCatRes(){
        return prefs.getString("cat_res", null);
    }

    public void setCatRes(String catRes){
        editor = prefs.edit();
        editor.putString("cat_res", catRes);
        editor.apply();
    }

    public long getRaterDate(){
        return prefs.getLong("date_count_rater", 0);
    }


    public void setRaterDate(long date){
        editor = prefs.edit();
        editor.putLong("date_count_rater", date);
        editor.apply();
    }

    public void setRateButtonClicked(){
        editor = prefs.edit();
        editor.putBoolean("rate_button_click", true);
        editor.apply();
    }

    public boolean isRateButtonClicked(){
        return prefs.getBoolean("rate_button_click", false);
    }

    public int getAppRateThreshold(){
        return prefs.getInt("app_rate_threshold", 0);
    }


    public void setAppRateThreshold(int value){
        editor = prefs.edit();
        editor.putInt("app_rate_threshold", value);
        editor.apply();
    }

    public int getShareDialogCount(){
        return prefs.getInt("share_app_dialog_count", 0);
    }

    public long getShareDialogDate(){
        return prefs.getLong("share_dialog_date_count", 0);
    }

    public int getAppRateCount(){
        return prefs.getInt("app_rate_count", 0);
    }


    public void setAppRateCount(int appRateCount){
        editor = prefs.edit();
        editor.putInt("app_rate_count", appRateCount);
        editor.apply();
    }

    public void setShareDialogCount(int count){
        editor = prefs.edit();
        editor.putInt("share_app_dialog_count", count);
        editor.apply();
    }

    public void setShareDialogDate(long date){
        editor = prefs.edit();
        editor.putLong("share_dialog_date_count", date);
        editor.apply();
    }

    /**
     * Formats the current local time as yyyyMMddHH, a ten-digit number that grows with each hour,
     * and parses it as an int. If that number is larger than the stored one, the upload count is
     * reset to 0 and the new number is stored. The stored value is the hour of the last reset, so
     * uploads within one hour keep adding to the count, and the first check in a later hour starts
     * it again at 0.
     */
    public void checkUploadDate(){
        String date = new SimpleDateFormat("yyyyMMddHH", Locale.getDefault()).format(new Date());
        int iDate = Integer.parseInt(date);
        if(iDate > getDateToUpload()){
            Logger.log("MyUploadDate", "Seted : "+iDate);
            setUploadCount(0);
            prefs.edit().putInt(KEY_UPLOAD_DATE, iDate).apply();
        }else {
            Logger.log("MyUploadDate", "Seted Not Required : "+iDate);
        }
    }

    public int getDateToUpload(){
        return prefs.getInt(KEY_UPLOAD_DATE, 0);
    }

    public int getUploadCount(){
        return prefs.getInt(KEY_UPLOAD_COUNT, 0);
    }

    public void setUploadCount(int count){
        prefs.edit().putInt(KEY_UPLOAD_COUNT, count).apply();
    }

    public void setInstallApi(){
        editor = prefs.edit();
        editor.putBoolean(KEY_INSTALL_API, true);
        editor.apply();
    }

    public boolean isInstallApi(){
        return prefs.getBoolean(KEY_INSTALL_API, false);
    }
}
