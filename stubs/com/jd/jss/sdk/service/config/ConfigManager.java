// Stand-in for the host's JD cloud storage (JSS) SDK: the storage endpoint and timeout. The stand-in
// file server (com.jd.dh.host.HostSettings.fileUrl) takes the place of the configured host when set.
package com.jd.jss.sdk.service.config;

import android.content.Context;
import android.text.TextUtils;

import com.jd.dh.host.HostSettings;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile String host;
    private volatile int timeoutMs = 60000;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** mode (1 timeline, 3 standalone) only chooses where the host app read its settings. */
    public void init(Context context, int mode, String host, String timeoutMs) {
        this.host = host;
        try {
            this.timeoutMs = Integer.parseInt(timeoutMs);
        } catch (NumberFormatException ignored) {
            // keep the previous timeout
        }
    }

    /** Base URL ending in "/". */
    public String getEndpoint() {
        String base = !TextUtils.isEmpty(HostSettings.fileUrl) ? HostSettings.fileUrl : host;
        return base.endsWith("/") ? base : base + "/";
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }
}
