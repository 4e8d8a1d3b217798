// Stand-in for the host's JD cloud storage (JSS) SDK: upload progress of a StorageObject.
package com.jd.jss.sdk.service;

public interface OnFileUploadListener {

    /** The upload was cancelled through StorageObject.setCancelFileUploadFlag. */
    void onStop();

    void onProgress(long uploadByte);
}
