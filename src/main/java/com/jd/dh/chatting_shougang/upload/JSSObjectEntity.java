/*
 * Carries one upload through JSSUploadFileUtils: filePath is the input, fileType picks the format
 * of the link, and jssOutLink is filled in after a successful upload.
 */
package com.jd.dh.chatting_shougang.upload;

import java.io.Serializable;

public class JSSObjectEntity implements Serializable {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_FILE = 2;
    public static final int TYPE_AUDIO = 3;

    private static final long serialVersionUID = 1L;

    public String filePath;

    public int fileType;

    public String jssOutLink;

    public JSSObjectEntity(String filePath, int fileType) {
        this.filePath = filePath;
        this.fileType = fileType;
    }
}
