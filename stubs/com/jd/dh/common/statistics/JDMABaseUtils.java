/* Stand-in for the host app's analytics (JDMA): each event is written to the log under tag "JDMA". */
package com.jd.dh.common.statistics;

import android.util.Log;

import org.json.JSONObject;

public class JDMABaseUtils {
    private static final String TAG = "JDMA";

    public static void sendChatClickEvent(String eventId) {
        Log.i(TAG, "click " + eventId);
    }

    public static void sendPvData(String pageId) {
        Log.i(TAG, "pv " + pageId);
    }

    public static void sendChatPrescriptionClickEvent(String eventId, JSONObject params) {
        Log.i(TAG, "click " + eventId + " " + params);
    }
}
