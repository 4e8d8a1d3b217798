/*
 * Starts asynchronous downloads. It builds a GET request, gets a client whose network interceptor
 * reports progress to the listener, enqueues the call, and records the Call and listener in
 * DownLoadManager under the message ID. Successful responses are passed to DownLoadHelper to be
 * written to disk. The listener's completion, failure and cancel callbacks run on OkHttp's
 * dispatcher threads.
 */
package com.jd.dh.chatting_shougang.upload;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载工具类
 */
public class DownLoadUtils {
    private final String TAG = DownLoadUtils.class.getSimpleName();
    private DownLoadHelper mHelper;
    private static volatile DownLoadUtils mInstance;
    /**
     * Replaced on every download with a client tied to that download's listener, so it only ever
     * holds the most recent one.
     */
    private static OkHttpClient mClient;

    private DownLoadUtils(){
        // Creating the DownLoadHelper here sets its static base client, which
        // addProgressResponseListener depends on.
        mHelper = new DownLoadHelper();
    }


    public static DownLoadUtils getInstance(){
        if(null == mInstance){
            synchronized (DownLoadUtils.class){
                if(null == mInstance){
                    mInstance = new DownLoadUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 异步下载
     *
     * @param msgId    消息ID
     * @param url      下载链接
     * @param listener 下载监听回调
     * @return 请求Call
     */
    public Call downLoad(final String msgId, final String url, final UIProgressResponseListener listener) {
        //异常URL
        if (TextUtils.isEmpty(url) || listener == null) {
            // An empty URL or a missing listener returns null and registers nothing in
            // DownLoadManager.
            return null;
        }

        Request request = (new Request.Builder()).url(url).build();
        // 创建使用拦截器的客户端
        mClient = mHelper.addProgressResponseListener(listener);
        final Call call = mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 异步请求失败，被取消时回调取消
                if(null != call && call.isCanceled()){
                    listener.onCancle(msgId);
                }else{
                    listener.onFailure(msgId, e.getMessage());
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                    // Error status codes arrive here too; their body is not the file.
                    if (!response.isSuccessful()) {
                        response.close();
                        listener.onFailure(msgId, "HTTP " + response.code());
                        return;
                    }
                    // The final request URL, after any redirects, is used to derive the saved
                    // file's name. The original url feeds only getDownLoadFileName.
                    mHelper.saveDownLoadFile(msgId,response.request().url().toString(), mHelper.getDownLoadFileName(url), response, listener);

            }
        });
        // 保存Call以便在需要的时候停止，同时将请求跟踪信息保存
        EntityDownLoad down = new EntityDownLoad();
        down.mCall = call;
        down.mDownLoadListener = listener;
        DownLoadManager.getInstance().putDownLoad(msgId, down);
        return call;
    }
}
