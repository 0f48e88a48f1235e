/*
 * Stores the byte ranges of each download as rows keyed by url and thread id, in the range table
 * of the database that DownloadSQLHelper opens. There is one shared instance, and init must run
 * with a Context before any other method, since each of them reads openHelper. Every database
 * method is synchronized on that instance, so calls from download threads run one at a time.
 */
package com.bralerix.plugin.kika.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranges of each download, keyed by url and thread id, in the database of
 * {@link DownloadSQLHelper}.
 */
public class SingleDownloadSQLHelper {
    private static final SingleDownloadSQLHelper instance = new SingleDownloadSQLHelper();
    private DownloadSQLHelper.DBOpenHelper openHelper;

    private SingleDownloadSQLHelper() {
    }

    public static SingleDownloadSQLHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        // openHelper stays null until this runs.
        openHelper = DownloadSQLHelper.openHelper(context);
    }

    public synchronized void saveInfos(List<SingleDownloadInfo> infos) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // All rows of one call go into one transaction: endTransaction in the finally block
        // commits only when setTransactionSuccessful was reached, so an exception midway saves
        // none of them.
        db.beginTransaction();
        try {
            for (SingleDownloadInfo info : infos) {
                ContentValues values = new ContentValues();
                values.put("thread_id", info.getThreadId());
                values.put("start_pos", info.getStartPosition());
                values.put("end_pos", info.getEndPosition());
                values.put("complete_size", info.getCompleteSize());
                values.put("url", info.getUrl());
                values.put("status", info.getDownloadStatus());
                db.insert(DownloadSQLHelper.TABLE_SINGLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<SingleDownloadInfo> getInfos(String url) {
        List<SingleDownloadInfo> infos = new ArrayList<>();
        // Rows come back in thread_id order, and the column indexes read below follow this
        // projection's order.
        Cursor cursor = openHelper.getReadableDatabase().query(DownloadSQLHelper.TABLE_SINGLE,
                new String[]{"thread_id", "start_pos", "end_pos", "complete_size", "url", "status"},
                "url = ?", new String[]{url}, null, null, "thread_id");
        try {
            while (cursor.moveToNext()) {
                // tempPath has no column, so null is passed, and the DownloadInfo holds the file.
                infos.add(new SingleDownloadInfo(cursor.getInt(0), cursor.getInt(1),
                        cursor.getInt(2), cursor.getInt(3), cursor.getString(4),
                        cursor.getInt(5), null));
            }
        } finally {
            cursor.close();
        }
        return infos;
    }

    public synchronized boolean isHasInfos(String url) {
        // True when one or more range rows exist for url.
        return DatabaseUtils.queryNumEntries(openHelper.getReadableDatabase(),
                DownloadSQLHelper.TABLE_SINGLE, "url = ?", new String[]{url}) > 0;
    }

    /**
     * Saves the range's progress and status. A range whose records were deleted stays deleted.
     */
    public synchronized void updateInfo(SingleDownloadInfo info) {
        // Only complete_size and status change, and the positions stay as saved. Once delete has
        // removed the url's rows, the WHERE clause matches nothing and no row is written back.
        ContentValues values = new ContentValues();
        values.put("complete_size", info.getCompleteSize());
        values.put("status", info.getDownloadStatus());
        openHelper.getWritableDatabase().update(DownloadSQLHelper.TABLE_SINGLE, values,
                "url = ? AND thread_id = ?",
                new String[]{info.getUrl(), String.valueOf(info.getThreadId())});
    }

    public synchronized void delete(String url) {
        // Removes every range of the url in one statement.
        openHelper.getWritableDatabase().delete(DownloadSQLHelper.TABLE_SINGLE, "url = ?",
                new String[]{url});
    }
}
