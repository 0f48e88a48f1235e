package com.zalrara.batterymodule.utils;

import android.content.Context;
import android.os.Environment;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The file on external storage that every app with this module shares, so only one of them shows
 * the charging screen. It holds {"isOpen":n,"pkgName":"…"}: isOpen 0 means pkgName owns the
 * screen, 1 means it released it.
 */
public class FileUtils {
    private static final String DIR_NAME = ".charging_screen";
    private static final String FILE_NAME = "owner.json";

    public static String getFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + DIR_NAME + File.separator + FILE_NAME;
    }

    public static boolean fileExists(String path) {
        return new File(path).isFile();
    }

    /**
     * Returns the whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readStringFromFile(Context context, String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the file and its folder; true when the file exists afterwards.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.isFile();
    }

    /**
     * Writes this package as the file's pkgName with the given isOpen value, replacing what was
     * there.
     */
    public static synchronized void writeCurrentPkg(Context context, int isOpen) {
        String path = getFilePath();
        if (!fileExists(path) && !createFile(path)) {
            return;
        }
        FileOutputStream out = null;
        try {
            JSONObject json = new JSONObject();
            json.put("isOpen", isOpen);
            json.put("pkgName", context.getPackageName());
            out = new FileOutputStream(path, false);
            out.write(json.toString().getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
