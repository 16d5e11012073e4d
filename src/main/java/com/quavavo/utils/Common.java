package com.quavavo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.quavavo.HeadsupApplication;

import java.io.File;
import java.util.Random;

public class Common {

    /**
     * Given an activity (tyically "this" from the calling activity), return the width of the display in physical pixels (eg. not in dp)
     * @param activity
     * @return
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Given an activity (tyically "this" from the calling activity), return the height of the display in physical pixels (eg. not in dp)
     * @param activity
     * @return
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Given an activity (tyically "this" from the calling activity), return the width of the display
     * in terms of mdpi.  IE: if the phone is >mdpi, return the number of pixels that the screen
     * would be if the screen were mdpi.
     * @param activity
     * @return
     */
    public static int getScreenWidthAsOfMDPI(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float dipScale = Common.getDeviceDensityScale(activity);		// >1 for >mdpi devices
        return (int) (metrics.widthPixels / dipScale + 0.5f);
    }

    /**
     * Return the given number of device-independent pixels, scaled to whatever DDI this device is.
     * @param context
     * @param pixels
     * @return
     */
    public static int getDIPValue(Context context, int pixels) {
        float dipScale = Common.getDeviceDensityScale(context);		// >1 for >mdpi devices
        int scaledPixels = (int) (pixels * dipScale + 0.5f);
        return scaledPixels;
    }

    /**
     * Returns the device's density scale.  eg. "1 for mdpi, > 1 for >mdpi"
     * @param context
     * @return
     */
    public static float getDeviceDensityScale(Context context)
    {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Given a number of dp's, return the int number of pixels
     * @param context
     * @param dpValue
     * @return
     */
    public static int convertDpToPixel(Context context, float dpValue) {
        // 160 is the base dpi, mdpi
        return (int)convertDpToFloatPixel(context, dpValue);
    }

    /**
     * Given an float number of dp's, return the float number of pixels
     * @param context
     * @param dpValue
     * @return
     */
    public static float convertDpToFloatPixel(Context context, float dpValue) {
        // 160 is the base dpi, mdpi
        return dpValue * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static void openBrowserWithURL(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri)
                .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
        context.startActivity(browserIntent);
    }

    public static void showSDCardNotMountedDialog(Context context, String message) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

        dlgAlert.setTitle("SD card not mounted")
                .setMessage(message)
                .setNeutralButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static String getDefaultVideoPath() {
        File dir = HeadsupApplication.getContext().getExternalFilesDir("Video");
        if (dir == null) {
            return null;
        }
        return dir.getAbsolutePath() + "/HeadsUp_Recording.mp4";
    }

    public static String getVideosLocation() {
        return Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM;
    }

    /**
     * Given a file, return the content uri pointing to it
     *
     * @param context
     * @param videoFilePath
     * @return Uri
     */
    public static Uri getVideoContentUriFromFilePath(Context context, String videoFilePath) {
        ContentResolver cr = context.getContentResolver();
        com.quavavo.utils.Log.d("Loading file " + videoFilePath);

        // This returns us content://media/external/videos/media (or something like that)
        // "external" is the MediaStore's name for the external storage
        Uri videosUri = MediaStore.Video.Media.getContentUri("external");
        com.quavavo.utils.Log.d("videosUri = " + videosUri.toString());

        String[] projection = {MediaStore.Video.VideoColumns._ID};

        Cursor cursor = cr.query(videosUri,
                projection,
                MediaStore.Video.Media.DATA + " LIKE ?",
                new String[]{videoFilePath},
                null);

        long videoId = -1;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(projection[0]);
            videoId = cursor.getLong(columnIndex);
        }
        com.quavavo.utils.Log.d("Video ID is " + videoId);
        cursor.close();
        return videoId != -1 ? Uri.parse(videosUri.toString() + "/" + videoId) : null;
    }

    public static File getDeckImagesDirectory() {
        File dir = new File(getCacheDir(), "deckImages");
        dir.mkdir();

        return dir;
    }

    public static File getSplashImagesDirectory() {
        File dir = new File(getCacheDir(), "splashImage");
        dir.mkdir();

        return dir;
    }

    private static File getCacheDir() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return HeadsupApplication.getContext().getExternalCacheDir();
        }
        // Get application's cache directory
        return HeadsupApplication.getContext().getCacheDir();
    }

    public static double getDoubleFromString (String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    public static int getRandomBetween(int minimum, int maximum) {
        Random random = new Random();
        return random.nextInt((maximum - minimum) + 1) + minimum;
    }
}
