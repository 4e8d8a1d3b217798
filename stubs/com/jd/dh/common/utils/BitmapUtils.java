/* Stand-in for the host app's BitmapUtils: screen size (set by the host at start), bitmap decoding and thumbnails. */
package com.jd.dh.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jd.dh.common.AppParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static int mScreenWidth;
    public static int mScreenHeight;

    private static final int THUMB_SIZE = 200;

    public static Bitmap getOriginalBitmap(String path) {
        return path == null || !new File(path).exists() ? null : BitmapFactory.decodeFile(path);
    }

    /** Decodes the file scaled down (by powers of two) to about width x height. */
    public static Bitmap getRawBitmap(String path, int width, int height) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (width > 0 && height > 0 && o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }

    /** Writes a small JPEG copy of the image to the cache and returns its path (null when it cannot be read). */
    public static String saveThumbalnailToLocal(String path) {
        Bitmap bitmap = getRawBitmap(path, THUMB_SIZE, THUMB_SIZE);
        if (bitmap == null) {
            return null;
        }
        File dir = new File(AppParam.application.getCacheDir(), "thumbnail");
        dir.mkdirs();
        File out = new File(dir, "thumb_" + System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
