package com.bralerix.plugin.kika.sticker;

import android.text.TextUtils;

import com.bralerix.plugin.kika.download.DownloadInfo;
import com.bralerix.plugin.kika.download.DownloadListener;
import com.bralerix.plugin.kika.download.Downloader;
import com.bralerix.plugin.kika.download.utils.Logger;
import com.bralerix.plugin.kika.model.app.Sticker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Puts a finished sticker download in place: a channel 1 zip is unpacked into the sticker's
 * localPath; the images of channels 2 to 4 are moved there from the download folder. The sticker
 * held as the download object is then marked downloaded and saved with StickerManager.
 */
public class StickerDownloadListener implements DownloadListener {

    /**
     * Every instance does the same work, so putListener keeps one per download.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof StickerDownloadListener;
    }

    @Override
    public int hashCode() {
        return StickerDownloadListener.class.hashCode();
    }

    @Override
    public void prepared(DownloadInfo info) {
    }

    @Override
    public void waited(DownloadInfo info) {
    }

    @Override
    public void processing(DownloadInfo info) {
    }

    @Override
    public void paused(Downloader downloader, DownloadInfo info) {
    }

    @Override
    public void success(Downloader downloader, DownloadInfo info) {
        Sticker sticker = (Sticker) info.getDownloadObj();
        // A sticker already marked downloaded has been put in place before.
        if (sticker == null || sticker.hasDownload || TextUtils.isEmpty(sticker.localPath)) {
            return;
        }
        File target = new File(sticker.localPath);
        File source = new File(info.getSavePath());
        boolean done;
        try {
            if (sticker.channelType == 1) {
                done = unzip(source, target);
                if (done) {
                    source.delete();
                }
            } else {
                done = moveFiles(source, target);
            }
        } catch (IOException e) {
            e.printStackTrace();
            done = false;
        }
        Logger.e("sticker " + sticker.name + " stored : " + done);
        if (done) {
            sticker.hasDownload = true;
            StickerManager.getInstance().saveLocalStickerToSharedPreferences(sticker);
        }
    }

    @Override
    public void canceled(Downloader downloader, DownloadInfo info) {
    }

    @Override
    public void failed(Downloader downloader, DownloadInfo info, int errorId) {
    }

    /**
     * True when at least one file was unpacked.
     */
    private static boolean unzip(File zip, File dir) throws IOException {
        int count = 0;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8 * 1024];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                }
                count++;
            }
        } finally {
            zis.close();
        }
        return count > 0;
    }

    /**
     * Moves the finished (not .temp) files of the download folder into dir; true when one was moved.
     */
    private static boolean moveFiles(File source, File dir) {
        File[] files = source.listFiles();
        if (files == null) {
            return false;
        }
        dir.mkdirs();
        int count = 0;
        for (File file : files) {
            if (file.isFile() && !file.getName().endsWith(".temp")
                    && file.renameTo(new File(dir, file.getName()))) {
                count++;
            }
        }
        return count > 0;
    }
}
