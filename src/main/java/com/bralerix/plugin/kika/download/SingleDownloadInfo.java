package com.bralerix.plugin.kika.download;

/**
 * One range of a download, from startPosition to endPosition inclusive, of which completeSize
 * bytes are written. Status values are those of {@link DownloadInfo}. The file the range is
 * written to is the download's, which its DownloadInfo keeps, so tempPath is not kept here.
 */
public class SingleDownloadInfo {
    private int threadId;
    private int startPosition;
    private int endPosition;
    private int completeSize;
    private String url;
    private int downloadStatus;

    public SingleDownloadInfo(int threadId, int startPosition, int endPosition, int completeSize,
                              String url, int downloadStatus, String tempPath) {
        this.threadId = threadId;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.completeSize = completeSize;
        this.url = url;
        this.downloadStatus = downloadStatus;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public int getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(int completeSize) {
        this.completeSize = completeSize;
    }

    public String getUrl() {
        return url;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
