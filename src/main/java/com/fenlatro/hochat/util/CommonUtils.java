/*
 * Reports whether external storage is mounted, going by its state string.
 */
package com.fenlatro.hochat.util;

import android.os.Environment;

public class CommonUtils {

    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
