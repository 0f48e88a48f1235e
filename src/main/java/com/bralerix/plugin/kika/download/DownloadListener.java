package com.bralerix.plugin.kika.download;

/**
 * Callbacks of a {@link Downloader}, always called on the main thread.
 */
public interface DownloadListener {
    void prepared(DownloadInfo info);

    void waited(DownloadInfo info);

    void processing(DownloadInfo info);

    void paused(Downloader downloader, DownloadInfo info);

    void success(Downloader downloader, DownloadInfo info);

    void canceled(Downloader downloader, DownloadInfo info);

    void failed(Downloader downloader, DownloadInfo info, int errorId);
}
