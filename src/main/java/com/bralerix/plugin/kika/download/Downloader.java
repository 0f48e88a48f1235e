/*
 * Downloads one URL into a temporary file, optionally with several threads that each fetch one
 * byte range through an HTTP Range request, then moves that file to the save path. start() first
 * checks for a finished file; otherwise it either probes the size with initConnect and splits it
 * into chunks persisted through the two SQL helpers, or reloads the chunks stored for this URL,
 * and resume() starts a DownloadThread for each chunk not running or done. Threads write into the
 * shared temp file, persist chunk progress and call notifyChanged, which folds chunk statuses into
 * loadInfo and posts to a main-looper handler. The handler maps the status to a listener callback,
 * and status 5 runs executeEnd to move the file and clear the records. From that mapping, statuses
 * mean 0 prepared, 1 waited, 2 processing, 3 paused, 4 canceled, 5 finished and 6 failed.
 */
package com.bralerix.plugin.kika.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralerix.plugin.kika.download.utils.DownloadFileUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Downloader {
    /**
     * Whole-download record; its status, size and completed count are read and written by the main
     * thread, the AsyncTasks and every DownloadThread.
     */
    protected DownloadInfo loadInfo;
    /**
     * Number of chunks and threads, used as the divisor when a fresh download is split.
     */
    protected int threadCount = 1;
    /**
     * Applied to each thread as resume() starts it, so setPriority only affects threads started
     * afterwards.
     */
    protected int priority = Thread.MIN_PRIORITY;
    /**
     * One entry per byte range; filled by initLoadInfo, walked by resume() and notifyChanged,
     * emptied by delete().
     */
    protected List<SingleDownloadInfo> infos = new ArrayList<SingleDownloadInfo>();
    /**
     * Set true only after a successful init in start(); volatile because download threads poll it
     * and stop writing once delete() resets it.
     */
    protected volatile boolean isInit = false;
    protected List<DownloadListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper, so every listener callback runs on the main thread.
     */
    protected Handler mHandler;
    protected DownloadSQLHelper downloadSQLHelper;
    protected SingleDownloadSQLHelper singleDownloadSQLHelper;

    /**
     * Optional extra step, run on executeEnd's background thread after the file is in place and
     * records are cleared.
     */
    protected EndTask task;

    /**
     * Stops executeEnd from running twice and makes start() do nothing while it runs; reset only
     * when moving the file fails.
     */
    protected boolean isExecuteEndTask = false;

    Downloader() {
    }

    Downloader(String url, String savePath) {
        this(url, savePath, 1, -1);
    }

    Downloader(String url, String savePath, int threadCount, int id) {
        loadInfo = new DownloadInfo(id, 0, url, savePath, 0);
        this.threadCount = threadCount;
        // Created here, so only this constructor leaves the handler and SQL helpers usable.
        mHandler = new DownloadHandler(Looper.getMainLooper());
        singleDownloadSQLHelper = SingleDownloadSQLHelper.getInstance();
        downloadSQLHelper = DownloadSQLHelper.getInstance();
    }

    /**
     * Clears chunks, both database records and the temp file; resetting isInit makes running
     * threads stop at their next buffer and makes the next start() initialise again.
     */
    private synchronized void delete() {
        infos.clear();
        downloadSQLHelper.delete(loadInfo);
        singleDownloadSQLHelper.delete(loadInfo.getUrlStr());
        DownloadFileUtil.checkAndDelFile(loadInfo.getTempPath());
        isInit = false;
    }

    private boolean initConnect() {
        boolean connected = true;
        try {
            URL url = new URL(loadInfo.getUrlStr());
            // Only the response headers are used here; the body is left to the chunk threads.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestMethod("GET");
            // Asks for an unencoded body so the content length matches the bytes later written to
            // disk.
            connection.setRequestProperty("Accept-Encoding", "identity");
            // 設置長度
            loadInfo.setFileSize(connection.getContentLength());
            File file = new File(loadInfo.getTempPath());
            DownloadFileUtil.checkAndCreateFile(file);
            // A length of zero or less (getContentLength gives -1 when unknown) leaves the file
            // unsized; start() then reports failure.
            if (loadInfo.getFileSize() > 0) {
                // 隨機併發訪問文件
                RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                try {
                    // 設置文件長度，與服務器上相同
                    raf.setLength(loadInfo.getFileSize());
                } finally {
                    raf.close();
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            connected = false;
        }
        return connected;
    }

    /**
     * Runs on the AsyncTask thread; false means canceled or the probe failed, true means chunks
     * are ready or the size still needs checking.
     */
    private boolean initLoadInfo() {
        boolean connected = true;
        if (loadInfo.getStatus() == 4) {
            return false;
        }
        infos.clear();
        if (isFirst()) {
            connected = initConnect();
            if (!connected) {
                return false;
            }
            // 每條線程分擔的資源
            int per = loadInfo.getFileSize() / threadCount;
            int i = 0;
            for (i = 0; i < threadCount - 1; i++) {
                SingleDownloadInfo info = new SingleDownloadInfo(i, i
                        * per, (i + 1) * per - 1, 0, loadInfo.getUrlStr(), 0,
                        loadInfo.getTempPath());
                infos.add(info);
            }
            // 最後一個分配完全
            SingleDownloadInfo info = new SingleDownloadInfo(
                    threadCount - 1, (threadCount - 1) * per,
                    loadInfo.getFileSize() - 1, 0, loadInfo.getUrlStr(), 0, loadInfo.getTempPath());
            infos.add(info);
            // Persisting the chunks is what lets a later isFirst() return false and resume from
            // them.
            singleDownloadSQLHelper.saveInfos(infos);
            downloadSQLHelper.saveInfo(loadInfo);
            notifyChanged();
        } else {
            if (loadInfo == null)
                return true;
            infos.addAll(singleDownloadSQLHelper.getInfos(loadInfo.getUrlStr()));
            loadInfo.setFileSize(0);
            int complete = 0;
            for (SingleDownloadInfo info : infos) {
                // Size is rebuilt as the sum of chunk lengths, e.g. 333 + 333 + 334 = 1000 for the
                // chunks above.
                loadInfo.setFileSize(loadInfo.getFileSize() + info.getEndPosition() - info.getStartPosition() + 1);
                complete += info.getCompleteSize();
                // Chunks that were running, canceled or failed are marked paused (3); finished ones
                // (5) stay so. resume() then starts a thread for every chunk whose status is not 2
                // or 5.
                if (info.getDownloadStatus() >= 2 && info.getDownloadStatus() != 5) {
                    info.setDownloadStatus(3);
                    singleDownloadSQLHelper.updateInfo(info);
                }
            }
            loadInfo.setComplete(complete);
            // Checked again because a cancel can arrive while the records are read.
            if (loadInfo.getStatus() == 4) {
                return false;
            }
            // Status 3 keeps notifyChanged from overwriting it until resume() sets 2.
            loadInfo.setStatus(3);
        }
        return true;
    }

    private boolean isComplete() {
        // Only existence is checked; the file's length is not compared with anything.
        return new File(loadInfo.getSavePath()).exists();
    }

    /**
     * Has side effects: with no chunk records a leftover temp file is deleted, and records without
     * a temp file are erased so the download starts over.
     */
    private boolean isFirst() {
        boolean first = true;
        boolean hasInfos = singleDownloadSQLHelper.isHasInfos(loadInfo.getUrlStr());
        File file = new File(loadInfo.getTempPath());
        if (!hasInfos) {
            if (file.exists()) {
                file.delete();
            }
        } else {
            // 说明数据库有记录,
            if (!file.exists()) {
                // 但是却没有数据文件,删除数据库的记录
                delete();
            } else {
                first = false;
            }
        }
        return first;

    }

    /**
     * Called from the main thread after init; returns early on cancel and leaves chunks that come
     * later in the list unstarted.
     */
    private synchronized void resume() {
        try {
            for (SingleDownloadInfo info : infos) {
                if (info.getDownloadStatus() == 0) {
                    // A never-started chunk is first marked waiting and persisted.
                    info.setDownloadStatus(1);
                    singleDownloadSQLHelper.updateInfo(info);
                }
                if (loadInfo.getStatus() == 4) {
                    return;
                }
                loadInfo.setStatus(2);
                // Skip chunks that already have a running thread, so a repeated start() does not
                // download one range twice, and chunks already finished.
                if (info.getDownloadStatus() != 2 && info.getDownloadStatus() != 5) {
                    info.setDownloadStatus(2);
                    DownloadThread thread = new DownloadThread(info);
                    thread.setPriority(priority);
                    thread.start();
                }
            }
            // Publishes the folded status once all threads are launched.
            notifyChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Moves the finished file in the background; success notifies every listener, while failure
     * reports code 5 only to the listener whose notification triggered it.
     */
    protected void executeEnd(final DownloadListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                try {
                    boolean inPlace = false;
                    File file = new File(loadInfo.getTempPath());
                    File saveFile = new File(loadInfo.getSavePath());
                    // An existing save file counts as done, so only the leftover temp file is
                    // removed.
                    if (saveFile.exists()) {
                        inPlace = true;
                        if (file.exists()) {
                            file.delete();
                        }
                    } else {
                        // renameTo reports failure by returning false rather than throwing, which
                        // becomes code 5 below.
                        inPlace = file.renameTo(saveFile);
                    }
                    if (inPlace) {
                        delete();
                        if (task != null) {
                            task.run();
                        }
                    }
                    return inPlace;
                } catch (Exception e) {
                    return false;
                }
            }

            protected void onPostExecute(Boolean result) {
                if (result) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).success(Downloader.this, loadInfo);
                    }
                } else {
                    // Clearing the flag lets a later status-5 notification try the move again.
                    isExecuteEndTask = false;
                    listener.failed(Downloader.this, loadInfo, 5);
                }
            }
        }.execute();
    }

    public DownloadInfo getLoadInfo() {
        return loadInfo;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Folds chunk statuses: the scan stops at the first 6, 4 or 2, otherwise the last chunk's
     * status wins. Example: [5,2,3] gives 2, [5,5,5] gives 5, [3,5,1] gives 1.
     */
    public synchronized void notifyChanged() {
        if (loadInfo.getStatus() == 5) {
            notifyInfo();
            return;
        }
        if (infos.size() < 1) {
            return;
        }
        // A whole-download pause or cancel is kept rather than replaced by chunk statuses.
        if (loadInfo.getStatus() == 3
                || loadInfo.getStatus() == 4)
            return;
        int downloadStatus = infos.get(0).getDownloadStatus();
        for (SingleDownloadInfo info : infos) {
            downloadStatus = info.getDownloadStatus();
            if (info.getDownloadStatus() == 6
                    || info.getDownloadStatus() == 4
                    || info.getDownloadStatus() == 2) {
                break;
            }
        }
        loadInfo.setStatus(downloadStatus);
        // Statuses 0–3 are throttled below; 4, 5 and 6 are always posted.
        if (loadInfo.getStatus() < 4) {
            int complete = 0;
            for (SingleDownloadInfo info : infos) {
                complete += info.getCompleteSize();
            }
            loadInfo.setComplete(complete);
            // only notify after at least 100 KB more has arrived
            if (loadInfo.getComplete() - loadInfo.getLastComplete() > 100 * 1024) {
                loadInfo.setLastComplete(loadInfo.getComplete());
                mHandler.sendEmptyMessage(0);
            }
            return;
        }
        mHandler.sendEmptyMessage(0);
    }

    public void notifyInfo() {
        notifyInfo(null);
    }

    /**
     * Message 100 carries one listener and notifies only it; what 0 reaches every registered
     * listener.
     */
    public void notifyInfo(DownloadListener listener) {
        if (listener != null) {
            Message msg = Message.obtain();
            msg.what = 100;
            msg.obj = listener;
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    public void putListener(DownloadListener listener) {
        // Duplicates are ignored; a new listener at once receives the current state.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            notifyInfo(listener);
        }

    }

    public void removeListener(DownloadListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Package-private entry point, also used to resume after a pause.
     */
    synchronized void start() {
        if (isExecuteEndTask)
            return;
        if (isComplete()) {
            File file = new File(loadInfo.getSavePath());
            // A finished file is reported from disk; status 5 then makes the handler run
            // executeEnd, which removes the temp file and records.
            loadInfo.setStatus(5);
            loadInfo.setFileSize((int) file.length());
            loadInfo.setComplete(loadInfo.getFileSize());
            notifyInfo();
            return;
        }
        if (!isInit) {
            // Init does network and database work, so it runs off the main thread; onPostExecute
            // returns to the main thread.
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    return initLoadInfo();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (loadInfo.getStatus() == 4) {
                        return;
                    }
                    if (result) {
                        // No usable content length: failure is reported with code 3.
                        if (loadInfo.getFileSize() <= 0) {
                            loadInfo.setStatus(6);
                            mHandler.sendEmptyMessage(3);
                        } else {
                            isInit = true;
                            resume();
                        }

                    } else {
                        // The first connection or the file could not be set up.
                        loadInfo.setStatus(6);
                        // Probe or file setup failed: failure code 4.
                        mHandler.sendEmptyMessage(4);
                    }
                }
            }.execute();

        } else {
            // Already initialised: resume() skips chunks with status 2 or 5, so no range is
            // fetched twice.
            resume();
        }

    }

    /**
     * Runs on the main looper and turns loadInfo's current status, read at delivery time, into
     * listener callbacks.
     */
    class DownloadHandler extends Handler {

        public DownloadHandler(Looper mainLooper) {
            super(mainLooper);
        }

        /**
         * The message's what becomes the failure code: 3 for no size, 4 for connection or I/O
         * errors. Canceled and failed run delete() before the callback.
         */
        private void notify(Message msg, DownloadListener listener) {
            if (listener == null) {
                return;
            }
            switch (loadInfo.getStatus()) {
                case 2:
                    listener.processing(loadInfo);
                    break;
                case 4:
                    delete();
                    listener.canceled(Downloader.this, loadInfo);
                    break;
                case 6:
                    delete();
                    listener.failed(Downloader.this, loadInfo, msg.what);
                    break;
                case 5:
                    // With several listeners, only the first to see status 5 starts executeEnd.
                    if (!isExecuteEndTask) {
                        isExecuteEndTask = true;
                        executeEnd(listener);
                    }
                    break;
                case 3:
                    listener.paused(Downloader.this, loadInfo);
                    break;
                case 0:
                    listener.prepared(loadInfo);
                    break;
                case 1:
                    listener.waited(loadInfo);
                    break;
            }
        }

        public void dispatchMessage(Message msg) {
            if (msg.what == 100) {
                DownloadListener listener = (DownloadListener) msg.obj;
                notify(msg, listener);
            } else {
                for (int i = 0; i < listeners.size(); i++) {
                    DownloadListener listener = listeners.get(i);
                    notify(msg, listener);
                }
            }
        }
    }

    /**
     * Downloads one chunk; its progress lives in the shared SingleDownloadInfo so a later resume
     * continues where it stopped.
     */
    class DownloadThread extends Thread {
        private SingleDownloadInfo downloadInfo;

        public DownloadThread(SingleDownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        @Override
        public void run() {
            RandomAccessFile raf = null;
            InputStream inputStream = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(downloadInfo.getUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10 * 1000);
                connection.setRequestMethod("GET");
                // Without the temp file, earlier progress is worthless, so the chunk restarts from
                // its first byte.
                if (!DownloadFileUtil.isFileExist(loadInfo.getTempPath())) {
                    downloadInfo.setCompleteSize(0);
                }
                // Example: start 333 with 100 bytes done requests bytes=433-665.
                connection.setRequestProperty("Range", "bytes="
                        + (downloadInfo.getStartPosition() + downloadInfo.getCompleteSize()) + "-"
                        + downloadInfo.getEndPosition());
                raf = new RandomAccessFile(loadInfo.getTempPath(), "rwd");
                // 每條線程開始下載的位置
                raf.seek(downloadInfo.getStartPosition() + downloadInfo.getCompleteSize());
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[100 * 1024];
                int len = -1;
                while ((len = inputStream.read(buffer)) != -1) {
                    // Checked before each write: pause, cancel, finish, failure or a delete() that
                    // reset isInit ends the thread, and finally saves the progress.
                    if (loadInfo.getStatus() >= 3 || !isInit) {
                        return;
                    }
                    // 寫入文件
                    raf.write(buffer, 0, len);
                    downloadInfo.setCompleteSize(downloadInfo.getCompleteSize() + len);
                    downloadInfo.setDownloadStatus(2);
                    // The chunk is done once completeSize reaches its length, e.g. 333 bytes for
                    // 333–665.
                    if (downloadInfo.getCompleteSize() >= (downloadInfo.getEndPosition() - downloadInfo.getStartPosition() + 1)) {
                        downloadInfo.setDownloadStatus(5);
                    }
                    // Saved after every buffer so a restart seeks to the last written offset.
                    singleDownloadSQLHelper.updateInfo(downloadInfo);
                    if (loadInfo.getStatus() == 2) {
                        notifyChanged();
                    }
                    // A short pause between buffers throttles the loop and the per-buffer database
                    // writes.
                    Thread.sleep(10);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any error clears all records and the temp file; the status check posts code 4
                // only once when several threads fail.
                delete();
                if (loadInfo.getStatus() != 6) {
                    loadInfo.setStatus(6);
                    mHandler.sendEmptyMessage(4);
                }
            } finally {
                // Progress is saved whatever ended the loop, before the streams are closed.
                singleDownloadSQLHelper.updateInfo(downloadInfo);
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception ec) {
                    ec.printStackTrace();
                }
            }
        }
    }
}
