package com.jd.dh.chatting_shougang.upload;

/**
 *
 * describe：上传进度请求监听
 */
public interface IProgressRequestListener {
    /**
     * 上传进度
     *
     * @param bytesWritten 已经上传大小
     * @param contentLength 文件大小
     * @param done 是否完成
     */
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);

    /**
     * 上传完成回调
     *
     * @param msgId 消息ID
     * @param url 上传后文件路径
     * @param localPath 需要更新的本地文件路径
     */
    void onCompleted(String msgId, String url, String localPath);

    /**
     * 上传失败回调
     *  @param msgId this file msgid
     */
    void onFailure(String msgId);


    /**
     * 上传取消回调
     *  @param msgId this file msgid
     */
    void onCancled(String msgId);

}
