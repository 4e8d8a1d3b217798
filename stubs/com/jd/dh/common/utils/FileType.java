/* Stand-in for the host app's FileType: file kind and MIME type from a file name's extension. */
package com.jd.dh.common.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class FileType {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    public static int getTypeInt(String name) {
        String mime = getMimeType(name);
        if (mime == null) {
            return TYPE_UNKNOWN;
        }
        if (mime.startsWith("image/")) {
            return TYPE_IMAGE;
        }
        if (mime.startsWith("audio/")) {
            return TYPE_AUDIO;
        }
        return mime.startsWith("video/") ? TYPE_VIDEO : TYPE_UNKNOWN;
    }

    public static boolean isImage(int type) {
        return type == TYPE_IMAGE;
    }

    public static String getMimeType(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return null;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) {
            switch (ext) {
                case "jpg": case "jpeg": return "image/jpeg";
                case "png": return "image/png";
                case "gif": return "image/gif";
                case "webp": return "image/webp";
                case "bmp": return "image/bmp";
                case "amr": return "audio/amr";
                case "spx": return "audio/ogg";
                case "mp4": return "video/mp4";
                default: return null;
            }
        }
        return mime;
    }
}
