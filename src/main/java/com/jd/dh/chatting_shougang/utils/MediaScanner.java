/*
 * Asks the system media scanner to index one file so gallery apps list it. The scanner holds the
 * application context, so it keeps no activity alive, and it passes no completion callback.
 */
package com.jd.dh.chatting_shougang.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Makes a saved file visible in the device's gallery. */
public class MediaScanner {
    private final Context mContext;

    public MediaScanner(Context context) {
        mContext = context.getApplicationContext();
    }

    public void scanFile(String path, String mimeType) {
        MediaScannerConnection.scanFile(mContext, new String[]{path}, new String[]{mimeType}, null);
    }
}
