/* Stand-in for the host app's CommonUtil: chat-message formatting, network and permission checks, click throttling. */
package com.jd.dh.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.jd.dh.common.AppParam;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class CommonUtil {
    private static long lastClick;
    private static Object lastClickApp;

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String formatAvatarUrl(String avatar) {
        return JfsImgUtil.getHttpUrl(avatar);
    }

    /** The text a system/tip row shows. */
    public static String formatTipMsg(TbChatMessages msg) {
        return !TextUtils.isEmpty(msg.tipMsg) ? msg.tipMsg : msg.content;
    }

    public static void formatTxt(TbChatMessages msg) {
        msg.smileyMsg = new SpannableString(msg.content == null ? "" : msg.content);
    }

    /** Extra bubble width in px for a voice message: up to 30% of the screen, growing with the duration up to maxSec. */
    public static float getVoiceLayoutWith(int screenWidth, long duration, float maxSec) {
        float d = Math.max(0, Math.min(duration, maxSec));
        return screenWidth * 0.3f * d / maxSec;
    }

    /** Whether the type is a message bubble from a member (not a tip, time, round or revoke row). */
    public static boolean isChatViewMsg(int msgType) {
        switch (msgType) {
            case 0: case 11: case 12: case 26: case 44: case 45:
                return false;
            default:
                return true;
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppParam.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Decodes an image message's local thumbnail (or file) into imgBit with its display size. */
    public static void preloadImage(TbChatMessages msg) {
        String path = FileUtils.isFileExist(msg.thumbnailPath) ? msg.thumbnailPath
                : FileUtils.isFileExist(msg.localPath) ? msg.localPath : null;
        if (path == null) {
            return;
        }
        int max = Math.max(BitmapUtils.mScreenWidth * 2 / 5, 1);
        Bitmap bitmap = BitmapUtils.getRawBitmap(path, max, max);
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(1f, (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        msg.imgBit = bitmap;
        msg.showWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        msg.showHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
    }

    /** Converts pulled IM messages to rows, stores each and returns them in order. */
    public static List<TbChatMessages> saveAndCovertToChatMessage(List<?> msgs) {
        String myPin = MyInfo.mMy != null ? MyInfo.mMy.pin : UserUtils.getWJLoginHelper().getPin();
        List<TbChatMessages> rows = new ArrayList<>();
        for (Object o : msgs) {
            if (o instanceof BaseMessage) {
                TbChatMessages row = TbChatMessages.convertToTbChatMsg(myPin, (BaseMessage) o);
                if (row != null) {
                    DbHelper.saveChatMessage(row);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * True when called again within a second of the last accepted click of the running app (each test runs a new
     * app, whose clock starts again).
     */
    public static synchronized boolean isSlowFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickApp == AppParam.application && lastClick != 0 && now - lastClick < 1000) {
            return true;
        }
        lastClick = now;
        lastClickApp = AppParam.application;
        return false;
    }
}
