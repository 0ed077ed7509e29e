/*
 * Small file helpers: a close that skips null and swallows IOException, a delete of a file if it
 * is there, and a regular-file check.
 */
package com.iflytek.lib.utility;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileHelper {
    public static void closeObjectSilent(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean deleteIfExist(String path) {
        File file = new File(path);
        // Returns false for a missing path too, not only for a failed delete.
        return file.exists() && file.delete();
    }

    public static boolean fileExist(String path) {
        return new File(path).isFile();
    }
}
