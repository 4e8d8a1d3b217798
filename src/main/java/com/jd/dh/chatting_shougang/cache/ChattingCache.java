/*
 * Access-ordered map from string keys to long values that holds at most 128 entries and drops the
 * least recently accessed entry once a put pushes it past that.
 */
package com.jd.dh.chatting_shougang.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Chatting缓存
 */

public class ChattingCache extends LinkedHashMap<String, Long> {

    private static final int MAX_SIZE = 128;

    public ChattingCache() {
        super(MAX_SIZE, 0.75f, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
        return size() > MAX_SIZE;
    }
}
