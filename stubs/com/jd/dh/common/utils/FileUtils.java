/* Stand-in for the host app's FileUtils: the app's storage folders and small file helpers. */
package com.jd.dh.common.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.jd.dh.common.AppParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /** The app's folder name under shared storage. */
    public static final String DIR_BASE = "jdh_doctor";

    private static File appDir(String type) {
        File dir = AppParam.application.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(AppParam.application.getFilesDir(), type == null ? "" : type);
        }
        dir.mkdirs();
        return dir;
    }

    public static File makeFileExist(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            file.createNewFile();
        } catch (IOException ignored) {
        }
        return file;
    }

    /** A new file path in the audio cache with the given extension (".spx"). */
    public static String creatAudioCachePath(String ext) {
        File dir = new File(AppParam.application.getCacheDir(), "audio");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + (ext == null ? "" : ext)).getAbsolutePath();
    }

    /** The extension without the dot ("spx"), or "" when there is none. */
    public static String getExpandedName(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The extension with its dot (".png") of the url's path, or null. */
    public static String getExpandedNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int q = url.indexOf('?');
        String path = q < 0 ? url : url.substring(0, q);
        String ext = getExpandedName(path.substring(path.lastIndexOf('/') + 1));
        return ext.isEmpty() ? null : "." + ext;
    }

    /** The file's name without folder and extension. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isDirThumbnail(String path) {
        return path != null && path.toLowerCase().contains("/.thumbnails/");
    }

    public static long getFileModifyTime(String path) {
        return path == null ? 0 : new File(path).lastModified();
    }

    public static String getImageSaveDir() {
        return appDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    public static File getCameraDir() {
        return appDir(Environment.DIRECTORY_DCIM);
    }

    public static File getFileCacheDir() {
        File dir = new File(AppParam.application.getCacheDir(), "file");
        dir.mkdirs();
        return dir;
    }

    public static boolean copyFile(String from, String to) {
        if (!isFileExist(from)) {
            return false;
        }
        makeFileExist(to);
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
