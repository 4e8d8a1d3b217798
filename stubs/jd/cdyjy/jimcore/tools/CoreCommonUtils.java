/* Stand-in for the host app's IM core (jimcore): message classification and URL helpers. */
package jd.cdyjy.jimcore.tools;

import android.text.TextUtils;

import com.jd.dh.host.HostSettings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Pattern;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;

public class CoreCommonUtils {
    private static final Pattern PICTURE_LINK = Pattern.compile("https?://\\S+\\.(jpg|jpeg|png|gif|webp)", Pattern.CASE_INSENSITIVE);

    public static boolean isRightMsg(TbChatMessages msg) {
        return msg != null && MyInfo.mMy != null && TextUtils.equals(MyInfo.mMy.pin, msg.from2);
    }

    /** A message rather than a list item of the page's own (time header). */
    public static boolean isRealMsg(TbChatMessages msg) {
        return msg != null && msg.mode != MessageFactory.MODE_TIME && msg.msgType != 12;
    }

    public static boolean isChatMsg(TbChatMessages msg) {
        return isTextChatMsg(msg) || isImgMsg(msg) || isVoiceMsg(msg);
    }

    public static boolean isTextChatMsg(TbChatMessages msg) {
        return msg != null && "text".equals(msg.type);
    }

    public static boolean isImgMsg(TbChatMessages msg) {
        return msg != null && "image".equals(msg.type);
    }

    public static boolean isVoiceMsg(TbChatMessages msg) {
        return msg != null && "voice".equals(msg.type);
    }

    public static boolean isGifImg(String url) {
        if (url == null) return false;
        int q = url.indexOf('?');
        return (q >= 0 ? url.substring(0, q) : url).toLowerCase(Locale.ROOT).endsWith(".gif");
    }

    public static boolean isIncludePictureLinkLable(String content) {
        return content != null && PICTURE_LINK.matcher(content).find();
    }

    /** A full URL for an image path; relative paths belong to the file server. */
    public static String formatImgUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) return url;
        String base = HostSettings.fileUrl == null ? "" : HostSettings.fileUrl;
        return base.endsWith("/") && url.startsWith("/") ? base + url.substring(1)
                : base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
    }

    public static String formatHealthImgUrl(String url) {
        return TextUtils.isEmpty(url) ? url : formatImgUrl(url);
    }

    public static void formatDownloadThumbnailUrl(TbChatMessages msg) {
        if (TextUtils.isEmpty(msg.thumbnailUrl) || TextUtils.equals(msg.thumbnailUrl, msg.url)) {
            msg.thumbnailUrl = formatImgUrl(msg.url);
        }
    }

    /** Fits the picture's size into 120..400 px on its longer side, keeping its shape. */
    public static void computerImageViewSize(TbChatMessages msg) {
        int w = msg.thumbnailWidth, h = msg.thumbnailHeight;
        if (w <= 0 || h <= 0) {
            msg.showWidth = msg.showHeight = 200;
            return;
        }
        float scale = Math.max(120f, Math.min(400f, Math.max(w, h))) / Math.max(w, h);
        msg.showWidth = Math.round(w * scale);
        msg.showHeight = Math.round(h * scale);
    }

    public static String formatSizeShow(long size) {
        if (size >= 1024 * 1024) return String.format(Locale.ROOT, "%.1fM", size / 1048576f);
        if (size >= 1024) return String.format(Locale.ROOT, "%.1fK", size / 1024f);
        return size + "B";
    }

    /** The key the core encrypts its saved secrets with: derived from the app's package. */
    public static String getKey() {
        String seed = App.getAppContext() != null ? App.getAppContext().getPackageName() : "jimcore";
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d)).substring(0, 16);
        } catch (Exception e) {
            return "jimcore-default!";
        }
    }
}
