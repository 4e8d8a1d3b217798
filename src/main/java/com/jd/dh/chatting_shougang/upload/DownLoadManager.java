/*
 * Keeps a process-wide registry that maps a message ID to its in-flight download entry, so the
 * Call and listener can be found again later, for example to cancel them. The single instance is
 * created lazily with double-checked locking. Entries are added by DownLoadUtils when a download
 * is enqueued.
 */
package com.jd.dh.chatting_shougang.upload;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 文件下载管理器
 */
public class DownLoadManager {
    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile DownLoadManager mInstance;
    private HashMap<String ,EntityDownLoad> mDownLoadMap;
    private DownLoadManager(){
        mDownLoadMap = new HashMap<String,EntityDownLoad>();
    }
    public static DownLoadManager getInstance(){
        if(null == mInstance){
            synchronized (DownLoadManager.class){
                if(null == mInstance){
                    mInstance = new DownLoadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * /存放下载请求 ,
     * @param msgId 消息ID 不可为null
     * @param down 文件下载实体
     */
    public void putDownLoad(String msgId,EntityDownLoad down){
        // Empty IDs are dropped silently. Putting a second entry under the same ID replaces the
        // first without cancelling its Call.
        if(TextUtils.isEmpty(msgId)) return;
        mDownLoadMap.put(msgId,down);
    }

    /**
     * 获取消息对应的文件下载实体
     * @param msgId 消息ID
     * @return 文件下载实体  , 异常或不存在返回null
     */
    public EntityDownLoad getDownLoad(String msgId){
        if(TextUtils.isEmpty(msgId)) return null;
        return mDownLoadMap.get(msgId);
    }

    /**
     * 移除消息对应的下载实体
     * @param msgId 消息ID
     */
    public void removeDownLoad(String msgId){
        // No empty check here; HashMap accepts a null key, so a null ID simply removes nothing.
        mDownLoadMap.remove(msgId);
    }

    /**
     * 清除所有下载
     */
    public void clear(){
        mDownLoadMap.clear();
    }
}
