/*
 * The download-side counterpart of the request listener. Each progress event is posted to a
 * main-looper Handler for onUIResponseProgress, and onThreadResponseProgress is also called
 * directly on the reporting thread. The terminal callbacks remove the entry from DownLoadManager:
 * cancel removes it by file path, while failure and completion remove it by URL.
 */
package com.jd.dh.chatting_shougang.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 下载监听事件 UI层
 */
public abstract class UIProgressResponseListener implements IProgressResponseListener {
    private static final int REQUEST_UPDATE = 0X01;

    @Override
    public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
        Message message = Message.obtain();
        ProgressModel progressModel = new ProgressModel(bytesRead, contentLength, done);
        message.obj = progressModel;
        message.what = REQUEST_UPDATE;
        mHandler.sendMessage(message);
        // Runs right away on the calling thread, usually before the posted UI message is handled.
        onThreadResponseProgress(progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone());
    }

    @Override
    public void onCancle(String filepath) {
        DownLoadManager.getInstance().removeDownLoad(filepath);
    }

    @Override
    public void onFailure(String url, String filepath) {
        DownLoadManager.getInstance().removeDownLoad(url);

    }

    @Override
    public void onComplete(String url, String filepath) {
        DownLoadManager.getInstance().removeDownLoad(url);
    }

    /**
     * Unpacks the ProgressModel posted by onResponseProgress and passes its values to
     * onUIResponseProgress on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressModel progressModel = (ProgressModel) msg.obj;
            onUIResponseProgress(progressModel.getCurrentBytes(),
                    progressModel.getContentLength(),
                    progressModel.isDone());
        }
    };

    public abstract void onUIResponseProgress(long bytesWritten, long contentLength, boolean done);
    public abstract void onThreadResponseProgress(long bytesWritten, long contentLength, boolean done);

}
