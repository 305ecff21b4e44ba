/*
 * Path helpers for chat files, based on the application context. getFilePath turns a content Uri
 * into a path the app can read. It first tries the path the provider reports, and otherwise copies
 * the content into the cache directory under its display name.
 */
package com.fenlatro.hochat.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import com.fenlatro.hochat.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Chat file helpers: cache paths, camera temp files and picked-content paths. */
public class FileUtil {
    private static final String TAG = "FileUtil";

    public enum FileType {
        IMG
    }

    /** Path of fileName in the app's cache directory. */
    public static String getCacheFilePath(String fileName) {
        return new File(MyApplication.getContext().getCacheDir(), fileName).getPath();
    }

    /** Whether fileName exists in the public directory type (e.g. Environment.DIRECTORY_DOWNLOADS). */
    public static boolean isFileExist(String fileName, String type) {
        // When external storage is not mounted, the answer is false without looking for the file.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return false;
        return new File(Environment.getExternalStoragePublicDirectory(type), fileName).exists();
    }

    /** A new empty file for the camera to write into, or null. */
    public static File getTempFile(FileType type) {
        Context context = MyApplication.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // cache is used then.
        if (dir == null) dir = context.getCacheDir();
        if (!dir.exists() && !dir.mkdirs()) return null;
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            // createTempFile adds a generated part after the prefix, so two calls in the same
            // second still get different files.
            return File.createTempFile("IMG_" + stamp, ".jpg", dir);
        } catch (IOException e) {
            Log.e(TAG, "getTempFile", e);
            return null;
        }
    }

    /** A readable file path for uri: its own path, the media store's, or a copy in the cache. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        // file: Uris already carry a path.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0) {
                    String path = cursor.getString(data);
                    // The reported path is used only if the app can read it.
                    if (path != null && new File(path).canRead()) return path;
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                String shown = display >= 0 ? cursor.getString(display) : null;
                if (shown != null) {
                    // getName keeps only the last path part, so a display name with separators
                    // still puts the copy directly in the cache directory.
                    name = new File(shown).getName();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "query " + uri, e);
        }
        // Empty, "." and ".." would name the cache directory or its parent, so a timestamp name is
        // used instead.
        if (name == null || name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            name = "file_" + System.currentTimeMillis();
        }
        // A cached file with the same name is overwritten.
        File out = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            return out.getPath();
        } catch (IOException e) {
            Log.e(TAG, "copy " + uri, e);
            return null;
        }
    }
}
