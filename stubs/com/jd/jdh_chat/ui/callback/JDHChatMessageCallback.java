/*
 * Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): what the page adds to the message list. The page maps
 * messages to its own types and holders; the video holders resolve video keys through it. A video key is the
 * file's path under HostSettings.fileUrl; the URLs built from it do not expire.
 */
package com.jd.jdh_chat.ui.callback;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jd.dh.host.HostSettings;
import com.jd.dh.uichat_list.adapter.holder.JDHBaseChatMessageViewHolder;
import com.jd.jdh_chat.ui.controller.JDHChatMessageController;
import com.jd.jdh_chat.ui.entry.JDHChatMessage;
import com.jd.jdh_chat.ui.entry.JDHVideoUrlEntry;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class JDHChatMessageCallback {
    private final Map<String, String> videoUrls = new ConcurrentHashMap<>();
    private final Map<String, String> imageUrls = new ConcurrentHashMap<>();
    private final Map<String, String> firstImages = new ConcurrentHashMap<>();

    /** May rewrite message.messageType (and the sender, which decides the side) for the page's own cards. */
    public void formatMessageType(JDHChatMessage message) {
    }

    /** The holder for a type the page draws itself, or null for the SDK's own bubble. */
    public JDHBaseChatMessageViewHolder getMessageViewHolder(LayoutInflater inflater, ViewGroup parent, int messageType,
            JDHChatMessageController controller) {
        return null;
    }

    public boolean isVideoRrlByKeyValidLongTime() {
        return true;
    }

    /** first: whether the key could be resolved. */
    public Pair<Boolean, JDHVideoUrlEntry> getVideoRrlByKey(String key) {
        String base = HostSettings.fileUrl;
        if (key == null || key.isEmpty() || base == null) {
            return new Pair<>(false, null);
        }
        String url = key.startsWith("http") ? key : (base.endsWith("/") ? base : base + "/") + key;
        return new Pair<>(true, new JDHVideoUrlEntry(url, firstImages.get(key)));
    }

    public String innerGetUrlByKey(String key, boolean isVideo) {
        return key == null ? null : (isVideo ? videoUrls : imageUrls).get(key);
    }

    public void innerSetUrlByKey(String key, String url, boolean isVideo) {
        if (key != null && url != null) {
            (isVideo ? videoUrls : imageUrls).put(key, url);
        }
    }

    public String getFirstImageFromKeyByCache(String key) {
        return key == null ? null : firstImages.get(key);
    }

    public void setKeyForFirstImg(String key, String imageUrl) {
        if (key != null && imageUrl != null) {
            firstImages.put(key, imageUrl);
        }
    }

    /** Seconds as "mm:ss". */
    public String formatVideoDuration(long seconds) {
        long s = Math.max(0, seconds);
        return String.format(Locale.ROOT, "%02d:%02d", s / 60, s % 60);
    }
}
