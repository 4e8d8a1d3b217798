/*
 * Process-wide registry of in-progress uploads keyed by message id. UpLoadUtils adds the OkHttp
 * call and its listener, and UIProgressRequestListener removes the entry when the upload ends.
 */
package com.jd.dh.chatting_shougang.upload;

import java.util.HashMap;

/**
 * 上传管理mgr
 */

public class UpLoadManager {
    private HashMap<String, EntityUpLoad> mUploadMgr = new HashMap<>();
    private static volatile UpLoadManager mInstance = null;

    private UpLoadManager() {

    }

    /**
     * Double-checked locking on a volatile field, so only one instance is created.
     */
    public static UpLoadManager getInstance() {
        if (mInstance == null) {
            synchronized (UpLoadManager.class) {
                if (mInstance == null) {
                    mInstance = new UpLoadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Putting an existing key replaces the earlier entry.
     */
    public void put(String key, EntityUpLoad upload) {
        mUploadMgr.put(key, upload);
    }

    public EntityUpLoad get(String key) {
        return mUploadMgr.get(key);
    }

    public void remove(String key) {
        mUploadMgr.remove(key);
    }
}
