/*
 * Static helpers for hashing, input checks, time and id-card formatting, cache and picture file
 * locations, process state queries, and unit and version lookups. Most reach resources through the
 * application context held by Config, while methods that take a Context use the one passed in.
 */
package com.syvoza.myapplication.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.syvoza.myapplication.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Util {

    /**
     * Config.getInstance must already hold the application context before any helper that calls
     * this runs.
     */
    private static Context context() {
        return Config.getInstance().getApplicationContext();
    }

    /**
     * Lower-case hex of the UTF-8 bytes' MD5.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
                // exactly two hex digits, e.g. -1 gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 11-digit mainland mobile number: 1, then 3-9, then nine digits.
     */
    public static boolean isMobileNO(String mobile) {
        // matches needs the whole string to fit, so "13800000000" passes while "+8613800000000" or
        // a 12-digit number fails.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * seconds since the epoch, shown as "yyyy-MM-dd HH:mm" in the device's time zone.
     */
    public static String formatTime(long seconds) {
        // Multiplying by 1000L gives milliseconds in long arithmetic, so large values do not
        // overflow; a new formatter per call avoids sharing SimpleDateFormat, which is not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /**
     * Same as formatTime(long) for a numeric string; any other text is returned as it is.
     */
    public static String formatTime(String seconds) {
        try {
            return formatTime(Long.parseLong(seconds));
        } catch (NumberFormatException e) {
            // Long.parseLong(null) also throws NumberFormatException, so null ends up here and
            // becomes an empty string.
            return seconds == null ? "" : seconds;
        }
    }

    /**
     * Keeps the first and last four characters and masks the rest, e.g. "1101**********1234".
     */
    public static String formatIdCard(String idCard) {
        // Null, and strings of eight or fewer characters, come back unchanged because nothing lies
        // between the kept ends.
        if (idCard == null || idCard.length() <= 8) {
            return idCard;
        }
        StringBuilder sb = new StringBuilder(idCard.substring(0, 4));
        // An 18-character id gets ten stars, at positions 4 to 13.
        for (int i = 4; i < idCard.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(idCard.substring(idCard.length() - 4)).toString();
    }

    /**
     * The folder whose files the clear-cache setting deletes. Photo and crop files live here too.
     */
    public static File getCacheFile() {
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is the fallback.
        File dir = context().getExternalCacheDir();
        if (dir == null) {
            dir = context().getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }

    public static File getPhotoFile() {
        // The name is fixed, so each capture replaces the previous photo.
        return new File(getCacheFile(), "photo.jpg");
    }

    public static File getCropFile() {
        // The current millisecond count in the name gives each crop its own file.
        return new File(getCacheFile(), "crop_" + System.currentTimeMillis() + ".jpg");
    }

    public static File getQrcodePath() {
        // QR pictures go under the files area, not in getCacheFile's folder, with the internal
        // files folder as the fallback.
        File dir = context().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context().getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, "qrcode_" + System.currentTimeMillis() + ".jpg");
    }

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when a task of this app is running, i.e. the app has activities in the back stack.
     */
    public static boolean getCurrentTask(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 tasks are asked for; from API 21 the list holds only the caller's own tasks,
        // which still passes the package check.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(100);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True unless this app's process is in the foreground.
     */
    public static boolean isBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process named exactly after the package counts; if none is listed, the
                // method reports background.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    public static void startCallPhone(Activity activity, String phone) {
        // ACTION_CALL dials without asking the user, and startActivity throws SecurityException
        // without the CALL_PHONE permission.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    public static int getResColor(int colorRes) {
        return ContextCompat.getColor(context(), colorRes);
    }

    public static int dp2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
        // 0.5, giving 5.
        return (int) (dp * context().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns 0 only when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
