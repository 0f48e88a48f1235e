/*
 * Queues and runs Downloader objects with at most runMax running at once, and resumes downloads
 * saved in the database. fetchDownloader or fetchMultiFileDownloader creates one downloader per
 * URL in downloaderPool. start places it in the priority-ordered preDownloaders queue, and
 * fetchRunning moves the head into runDownloaders. A ManagerDownloadListener on each downloader
 * trims the lists and starts the next queued download on success, failure, cancel or pause.
 * DownloadService gets start_flag 1 when a download begins running and start_flag 2 when the pool
 * becomes empty.
 */
package com.bralerix.plugin.kika.download;

import android.content.Context;
import android.content.Intent;

import com.bralerix.plugin.kika.download.utils.Logger;
import com.bralerix.plugin.kika.model.app.Sticker;
import com.bralerix.plugin.kika.sticker.StickerDownloadListener;
import com.bralerix.plugin.managers.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {
    /**
     * Created lazily by getInstance with a double-checked lock on the class.
     */
    private static DownloadManager instance;
    // Here to set the maximum number of concurrent download,default 3.
    private int runMax = 3;
    // every downloads must be preservation into the downloaderPool.
    private List<Downloader> downloaderPool;
    // preDownloaders save the downloads waiting for started.
    private LinkedList<Downloader> preDownloaders;
    // runDownloaders save the downloads falling into running status names which have been started
    List<Downloader> runDownloaders;
    /**
     * Comes from App.getContext() and is used for the SQL helpers and every DownloadService
     * intent.
     */
    private Context context;
    /**
     * Told of creation, success and failure, in list order.
     */
    List<DownloadManagerListener> managerListeners;

    /**
     * Private, so getInstance is the only way in. Both database helpers are initialized here,
     * before restartDownload can read from them.
     */
    private DownloadManager() {
        downloaderPool = new ArrayList<>();
        preDownloaders = new LinkedList<>();
        runDownloaders = new ArrayList<>();
        managerListeners = new ArrayList<>();
        context = App.getContext();
        DownloadSQLHelper.getInstance().init(context);
        SingleDownloadSQLHelper.getInstance().init(context);
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null)
                    instance = new DownloadManager();
            }
        }
        return instance;
    }

    // make the downloader in preDownloads queue sort by priorities
    private synchronized void insertPreQueue(Downloader downloader) {
        // Inserts before the first queued downloader whose priority is not higher, so the queue
        // stays in descending priority and a newcomer goes ahead of earlier ones of equal
        // priority. With priorities [8,5,2], a new 5 stops at index 1 and gives [8,5new,5,2]. A
        // null downloader is ignored.
        if (isUseful(downloader)) {
            int i = 0;
            for (Iterator<Downloader> it = preDownloaders.iterator(); it.hasNext(); ) {
                Downloader temp = it.next();
                if (downloader.getPriority() >= temp.getPriority())
                    break;
                i++;
            }
            preDownloaders.add(i, downloader);
        }
    }

    // Check whether the downloader is in the downloaderPool
    private boolean isUseful(Downloader downloader) {
        // Throws for a non-null downloader that is no longer in the pool, which is the case once
        // trimDownloaders has removed it after success, cancel or failure.
        if (downloader == null)
            return false;
        if (!downloaderPool.contains(downloader)) {
            throw new RuntimeException("This downloader was deprecated, you cannot do anything for it!!!!");
        }
        return true;
    }

    // remove download from Running ,downloaderPool and preDownloaders
    final void trimDownloaders(Downloader downloader) {
        // Removing a downloader that is in none of the lists changes nothing, so restartDownload
        // passes null just to run the empty-pool check at the end.
        if (runDownloaders.contains(downloader))
            runDownloaders.remove(downloader);
        if (downloaderPool.contains(downloader))
            downloaderPool.remove(downloader);
        if (preDownloaders.contains(downloader))
            preDownloaders.remove(downloader);
        // Fires only when the pool is fully empty; paused downloaders stay in the pool and keep it
        // from firing.
        if (downloaderPool.size()<1){
            Intent intent = new Intent(context,DownloadService.class);
            intent.putExtra("start_flag", 2);
            context.startService(intent);
        }
    }

    // When during the runMax range, it can take Fetch from preDownloaders.
    final synchronized void fetchRunning() {
        // If preDownloaders is empty, the startService is meaningless
        if (preDownloaders.size() > 0 && runDownloaders.size() < runMax) {
            // At most one download starts per call. Run slots refill one at a time because each
            // success, failure, cancel and pause calls this again. With runMax 3 and three
            // running, a newly started downloader waits until one of them ends.
            Downloader downloader = preDownloaders.removeFirst();
            runDownloaders.add(downloader);
            downloader.start();
            Intent intent = new Intent(context,DownloadService.class);
            intent.putExtra("start_flag", 1);
            context.startService(intent);
        }
    }

    /**
     * An existing downloader for the same URL is returned as is, and the path is then ignored.
     * Listeners hear downloadStart only when a new one is created, not when it begins running.
     */
    public Downloader fetchDownloader(String url, String path) {
        Downloader downloader = getDownloader(url);
        if (null == downloader) {
            downloader = new Downloader(url, path);
            downloader.putListener(new ManagerDownloadListener(this));
            downloaderPool.add(downloader);
            for (int i = 0; i < managerListeners.size(); i++) {
                managerListeners.get(i).downloadStart(downloader);
            }
        }
        return downloader;
    }

    /**
     * Works like fetchDownloader but creates a MultiFileDownloader. A downloader that already
     * holds the URL is returned as is, even a single-file one, and fileUrls is then ignored.
     */
    public Downloader fetchMultiFileDownloader(String url, String path, List<String> fileUrls) {
        Downloader downloader = getDownloader(url);
        if (null == downloader) {
            downloader = new MultiFileDownloader(url, path, fileUrls);
            downloader.putListener(new ManagerDownloadListener(this));
            downloaderPool.add(downloader);
            for (int i = 0; i < managerListeners.size(); i++) {
                managerListeners.get(i).downloadStart(downloader);
            }
        }
        return downloader;
    }

    /**
     * A linear search by URL that returns the first match in the pool; a null URL returns null.
     */
    public Downloader getDownloader(String url) {
        if (null != url) {
            for (int i = 0; i < downloaderPool.size(); i++) {
                if (url.equals(downloaderPool.get(i).getLoadInfo().getUrlStr())) {
                    return downloaderPool.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Recreates each download saved by DownloadSQLHelper with its saved object at minimum thread
     * priority. Each is started directly with downloader.start(), so these bypass the priority
     * queue and the runMax limit and are never added to runDownloaders.
     */
    public void restartDownload() {
        List<DownloadInfo> infos = DownloadSQLHelper.getInstance().getDownloadInfos();
        if (null != infos) {
            Logger.e("infos  : " + infos.size());
            for (DownloadInfo info : infos) {
                // A download saved with its file list goes on as a multi-file download.
                Downloader downloader = info.getDownloadUrls() != null
                        ? fetchMultiFileDownloader(info.getUrlStr(), info.getSavePath(), info.getDownloadUrls())
                        : fetchDownloader(info.getUrlStr(), info.getSavePath());
                downloader.getLoadInfo().setDownloadObj(info.getDownloadObj());
                // A resumed sticker is put in place as one started from the store is.
                if (info.getDownloadObj() instanceof Sticker) {
                    downloader.putListener(new StickerDownloadListener());
                }
                downloader.setPriority(Thread.MIN_PRIORITY);
                downloader.start();
            }
        }
        trimDownloaders(null);
    }

    static class ManagerDownloadListener implements DownloadListener {
        final DownloadManager manager;

        ManagerDownloadListener(DownloadManager manager) {
            this.manager = manager;
        }

        @Override
        public void prepared(DownloadInfo info) {
            Logger.e(info);
        }

        @Override
        public void waited(DownloadInfo info) {
            Logger.e(info);
        }

        @Override
        public void processing(DownloadInfo info) {
        }

        @Override
        public void success(Downloader downloader, DownloadInfo info) {
            // Listeners are told before the downloader is trimmed, so getDownloader still finds it
            // during downloadSuccess.
            for (int i = 0; i < manager.managerListeners.size(); i++) {
                manager.managerListeners.get(i).downloadSuccess(downloader);
            }
            manager.trimDownloaders(downloader);
            manager.fetchRunning();
            Logger.e(info);
        }

        @Override
        public void canceled(Downloader downloader, DownloadInfo info) {
            // A cancel trims the downloader and refills the run slots without telling
            // managerListeners.
            manager.trimDownloaders(downloader);
            manager.fetchRunning();
            Logger.e(info);
        }

        @Override
        public void failed(Downloader downloader, DownloadInfo info, int errorId) {
            for (int i = 0; i < manager.managerListeners.size(); i++) {
                manager.managerListeners.get(i).downloadFailed(downloader);
            }
            manager.trimDownloaders(downloader);
            manager.fetchRunning();
        }

        @Override
        public void paused(Downloader downloader, DownloadInfo info) {
            // A paused download leaves the running list so the next queued one can start.
            if (manager.runDownloaders.contains(downloader)) {
                manager.runDownloaders.remove(downloader);
            }
            // The paused downloader stays in downloaderPool, so a later start call can queue it
            // again, which a trimmed one could not.
            manager.fetchRunning();
            Logger.e(info);
        }
    }

    /**
     * downloadSuccess and downloadFailed fire once for each outcome reported to
     * ManagerDownloadListener. No callback fires on cancel or pause.
     */
    public interface DownloadManagerListener {
        void downloadStart(Downloader downloader);

        void downloadFailed(Downloader downloader);

        void downloadSuccess(Downloader downloader);
    }

    /**
     * The downloader must come from fetchDownloader or fetchMultiFileDownloader, or insertPreQueue
     * throws. A null argument queues nothing but still lets fetchRunning start a queued download.
     */
    public final void start(Downloader downloader) {
        insertPreQueue(downloader);
        fetchRunning();
    }

}
