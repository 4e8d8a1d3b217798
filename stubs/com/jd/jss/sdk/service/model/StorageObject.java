// Stand-in for the host's JD cloud storage (JSS) SDK: one object to upload (a local file).
package com.jd.jss.sdk.service.model;

import com.jd.jss.sdk.service.OnFileUploadListener;

import java.io.File;
import java.util.UUID;

public class StorageObject {
    private File file;
    private String name;
    private String bucketName;
    private volatile boolean cancel;
    private OnFileUploadListener listener;

    /** Attaches the file and names the object after a random id with the file's extension. */
    public void AttachFileObject(File file) {
        this.file = file;
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        this.name = UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? fileName.substring(dot) : "");
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public long getContentLength() {
        return file == null ? 0 : file.length();
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setCancelFileUploadFlag(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancelFileUpload() {
        return cancel;
    }

    public void setOnFileUploadListener(OnFileUploadListener listener) {
        this.listener = listener;
    }

    public OnFileUploadListener getOnFileUploadListener() {
        return listener;
    }
}
