package com.jd.dh.chatting_shougang.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/** Decodes pictures scaled down for upload (kept in a memory cache) and saves them compressed. */
public class ImageMgr {
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;
    private static volatile ImageMgr sInstance;

    private final ImageMemCache mCache = new ImageMemCache();

    public static ImageMgr getInstance() {
        if (sInstance == null) {
            synchronized (ImageMgr.class) {
                if (sInstance == null) {
                    sInstance = new ImageMgr();
                }
            }
        }
        return sInstance;
    }

    /** The picture at path with its longer side at most MAX_SIDE, or null if it cannot be read. */
    public Bitmap getBitmapFromCache(String path) {
        Bitmap bitmap = (Bitmap) mCache.get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            mCache.put(path, bitmap);
        }
        return bitmap;
    }

    /** Writes bitmap to path: PNG for a .png path, JPEG otherwise. */
    public void save(String path, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("no picture to save to " + path);
        }
        boolean png = path.toLowerCase().endsWith(".png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("cannot write " + path);
            }
        }
    }
}
