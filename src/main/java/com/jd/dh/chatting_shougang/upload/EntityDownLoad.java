package com.jd.dh.chatting_shougang.upload;

import okhttp3.Call;

/**
 * 文件下载实体
 */
public class EntityDownLoad {
    /**
     * 请求Call 可用实现终止请求
     */
    public Call mCall;
    // 下载监听 , 由于下载监听不为空 ， 可由该对象判断下载状态
    public UIProgressResponseListener mDownLoadListener;
}
