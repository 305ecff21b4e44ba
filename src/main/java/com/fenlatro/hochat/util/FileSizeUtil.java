/*
 * Adds up the size of a file, or of a directory tree recursively, and scales the byte total to a
 * chosen unit.
 */
package com.fenlatro.hochat.util;

import java.io.File;

public class FileSizeUtil {
    private static final int SIZETYPE_B = 1;
    private static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;

    /** Size of a file or of a directory tree at path, in the unit sizeType (1 B, 2 KB, 3 MB, 4 GB). */
    public static double getFileOrFilesSize(String path, int sizeType) {
        // A null path counts as 0 bytes.
        long size = path == null ? 0 : sizeOf(new File(path));
        switch (sizeType) {
            case SIZETYPE_KB:
                return size / 1024d;
            case SIZETYPE_MB:
                // Example: 3,145,728 bytes with type 3 give 3.0.
                return size / (1024d * 1024d);
            case SIZETYPE_GB:
                return size / (1024d * 1024d * 1024d);
            // Type 1 and any unknown type return plain bytes.
            default:
                return size;
        }
    }

    private static long sizeOf(File file) {
        // A missing path is not a directory, and File.length gives 0 for it.
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null on an I/O error or when access is denied. Such directories add 0.
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }
}
