package com.jd.dh.chatting_shougang.upload;

import okhttp3.Call;

/**
 * 文件上传实体
 *
 */
public class EntityUpLoad {
    /**
     * 请求Call 可用实现终止请求
     */
    public Call mCall;
    /**
     * 等待带入的监听器 ,由于上传监听不为空 ，可由此对象判断上传状态
     */
    public UIProgressRequestListener mUpLoadListener;
    /**
     * 京东云上传参数, 用于终止上传
     */
    public JSSUploadFileUtils.OnUploadListener mJssUpLoadListener;

    /**
     * 京东上传管理器
     */
    public JSSUploadFileUtils mJssUploadUtils;
}
