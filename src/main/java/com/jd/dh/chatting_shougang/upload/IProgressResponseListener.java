package com.jd.dh.chatting_shougang.upload;

/**
 * 下载进度监听接口
 */
public interface IProgressResponseListener {

    /**
     * 进度事件
     *
     * @param read     已读取大小
     * @param total    数据总大小
     * @param done     是否完成
     */
    void onResponseProgress( long read, long total, boolean done);

    /**
     * 下载完成回调
     *  @param msgId 消息ID
     * @param filePath 下载的文件路径
     */
    void onComplete(String msgId, String filePath);

    /**
     * 下载失败回调
     *  @param msgId 消息ID
     * @param errorMsg 错误描述
     */
    void onFailure(String msgId, String errorMsg);

    /**
     * 下载取消回调
     *  @param msgId 消息ID
     */
    void onCancle(String msgId);

}
