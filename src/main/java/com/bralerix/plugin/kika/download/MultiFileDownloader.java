/*
 * Downloads a list of URLs one by one into a save directory as one tracked download, and keeps
 * progress in two database tables so a later start can resume it. start() runs initLoadInfo() on a
 * background task, which either creates a new progress record or reloads the saved ones, and then
 * resume() starts a DownloadThread for each unfinished record. Each thread fetches URLs from its
 * saved count onward and writes each one to a temp file that is renamed on success. After each URL
 * it saves the count and calls notifyChanged(), which folds the record statuses into the overall
 * status and posts to the main-thread handler. The infos list and loadInfo are shared between the
 * main thread and the download threads.
 */
package com.bralerix.plugin.kika.download;

import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.bralerix.plugin.kika.download.utils.DownloadFileUtil;
import com.bralerix.plugin.kika.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MultiFileDownloader extends Downloader {

    /**
     * The info record takes the given url and path with its numeric fields at zero. The handler is
     * bound to the main looper, so its messages reach the UI thread.
     */
    MultiFileDownloader(String url, String path, List<String> urls) {
        loadInfo = new DownloadInfo(0, 0, url, path, 0);
        loadInfo.setDownloadUrls(urls);

        mHandler = new DownloadHandler(Looper.getMainLooper());
        singleDownloadSQLHelper = SingleDownloadSQLHelper.getInstance();
        downloadSQLHelper = DownloadSQLHelper.getInstance();
    }

    @Override
    synchronized void start() {
        if (!isExecuteEndTask) {
            if (!isInit) {
                // The first call does its database and disk work off the main thread, and
                // onPostExecute runs back on the main thread. Later calls, once isInit is set, go
                // straight to resume().
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return initLoadInfo();
                    }

                    @Override
                    protected void onPostExecute(Boolean isSuccess) {
                        // initLoadInfo leaves the file size at the URL count, so an empty list
                        // gives 0 here and the download is marked failed with status 6 and message
                        // 3 instead of being started. A status 4 set while the task ran also stops
                        // it.
                        if (loadInfo.getStatus() != 4 && isSuccess) {
                            if (loadInfo.getFileSize() <= 0) {
                                loadInfo.setStatus(6);
                                mHandler.sendEmptyMessage(3);
                            } else {
                                isInit = true;
                                resume();
                            }
                        }
                    }
                }.execute();
            } else {
                resume();
            }
        }
    }

    /**
     * Forgets all progress: the in-memory records, both database rows and the temp file. It also
     * clears isInit, so the next start() runs initLoadInfo again.
     */
    private synchronized void delete() {
        infos.clear();
        downloadSQLHelper.delete(loadInfo);
        singleDownloadSQLHelper.delete(loadInfo.getUrlStr());
        DownloadFileUtil.checkAndDelFile(loadInfo.getTempPath());
        isInit = false;
    }

    /**
     * Returns false when the status is 4, whether before or after loading. A new download gets one
     * record spanning URL indexes 0 to size minus 1 with nothing done. Otherwise the saved records
     * are reloaded, their done counts are summed into complete and the status is set to 3. Either
     * way the file size ends as the URL count, for example 3 for three URLs, which start() then
     * checks.
     */
    final boolean initLoadInfo() {
        if (loadInfo.getStatus() != 4) {
            // Cleared first so the branch below reloads from the database instead of keeping or
            // doubling old records.
            infos.clear();
            if (isFirst()) {
                SingleDownloadInfo downloadInfo = new SingleDownloadInfo(1, 0,
                        (loadInfo.getDownloadUrls().size() - 1), 0, loadInfo.getUrlStr(), 0, loadInfo.getTempPath());
                infos.add(downloadInfo);
                singleDownloadSQLHelper.saveInfos(infos);
                downloadSQLHelper.saveInfo(loadInfo);

                File dir = new File(loadInfo.getSavePath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                notifyChanged();
            } else if (loadInfo == null || infos.size() < 1) {
                infos.addAll(singleDownloadSQLHelper.getInfos(loadInfo.getUrlStr()));
                int complete = 0;
                for (SingleDownloadInfo info : infos) {
                    // This running total is replaced by the URL count at the end of the method.
                    loadInfo.setFileSize(loadInfo.getFileSize() + info.getEndPosition() - info.getStartPosition() + 1);
                    complete += info.getCompleteSize();
                    // Records at status 2 or higher, but for finished ones (5), drop to 3 so that
                    // resume() starts a thread for them again; a record left at 2 would be skipped.
                    if (info.getDownloadStatus() >= 2 && info.getDownloadStatus() != 5) {
                        info.setDownloadStatus(3);
                        singleDownloadSQLHelper.updateInfo(info);
                    }
                }
                loadInfo.setComplete(complete);
                if (loadInfo.getStatus() == 4) {
                    return false;
                }
                loadInfo.setStatus(3);
            }
        } else {
            return false;
        }
        loadInfo.setFileSize(loadInfo.getDownloadUrls().size());
        return true;
    }

    /**
     * A download counts as new in two cases. If no records are saved, a leftover entry at the save
     * path is removed; File.delete removes a directory only when it is empty. If records exist but
     * the save directory is gone, delete() wipes the stale records. Otherwise the saved progress
     * is kept.
     */
    private boolean isFirst() {
        boolean hasInfos = singleDownloadSQLHelper.isHasInfos(loadInfo.getUrlStr());
        File file = new File(loadInfo.getSavePath());
        if (!hasInfos) {
            if (file.exists()) {
                file.delete();
            }
            return true;
        } else if (!file.exists()) {
            delete();
            return true;
        }
        return false;
    }

    /**
     * Starts a thread for each record not already at status 2 or finished (5). Records at 0 are
     * first moved to 1 and saved. Returns at once on status 4.
     */
    final synchronized void resume() {
        // An exception anywhere in the loop ends it and is ignored, and notifyChanged() is then
        // not called.
        try {
            for (SingleDownloadInfo downloadInfo : infos) {
                if (downloadInfo.getDownloadStatus() == 0) {
                    downloadInfo.setDownloadStatus(1);
                    singleDownloadSQLHelper.updateInfo(downloadInfo);
                }
                // Status 4 is checked before each record, so a value set meanwhile is not
                // overwritten by 2 below.
                if (loadInfo.getStatus() == 4) {
                    return;
                }
                loadInfo.setStatus(2);

                if (downloadInfo.getDownloadStatus() != 2 && downloadInfo.getDownloadStatus() != 5) {
                    // Set to 2 before the thread starts, so a second resume() call does not start
                    // another thread for the same record.
                    downloadInfo.setDownloadStatus(2);
                    DownloadThread thread = new DownloadThread(this, downloadInfo);
                    thread.setPriority(priority);
                    thread.start();
                }
            }
            notifyChanged();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Status 5 goes to notifyInfo(). Statuses 3 and 4, or an empty record list, change nothing.
     */
    @Override
    public synchronized void notifyChanged() {
        if (loadInfo.getStatus() == 5) {
            notifyInfo();
        } else if (infos.size() < 1 || loadInfo.getStatus() == 3 || loadInfo.getStatus() == 4) {
            return;
        } else {
            // The overall status is the first record status that is 6, 4 or 2, or else the last
            // record's status. Records at [5, 2] give 2, and records at [5, 5] give 5.
            int downloadStatus = infos.get(0).getDownloadStatus();
            for (SingleDownloadInfo info : infos) {
                downloadStatus = info.getDownloadStatus();
                if (info.getDownloadStatus() == 6 || info.getDownloadStatus() == 4
                        || info.getDownloadStatus() == 2) {
                    break;
                }
            }
            loadInfo.setStatus(downloadStatus);
            // The done counts are summed into complete only below status 4. Message 0 is posted
            // either way.
            if (loadInfo.getStatus() < 4) {
                int complete = 0;
                for (SingleDownloadInfo info : infos) {
                    complete += info.getCompleteSize();
                }
                loadInfo.setComplete(complete);
                mHandler.sendEmptyMessage(0);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Worker for one record. It fetches URLs by index starting at the record's done count, so that
     * count doubles as the next index for a record that starts at 0.
     */
    static class DownloadThread extends Thread {
        private final MultiFileDownloader downloader;
        private SingleDownloadInfo downloadInfo;

        public DownloadThread(MultiFileDownloader downloader, SingleDownloadInfo info) {
            this.downloader = downloader;
            downloadInfo = info;
        }

        @Override
        public void run() {
            // With no URLs the download fails once: status 6 and message 4 are sent only if the
            // status is not already 6.
            if (downloader.loadInfo == null || downloader.loadInfo.getDownloadUrls() == null ||
                    downloader.loadInfo.getDownloadUrls().size() == 0) {
                if (downloader.loadInfo.getStatus() != 6) {
                    downloader.loadInfo.setStatus(6);
                    downloader.mHandler.sendEmptyMessage(4);
                }
                return;
            }
            for (int i = downloadInfo.getCompleteSize(); i < downloader.loadInfo.getDownloadUrls().size(); i++) {
                String url = downloader.loadInfo.getDownloadUrls().get(i);
                // An empty URL is not fetched but is still counted as done below.
                if (!TextUtils.isEmpty(url)) {
                    InputStream is = null;
                    OutputStream os = null;
                    HttpURLConnection con = null;
                    try {
                        // Takes the text after the last slash, for example a.png for a URL ending
                        // in /a.png. With no slash, lastIndexOf gives -1 and the whole URL is
                        // used.
                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                        // using MD5 to avoid fileNames conflict
                        fileName = MD5.getMD5(url) + fileName;
                        File file = new File(downloader.loadInfo.getSavePath(), fileName);
                        // an already downloaded file is not fetched again
                        if (!file.exists()) {
                            // Bytes go to a .temp file first, so a partial download never sits
                            // under the final name, which the exists check above treats as done.
                            File tempFile = new File(downloader.loadInfo.getSavePath(), fileName + ".temp");
                            con = (HttpURLConnection) new URL(url).openConnection();
                            con.setRequestMethod("GET");
                            // Connecting and reading each time out after 5 seconds, and a timeout
                            // lands in the catch below.
                            con.setConnectTimeout(5000);
                            con.setReadTimeout(5000);
                            // Only 200 is accepted. Any other code is raised as an IOException and
                            // fails the download.
                            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                is = con.getInputStream();
                                byte[] buffer = new byte[1024];
                                int len;
                                os = new FileOutputStream(tempFile);
                                while ((len = is.read(buffer)) != -1) {
                                    os.write(buffer, 0, len);
                                }
                                // successful download, rename tempFile changed to file
                                tempFile.renameTo(file);
                            } else {
                                throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A URL that could not be fetched fails the download, status 6 and message
                        // 4 as a failed chunk does. The files already fetched stay and are not
                        // fetched again.
                        if (downloader.loadInfo.getStatus() != 6) {
                            downloader.loadInfo.setStatus(6);
                            downloader.mHandler.sendEmptyMessage(4);
                        }
                        return;
                    } finally {
                        // Streams and the connection are released on every path, including the
                        // early return in the catch.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (con != null) {
                            con.disconnect();
                        }
                    }
                }
                // The count advances once the URL's file is in place. The loop starts from this
                // count, so a URL already passed is not fetched again.
                downloadInfo.setCompleteSize(downloadInfo.getCompleteSize() + 1);
                downloadInfo.setDownloadStatus(2);
                // Status 5 is set once the count reaches end minus start plus one: every URL is done.
                if (downloadInfo.getCompleteSize() >= downloadInfo.getEndPosition() - downloadInfo.getStartPosition() + 1) {
                    downloadInfo.setDownloadStatus(5);
                }
                // Progress is saved after every URL, so a restart resumes at the next index.
                downloader.singleDownloadSQLHelper.updateInfo(downloadInfo);
                // notifyChanged() is synchronized on the downloader, so calls from several threads
                // and from the main thread do not interleave.
                downloader.notifyChanged();
            }
        }
    }
}
