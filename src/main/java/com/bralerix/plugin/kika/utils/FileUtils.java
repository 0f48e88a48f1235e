package com.bralerix.plugin.kika.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the store keeps its caches and downloaded stickers.
 */
public class FileUtils {

    private static final String STICKER_STORE_DIR = "sticker";
    private static final String STICKER_DOWNLOAD_CACHE_DIR = "sticker-download";

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * A named directory in the cache; whoever writes there creates it.
     */
    public static File getCacheDir(Context context, String name) {
        return new File(getCacheDir(context), name);
    }

    /**
     * The directory a downloaded sticker is kept in.
     */
    public static String getStickerStoreDirPath(Context context, String name) {
        return new File(new File(context.getFilesDir(), STICKER_STORE_DIR), name).getAbsolutePath();
    }

    /**
     * The directory the files of a multi-file sticker are downloaded into.
     */
    public static String getStickerDownloadCacheDirPath(Context context, String name) {
        return new File(getCacheDir(context, STICKER_DOWNLOAD_CACHE_DIR), name).getAbsolutePath();
    }

    /**
     * The file a sticker package is downloaded to.
     */
    public static String getStickerDownloadCacheFilePath(Context context, String name) {
        return new File(getCacheDir(context, STICKER_DOWNLOAD_CACHE_DIR), name + ".zip").getAbsolutePath();
    }
}
