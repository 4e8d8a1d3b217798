package com.jd.dh.chatting_shougang.net;

import android.content.Context;

import androidx.annotation.NonNull;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownMessageChat;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.protocol.down.message_ack;

/**
 * One chat screen's subscription to the IM core's events of its session. The core stores every
 * message before it reports it; all callbacks run on the main thread.
 */
public class IMCoreClient {

    public interface OnChatMessageEventListener {
        /** A message from the other side, or a card the service posted for this side, already stored. */
        void onReceiveChatMessage(@NonNull TbChatMessages message);

        /** The server's answer to a packet of this side: ack, revoke_message or failure. */
        void onSendChatMessage(@NonNull BaseMessage message);

        /** A sent message's state changed (1 sent, 3 read, 4 failed). */
        void onUpdateChatMessageState(long rawMid, @NonNull String uuid, int state);
    }

    private OnChatMessageEventListener listener;
    private final ServiceManager.ChatEventListener coreListener = new ServiceManager.ChatEventListener() {
        @Override
        public void onPacket(BaseMessage packet) {
            if (listener != null) {
                handle(packet, listener);
            }
        }
    };

    public IMCoreClient(Context context) {
    }

    public void registerChatMessageEvent(String sid, OnChatMessageEventListener l) {
        listener = l;
        ServiceManager.getInstance().addChatEventListener(sid, coreListener);
    }

    public void destroy() {
        ServiceManager.getInstance().removeChatEventListener(coreListener);
        listener = null;
    }

    private static void handle(BaseMessage p, OnChatMessageEventListener l) {
        if (p instanceof TcpDownMessageChat) {
            TbChatMessages stored = DbHelper.getMsg(p.id);
            l.onReceiveChatMessage(stored != null ? stored
                    : TbChatMessages.convertToTbChatMsg(MyInfo.mMy != null ? MyInfo.mMy.pin : null, p));
        } else if ("ack".equals(p.type) && p.mBody instanceof message_ack.Body) {
            message_ack.Body ack = (message_ack.Body) p.mBody;
            l.onSendChatMessage(p);
            if (!"revoke_message".equals(ack.type) && ack.uuid != null) {
                l.onUpdateChatMessageState(ack.mid, ack.uuid, 1);
            }
        } else if ("failure".equals(p.type)) {
            l.onSendChatMessage(p);
            if (p.mBody instanceof failure.Body && !"revoke_message".equals(((failure.Body) p.mBody).type) && p.id != null) {
                l.onUpdateChatMessageState(0, p.id, 4);
            }
        } else if ("revoke_message".equals(p.type)) {
            l.onSendChatMessage(p);
        } else if ("read_notify".equals(p.type)) {
            for (TbChatMessages m : DbHelper.getMessages(p.sid)) {
                if (m.state == 3 && m.mid <= p.mid && m.msgid != null) {
                    l.onUpdateChatMessageState(m.mid, m.msgid, 3);
                }
            }
        }
    }
}
