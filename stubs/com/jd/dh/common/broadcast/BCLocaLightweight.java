/* Stand-in for the host app's lightweight broadcasts: each notice goes out as an app broadcast with its data as extras. */
package com.jd.dh.common.broadcast;

import android.content.Context;
import android.content.Intent;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

public class BCLocaLightweight {
    public static final String ACTION_IMAGE_UPLOAD_ERR = "com.jd.dh.common.action.IMAGE_UPLOAD_ERR";
    public static final String ACTION_IMAGE_UPLOAD_COMPLETE = "com.jd.dh.common.action.IMAGE_UPLOAD_COMPLETE";
    public static final String ACTION_PHOTO_SHARE = "com.jd.dh.common.action.PHOTO_SHARE";
    public static final String ACTION_SET_EARPLUG_MODE = "com.jd.dh.common.action.SET_EARPLUG_MODE";

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    public static void notifyImageUpLoadErr(Context context, String msgId, String err) {
        send(context, new Intent(ACTION_IMAGE_UPLOAD_ERR).putExtra("msgId", msgId).putExtra("err", err));
    }

    public static void notifyImageUpLoadComplete(Context context, String msgId, String localPath, String url) {
        send(context, new Intent(ACTION_IMAGE_UPLOAD_COMPLETE).putExtra("msgId", msgId)
                .putExtra("localPath", localPath).putExtra("url", url));
    }

    public static void notifyPhotoShare(Context context, TbChatMessages msg) {
        send(context, new Intent(ACTION_PHOTO_SHARE).putExtra("message", msg));
    }

    public static void notifySetEarplugMode(Context context) {
        send(context, new Intent(ACTION_SET_EARPLUG_MODE));
    }
}
