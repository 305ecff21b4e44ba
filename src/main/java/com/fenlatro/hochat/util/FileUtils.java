/*
 * Writes bitmaps as JPEG files into an img folder under the cache directory.
 */
package com.fenlatro.hochat.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.fenlatro.hochat.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    /** Image directory (ends with a separator). */
    public static String SDPATH = MyApplication.getContext().getCacheDir().getPath() + "/img/";

    /** Saves bm as SDPATH + name + ".jpg"; null when it cannot be written. */
    public static File saveBitmap(Bitmap bm, String name) {
        if (bm == null) return null;
        File dir = new File(SDPATH);
        // If the folder cannot be made, opening the stream throws and the method returns null.
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes JPEG at quality 90 and replaces any existing file with the same name.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            Log.e("FileUtils", "saveBitmap", e);
            return null;
        }
    }
}
