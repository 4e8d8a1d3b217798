/*
 * Updates the stored chat message rows and broadcasts the result when a chat image upload ends.
 * Built with a list of message IDs, failure and completion apply to every listed ID and ignore the
 * ID passed in. Cancel always uses only the passed ID. On success the row is saved first and then
 * turned into a chat packet and sent, so the packet is built from the already updated row.
 */
package com.jd.dh.chatting_shougang.upload;

import android.content.Context;

import com.jd.dh.common.broadcast.BCLocaLightweight;
import com.jd.dh.common.core.QiPaFactory;

import java.util.ArrayList;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

/**
 * 上传聊天图片监听
 *
 */

public class ChatImageUploadListener extends UIProgressRequestListener{
    public Context mContext;
    public ArrayList<String> messages;
    public ChatImageUploadListener(Context context){
        mContext = context;
    }
    public ChatImageUploadListener(Context context , ArrayList<String> messages){
        mContext = context;
        this.messages = messages;
    }

    @Override
    public void onUIResponseProgress(long bytesWrite, long contentLength, boolean done) {

    }

    @Override
    public void onCancled(String msgId) {
        super.onCancled(msgId);
        TbChatMessages messagesdb = DbHelper.getMsg(msgId);
        if (null != messagesdb){
            // State 4 with attachmentState 2 is the same pair imageUploadErr writes, so a
            // cancelled upload is stored exactly like a failed one; only the broadcast text
            // differs, and it is empty here.
            messagesdb.state = 4;
            messagesdb.attachmentState = 2;
            DbHelper.updateMsg2(messagesdb);
        }
        BCLocaLightweight.notifyImageUpLoadErr(mContext, msgId,"");

    }

    @Override
    public void onFailure(String msgId) {
        super.onFailure(msgId);
        // messages is null only when the single-argument constructor was used; otherwise the msgId
        // argument is ignored and each ID in the list is marked failed.
        if(null  ==  messages){
            imageUploadErr(msgId);
        }else {
            for (String messageId: messages
            ) {
                imageUploadErr(messageId);
            }
        }
    }

    @Override
    public void onCompleted(String msgId, String url,String localPath) {
        super.onCompleted(msgId,url,localPath);
        if(null  ==  messages){
            imageUploadSuccess(msgId,localPath,url);
        }else {
            for (String messageId: messages
            ) {
                imageUploadSuccess(messageId,localPath,url);
            }
        }
    }
    /**
     * When no row exists for the ID the database is left alone, but the error broadcast with the
     * network-error text is still sent.
     */
    private void imageUploadErr(String msgId){
        TbChatMessages messagesdb = DbHelper.getMsg(msgId);
        if (null != messagesdb){
            messagesdb.state = 4;
            messagesdb.attachmentState = 2;
            DbHelper.updateMsg2(messagesdb);
        }
        BCLocaLightweight.notifyImageUpLoadErr(mContext, msgId,"网络请求发生异常，请确认网络正常");
    }
    /**
     * Writes state 2 and attachmentState 1 and saves through updateMsg, not the updateMsg2 used by
     * the failure paths. The outgoing packet is built from this same updated row. The completion
     * broadcast fires even when no row is found.
     */
    private void imageUploadSuccess(String msgId,String url,String localPath){
            TbChatMessages messagesdb = DbHelper.getMsg(msgId);
            if (null != messagesdb){
                messagesdb.url = url;
                messagesdb.attachmentState = 1;
                messagesdb.state = 2;

                DbHelper.updateMsg(messagesdb);

                // 上传成功后，尝试发送消息
                QiPaFactory.sendChatPacket(messagesdb.convertTbMSGToTcpUpChatMessage());
            }

            BCLocaLightweight.notifyImageUpLoadComplete(mContext, msgId,localPath,url);

    }
}
