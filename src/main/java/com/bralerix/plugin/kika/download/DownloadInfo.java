/*
 * Holds the progress and paths of one download, starting from a url, a final path and a count of
 * bytes already done. The temporary path is always derived from the save path, and the percent is
 * computed in long arithmetic.
 */
package com.bralerix.plugin.kika.download;

import java.util.List;

/**
 * State of one download. Status: 0 prepared, 1 waiting, 2 downloading, 3 paused, 4 canceled,
 * 5 finished, 6 failed. The body is written to tempPath and renamed to savePath at the end.
 */
public class DownloadInfo {
    private int id;
    private int fileSize;
    private String urlStr;
    private String savePath;
    private String tempPath;
    private int complete;
    private int lastComplete;
    /**
     * The only volatile field, so a status written on one thread is seen at once by other threads
     * reading it.
     */
    private volatile int status;
    private List<String> downloadUrls;
    private Object downloadObj;
    private int type;

    /**
     * complete is the byte count already done, so a resumed download starts mid-file; lastComplete
     * and type start at 0, and status starts at 0, prepared.
     */
    public DownloadInfo(int id, int fileSize, String urlStr, String savePath, int complete) {
        this.id = id;
        this.fileSize = fileSize;
        this.urlStr = urlStr;
        this.savePath = savePath;
        // Derived and never set separately: a save path "a/b.zip" gives "a/b.zip.temp".
        this.tempPath = savePath + ".temp";
        this.complete = complete;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getUrlStr() {
        return urlStr;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public int getLastComplete() {
        return lastComplete;
    }

    public void setLastComplete(int lastComplete) {
        this.lastComplete = lastComplete;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> getDownloadUrls() {
        return downloadUrls;
    }

    public void setDownloadUrls(List<String> downloadUrls) {
        this.downloadUrls = downloadUrls;
    }

    public Object getDownloadObj() {
        return downloadObj;
    }

    public void setDownloadObj(Object downloadObj) {
        this.downloadObj = downloadObj;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Whole percent of complete in fileSize, 0 while the size is unknown.
     */
    public int getPercent() {
        // A zero or negative size counts as unknown, which also keeps the division below from
        // dividing by zero.
        if (fileSize <= 0) {
            return 0;
        }
        // complete is widened to long before the multiplication so large sizes cannot overflow;
        // for example, 1,500 of 4,000 bytes gives 150000 / 4000 = 37, because integer division
        // rounds down.
        return (int) (complete * 100L / fileSize);
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "id=" + id +
                ", urlStr='" + urlStr + '\'' +
                ", savePath='" + savePath + '\'' +
                ", fileSize=" + fileSize +
                ", complete=" + complete +
                ", status=" + status +
                ", type=" + type +
                '}';
    }
}
