/*
 * Adapts IProgressRequestListener for UI code. Each upload progress event is wrapped in a
 * ProgressModel and posted to a main-looper Handler, which calls onUIResponseProgress on the main
 * thread whatever thread reported it. Completion, failure and cancellation all remove the msgId
 * entry from UpLoadManager.
 */
package com.jd.dh.chatting_shougang.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * UI层回调
 */
public abstract class UIProgressRequestListener implements IProgressRequestListener {
    private static final int RESPONSE_UPDATE = 0X02;

    @Override
    public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
        Message message = Message.obtain();
        message.obj = new ProgressModel(bytesWritten, contentLength, done);
        message.what = RESPONSE_UPDATE;
        mHandler.sendMessage(message);
    }

    @Override
    public void onCancled(String msgId) {
        UpLoadManager.getInstance().remove(msgId);
    }

    @Override
    public void onFailure(String msgId) {
        UpLoadManager.getInstance().remove(msgId);
    }

    @Override
    public void onCompleted(String msgId, String filepath, String path) {
        UpLoadManager.getInstance().remove(msgId);
    }

    /**
     * Bound to the main looper when the listener is created, so the object can be built on any
     * thread.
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

}
