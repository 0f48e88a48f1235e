/*
 * Persists downloads in a SQLite database through one shared DBOpenHelper, created by the first
 * openHelper or init call using the application context. saveInfo, getDownloadInfos and delete are
 * synchronized on the single instance and use the static helper directly, so init or openHelper
 * must run before any of them. The unique url column turns saveInfo into an upsert keyed by url.
 * Download objects and url lists are stored as Gson JSON text.
 */
package com.bralerix.plugin.kika.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralerix.plugin.kika.model.app.Sticker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Saved downloads, one row per url, so DownloadManager.restartDownload can resume them. The
 * database also holds the ranges kept by {@link SingleDownloadSQLHelper}.
 */
public class DownloadSQLHelper {
    static final String TABLE_DOWNLOAD = "download_info";
    static final String TABLE_SINGLE = "single_download_info";

    private static final DownloadSQLHelper instance = new DownloadSQLHelper();
    /**
     * Null until openHelper first runs, then kept for the rest of the process.
     */
    private static DBOpenHelper openHelper;

    private final Gson gson = new Gson();

    private DownloadSQLHelper() {
    }

    public static DownloadSQLHelper getInstance() {
        return instance;
    }

    /**
     * Synchronized on the class, so two first calls still make only one helper.
     */
    static synchronized DBOpenHelper openHelper(Context context) {
        if (openHelper == null) {
            openHelper = new DBOpenHelper(context.getApplicationContext());
        }
        return openHelper;
    }

    public void init(Context context) {
        openHelper(context);
    }

    /**
     * Saves the download, replacing a row of the same url. The download object (the sticker the
     * store downloads) and the file list of a multi-file download are kept as JSON.
     */
    public synchronized void saveInfo(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.getUrlStr());
        values.put("save_path", info.getSavePath());
        values.put("file_size", info.getFileSize());
        values.put("complete", info.getComplete());
        // Null values are left out rather than stored as JSON, so those columns stay null.
        if (info.getDownloadObj() != null) {
            values.put("sticker", gson.toJson(info.getDownloadObj()));
        }
        if (info.getDownloadUrls() != null) {
            values.put("urls", gson.toJson(info.getDownloadUrls()));
        }
        // CONFLICT_REPLACE deletes the existing row with this url and inserts a new one, so the
        // row gets a new _id and sorts last in getDownloadInfos; any column not put here, such as
        // sticker, ends up null.
        openHelper.getWritableDatabase().insertWithOnConflict(TABLE_DOWNLOAD, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<DownloadInfo> getDownloadInfos() {
        List<DownloadInfo> infos = new ArrayList<>();
        // Ordered by _id, which is the order of each url's latest save.
        Cursor cursor = openHelper.getReadableDatabase().query(TABLE_DOWNLOAD,
                new String[]{"_id", "url", "save_path", "file_size", "complete", "sticker", "urls"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // Indexes follow the projection above: 0 _id, 1 url, 2 save_path, 3 file_size, 4
                // complete; the constructor derives the temp path again.
                DownloadInfo info = new DownloadInfo(cursor.getInt(0), cursor.getInt(3),
                        cursor.getString(1), cursor.getString(2), cursor.getInt(4));
                if (cursor.getString(5) != null) {
                    // The stored JSON is always parsed into a Sticker.
                    info.setDownloadObj(gson.fromJson(cursor.getString(5), Sticker.class));
                }
                if (cursor.getString(6) != null) {
                    // Arrays.asList gives a fixed-size list backed by the parsed array.
                    info.setDownloadUrls(Arrays.asList(gson.fromJson(cursor.getString(6), String[].class)));
                }
                infos.add(info);
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return infos;
    }

    public synchronized void delete(DownloadInfo info) {
        // Matches on url alone, the same key that saveInfo replaces on.
        openHelper.getWritableDatabase().delete(TABLE_DOWNLOAD, "url = ?",
                new String[]{info.getUrlStr()});
    }

    static class DBOpenHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "download.db";
        /**
         * At version 1, onUpgrade does nothing, so raising the version requires adding upgrade
         * steps there.
         */
        private static final int DB_VERSION = 1;

        DBOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "url TEXT UNIQUE, "
                    + "save_path TEXT, "
                    + "file_size INTEGER, "
                    + "complete INTEGER, "
                    + "sticker TEXT, "
                    + "urls TEXT)");
            // Holds per-thread ranges for a url, each with a start position, end position and
            // bytes done, and has no unique key.
            db.execSQL("CREATE TABLE " + TABLE_SINGLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "thread_id INTEGER, "
                    + "start_pos INTEGER, "
                    + "end_pos INTEGER, "
                    + "complete_size INTEGER, "
                    + "url TEXT, "
                    + "status INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is no earlier version.
        }
    }
}
