/*
 * Plain holder for an image upload result: a success flag, a code and a message, plus nested keys,
 * widths, heights and URLs for the compressed and original image.
 */
package com.jd.dh.chatting_shougang.bean;

public class JDHImageUploadResponse {
    public boolean success;
    public String code;
    public String msg;
    public JDHImageUploadData data;

    public static class JDHImageUploadData {
        public String compressImgKey;
        public String originalImgKey;
        public int compressImgHeight;
        public int originalImgHeight;
        public int compressImgWidth;
        public int originalImgWidth;
        public String originalImgUrl;
        public String compressImgUrl;
    }
}
