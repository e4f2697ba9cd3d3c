/*
 * Stateless static helpers used across the screens: display size, a connectivity check, debug logs
 * and toasts, share and rate intents, the app's folders on external storage, and recursive delete
 * and copy. Each folder getter creates its folder on demand and returns its absolute path. The
 * copy helpers stream raw resources or asset files to a path and always close both streams.
 */
package telmenix.music.videostatus.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Screen size, network, messages, sharing and the app's folders under external storage.
 */
public class Helper {

    public static int getWidth(Context context) {
        // In pixels, from the current display metrics, so the values follow the orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which is reported as unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Posted to the main thread, so background tasks may call it too.
     */
    public static void show(final Context context, final String msg) {
        // Posted to the main looper, so the toast appears after the call returns; callers that
        // check it must let the main looper run first.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    public static void share(Context context) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // Shares a text link to the app's store listing, built from the running package name.
        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(i, "Share via"));
    }

    public static void rate(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void shareVideo(Context context, Uri uri) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("video/*");
        // The video is passed as a stream URI, which the receiving app opens.
        i.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(i, "Share video via"));
    }

    /**
     * Temporary files only: Home and OffScreen delete this folder.
     */
    public static String getPath(Context context) {
        return folder(".temp");
    }

    public static String getVFolderPath(Context context) {
        return folder(".videos");
    }

    /**
     * The rendered videos, listed by MyCreation.
     */
    public static String getOutputPath(Context context) {
        return folder("MyCreation");
    }

    private static String folder(String name) {
        // Every folder lives under VideoStatus at the external storage root. The result of mkdirs
        // is not checked, so the path is returned even if the folder could not be made.
        File f = new File(Environment.getExternalStorageDirectory(), "VideoStatus/" + name);
        f.mkdirs();
        return f.getAbsolutePath();
    }

    /**
     * Depth-first, because File.delete only removes empty directories. For a plain file listFiles
     * gives null, so the file is just deleted.
     */
    public static void deleteFolder(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFolder(f);
            }
        }
        file.delete();
    }

    public static void copyFromAsset(Context context, String afolder, String dest) throws IOException {
        // Each entry of the asset folder is copied flat into dest, which must already exist.
        for (String name : context.getAssets().list(afolder)) {
            copy(context.getAssets().open(afolder + "/" + name), dest + "/" + name);
        }
    }

    public static void CopyRAWtoSDCard(Context context, int id, String path) throws IOException {
        copy(context.getResources().openRawResource(id), path);
    }

    private static void copy(InputStream in, String path) throws IOException {
        // Declaring in as a resource means it is closed even when opening the output file fails.
        // An existing file at path is overwritten.
        try (InputStream is = in; OutputStream out = new FileOutputStream(path)) {
            byte[] buff = new byte[4096];
            int read;
            while ((read = is.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
        }
    }
}
