// Stand-in for MobTools (com.mob.tools.utils.FileUtils); not the real library.
package com.mob.tools.utils;

import java.io.File;

public class FileUtils {

    /** Deletes a file, or a directory with everything in it. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
