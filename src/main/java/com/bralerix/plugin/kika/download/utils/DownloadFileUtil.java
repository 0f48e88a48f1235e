/*
 * Small file helpers for downloads: create a file along with its directories, delete a path, or
 * test whether it exists.
 */
package com.bralerix.plugin.kika.download.utils;

import java.io.File;
import java.io.IOException;

public class DownloadFileUtil {

    /**
     * Creates the file, and its parent directories, when it does not exist yet.
     */
    public static void checkAndCreateFile(File file) throws IOException {
        // An existing file is returned early, so its content is kept.
        if (file.exists()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        file.createNewFile();
    }

    public static void checkAndDelFile(String path) {
        new File(path).delete();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }
}
