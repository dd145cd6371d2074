/*
 * Static helpers for the status screens: folder locations, listing and classifying files, copying
 * a status into the saved folder, media-store rescans, share intents and toasts. loadStatuses is
 * where the grid's placeholder entries come from, and it inserts only the one shared
 * placeholderItem. The only mutable state is the last toast shown.
 */
package app.statussaver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.CustomApp;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

public class StatusUtils {

    /**
     * One shared instance; the grid counts placeholders by reference, so any new placeholder must
     * reuse this object.
     */
    public static final StatusModel placeholderItem = new StatusModel(StatusModel.VT_PLACEHOLDER);
    public static final int FT_IMAGE = 101;
    public static final int FT_VIDEO = 102;
    public static final int WHATSAPP = 1;
    /**
     * Source codes; both are positive, which the grid's delete callback relies on.
     */
    public static final int FROM_WHATSAPP = 1012;
    public static final int FROM_APP = 1013;

    public static boolean canShareWithWhatsApp(Activity c, int app) {

        try {

            // Only the WHATSAPP code is checked; any other code, or an exception during the check,
            // returns true.
            if (app== StatusUtils.WHATSAPP && !StatusUtils.isAppEnabled(c, "com.whatsapp")) {
                showToast(c, "Install WhatsApp first");
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    public static boolean isAppEnabled(Context c, String pkg) {
        try {
            // A missing package throws NameNotFoundException and gives false; an installed but
            // disabled app also gives false.
            ApplicationInfo info = c.getPackageManager().getApplicationInfo(pkg, 0);
            return info.enabled;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void openWhatsApp(Context c) {
        Intent launchIntent = c.getPackageManager().getLaunchIntentForPackage("com.whatsapp");

        // Any failure to start, including when no launch intent exists, shows the install message.
        try {
            c.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(c, "Install WhatsApp first");
        }
    }

    public static void scanFile(Context c, File f) {
        if (c == null || f == null) return;

        try {
            // Null MIME types let the scanner infer them; the callback only logs the resulting
            // path and URI.
            MediaScannerConnection.scanFile(c,
                    new String[]{f.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the folder on first use and returns null only when it is missing and mkdirs fails.
     * loadStatuses then fails inside its catch and leaves its list empty.
     */
    public static File getSavedStatusDir() {
        String path = Environment.getExternalStorageDirectory() +
                File.separator + "WhatsSend-StatusSaver" +
                File.separator + "Saved WhatsApp Status" +
                File.separator;
        File list_file_dir = new File(path);

        if (!list_file_dir.exists() && !list_file_dir.isDirectory()) {

            boolean isDirectoryCreated = list_file_dir.mkdirs();
            if (isDirectoryCreated) {
                return list_file_dir;
            }
        } else {
            return list_file_dir;
        }

        return null;
    }

    /**
     * Returned whether or not it exists; loadStatuses checks that before listing.
     */
    public static File getWhatsAppStatusDir() {
        String path = Environment.getExternalStorageDirectory() +
                File.separator + "WhatsApp" +
                File.separator + "Media" +
                File.separator + ".Statuses";
        return new File(path);
    }


    public static void loadStatuses(int from, ArrayList<StatusModel> list){
        // The caller's list is cleared first. An exception below, such as a null listing from an
        // unreadable folder, leaves only the entries added so far.
        list.clear();

        try {

            File stats;

            if (from == StatusUtils.FROM_WHATSAPP) {
                stats = getWhatsAppStatusDir();
            } else {
                stats = getSavedStatusDir();
            }


            if (stats.exists() && stats.isDirectory()) {
                File[] files = stats.listFiles();
                Arrays.sort(files, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // The type comes from the file name's extension only; files that are neither
                    // image nor video are skipped.
                    if (StatusUtils.isImage(file.getAbsolutePath())) {
                        list.add(new StatusModel(FT_IMAGE, file.getAbsolutePath(), file.getName(), StatusModel.VT_NORMAL, i));
                    } else if (StatusUtils.isVideo(file.getAbsolutePath())) {
                        list.add(new StatusModel(FT_VIDEO, file.getAbsolutePath(), file.getName(), StatusModel.VT_NORMAL, i));
                    }

                    // insert the placeholder item as every seventh entry
                    if (list.size() == 6) {
                        list.add(placeholderItem);

                    } else if (list.size() > 3 && (list.size() - 6) % 7 == 0) {
                        list.add(placeholderItem);
                    }

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An unknown extension makes guessContentTypeFromName return null, and so false.
     */
    public static boolean isImage(String file) {
        String mType = URLConnection.guessContentTypeFromName(file);
        return mType != null && mType.startsWith("image");

    }


    public static boolean isVideo(String file) {
        String mType = URLConnection.guessContentTypeFromName(file);

        return mType != null && mType.startsWith("video");
    }



    /**
     * Copies the file under the same name into the saved folder, overwriting any file with that
     * name. Returns the new file, or null on any failure.
     */
    public static File copyToSavedDir(StatusModel m) {
        try {
            File in = new File(m.filePath);
            File out = new File(StatusUtils.getSavedStatusDir() + File.separator + in.getName());
            org.apache.commons.io.FileUtils.copyFile(in, out);
            return out;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks by name only: any file in the saved folder with this status's name counts as saved.
     */
    public static boolean isAlreadySaved(StatusModel m){
        try {
            File in = new File(m.filePath);
            File out = new File(StatusUtils.getSavedStatusDir() + File.separator + in.getName());
            return out.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void shareToWhatsApp(Context c, StatusModel model) {

        // The file must lie under a path configured for this FileProvider authority, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(c, "com.funny.hot.trending.tiktok.video.provider", new File(model.filePath));
        String mime = model.fileType==FT_VIDEO ? "video/*" : "image/*";

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setPackage("com.whatsapp");
        sharingIntent.setType(mime);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, CustomApp.shareSubject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, CustomApp.shareText);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // NEW_TASK lets a non-activity context start the share; the read grant lets the receiving
        // app open the content URI.
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            c.startActivity(sharingIntent);

        } catch (ActivityNotFoundException e) {
            // nothing can handle the share intent; ignored
        }
    }

    public static void shareGeneric(Context c, StatusModel model) {

        Uri uri = FileProvider.getUriForFile(c, "com.funny.hot.trending.tiktok.video.provider", new File(model.filePath));
        String mime = model.fileType==FT_VIDEO ? "video/*" : "image/*";

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType(mime);
        i.putExtra(Intent.EXTRA_SUBJECT, CustomApp.shareSubject);
        i.putExtra(Intent.EXTRA_TEXT, CustomApp.shareText);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Wraps the intent in the system chooser so the user picks the target app.
        c.startActivity(Intent.createChooser(i, "Choose one..."));
    }


    /**
     * Last toast shown. Cancelling it before showing the next makes rapid messages replace each
     * other instead of queueing.
     */
    private static Toast toast;

    public static void showToast(Context c, String message) {
        if (c == null) {
            return;
        }

        try {
            if (toast != null) {
                toast.cancel();
            }

            toast = Toast.makeText(c, message, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
