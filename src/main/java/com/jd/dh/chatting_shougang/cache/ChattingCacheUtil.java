/*
 * Stores one timestamp per sid as a JSON-serialized ChattingCache inside a shared-preferences
 * file, and reports whether a sid was recorded within the last 24 hours. A lazily created
 * singleton owns the store. Both public methods go through getCache, which creates the store on
 * first use and re-reads and parses the whole map on every call; updateCache then writes the whole
 * map back.
 */
package com.jd.dh.chatting_shougang.cache;

import android.content.Context;
import android.text.TextUtils;

import jd.cdyjy.jimcore.core.utils.JsonUtils;

/**
 * 聊天缓存
 */
public class ChattingCacheUtil {

    private static final String CACHE_FILE_NAME = "chatting_timestamps";
    private static final String CACHE_KEY = "timestamps";

    private JDLocalCache jdLocalCache;

    private static volatile ChattingCacheUtil instance;

    private ChattingCacheUtil() {
    }

    public static ChattingCacheUtil getInstance() {
        if (instance == null) {
            synchronized (ChattingCacheUtil.class) {
                if (instance == null) {
                    instance = new ChattingCacheUtil();
                }
            }
        }
        return instance;
    }

    private ChattingCache getCache(Context context) {
        if (jdLocalCache == null) {
            jdLocalCache = new JDLocalCache(context, CACHE_FILE_NAME);
        }
        // An empty string is the default, so a missing key and an empty stored value both lead to
        // a null return.
        String cache = jdLocalCache.getString(CACHE_KEY, "");
        if (TextUtils.isEmpty(cache)) {
            return null;
        }
        return JsonUtils.getInstance().fromJson(cache, ChattingCache.class);
    }

    /**
     * 是否能打开rx
     */
    public boolean canOpenRx(Context context, String sid) {
        ChattingCache cache = getCache(context);
        if (cache == null) {
            return false;
        }
        if (!cache.containsKey(sid)) {
            return false;
        }
        long timeStamp = cache.get(sid);
        // Fresh only if less than 86,400,000 ms have passed: stored 1,000 with now 86,401,000
        // gives exactly 86,400,000, so the result is false.
        if (!(System.currentTimeMillis() - timeStamp < 24 * 60 * 60 * 1000L)) {
            return false;
        }

        return true;
    }

    /**
     * 更新缓存
     */
    public void updateCache(Context context, String sid, long currentTimeMillis) {
        ChattingCache cache = getCache(context);
        if (cache == null) {
            cache = new ChattingCache();
        }
        cache.put(sid, currentTimeMillis);
        // Relies on getCache having already created jdLocalCache above; the write is asynchronous
        // because JDLocalCache uses apply.
        jdLocalCache.putString(CACHE_KEY, JsonUtils.getInstance().toJson(cache));
    }


}
