package com.bralerix.plugin.kika.download;

/**
 * One range of a download, from startPosition to endPosition inclusive, of which compeleteSize
 * bytes are written. Status values are those of {@link DownloadInfo}.
 */
public class SingleDownloadInfo {
    private int threadId;
    private int startPosition;
    private int endPosition;
    private int compeleteSize;
    private String url;
    private int downloadStatus;
    private String tempPath;

    public SingleDownloadInfo(int threadId, int startPosition, int endPosition, int compeleteSize,
                              String url, int downloadStatus, String tempPath) {
        this.threadId = threadId;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.compeleteSize = compeleteSize;
        this.url = url;
        this.downloadStatus = downloadStatus;
        this.tempPath = tempPath;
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

    public int getCompleleteSize() {
        return compeleteSize;
    }

    public void setCompleleteSize(int compeleteSize) {
        this.compeleteSize = compeleteSize;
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

    public String getTempPath() {
        return tempPath;
    }
}
