/*
 * Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): its link to the IM core (jd.cdyjy.jimcore). Messages of
 * the IM bean library (com.jd.dh.jdh_im) go out as TcpUpMessageChat through ServiceManager; a session's packets come
 * back through its chat-event listener; history pages come from MessagePullManager off the main thread. chatInfo
 * travels as the message body's "chatinfo" JSON and keeps its JSON types (integral numbers as Long).
 */
package com.jd.jdh_chat.im;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.jd.dh.jdh_im.bean.BaseMessage;
import com.jd.dh.jdh_im.bean.CustomMessage;
import com.jd.dh.jdh_im.bean.ImageMessage;
import com.jd.dh.jdh_im.bean.MsgParam;
import com.jd.dh.jdh_im.bean.TextMessage;
import com.jd.dh.jdh_im.bean.VideoMessage;
import com.jd.dh.jdh_im.bean.VoiceMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.MessagePullManager;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownMessageChat;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.protocol.down.message_ack;
import jd.cdyjy.jimcore.tcp.protocol.down.pull_result;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpMessageChat;

final class JDHJimCore implements JDHImTransport.Core {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final ExecutorService pulls = Executors.newSingleThreadExecutor();
    private final Map<JDHImTransport.Listener, ServiceManager.ChatEventListener> open = new ConcurrentHashMap<>();

    @Override
    public String myPin() {
        return MyInfo.mMy != null ? MyInfo.mMy.pin : null;
    }

    @Override
    public void open(String sessionId, String peerPin, String peerApp, JDHImTransport.Listener listener) {
        ServiceManager.ChatEventListener l = p -> {
            if (p instanceof TcpDownMessageChat) {
                listener.onReceived(toBean(p));
            } else if ("revoke_message".equals(p.type)) {
                TextMessage revoked = new TextMessage();
                fillParam(revoked.msgParam, p);
                revoked.msgParam.state = MsgParam.STATE_REVOKED;
                listener.onReceived(revoked);
            }
        };
        open.put(listener, l);
        ServiceManager.getInstance().addChatEventListener(sessionId, l);
    }

    @Override
    public void close(String sessionId, JDHImTransport.Listener listener) {
        ServiceManager.ChatEventListener l = listener == null ? null : open.remove(listener);
        if (l != null) {
            ServiceManager.getInstance().removeChatEventListener(l);
        }
    }

    @Override
    public void send(BaseMessage m, JDHImTransport.Result<Long> result) {
        MsgParam p = m.msgParam;
        TcpUpMessageChat up = new TcpUpMessageChat.Builder().setSid(p.sessionId).setTo(p.receiver).setType(typeOf(m))
                .setContent(m instanceof TextMessage ? ((TextMessage) m).content : m instanceof CustomMessage ? ((CustomMessage) m).content : null)
                .create();
        up.id = p.msgId;
        up.gid = p.gid;
        TcpUpMessageChat.Body b = (TcpUpMessageChat.Body) up.mBody;
        if (m instanceof ImageMessage) {
            b.url = ((ImageMessage) m).url;
            b.width = ((ImageMessage) m).width;
            b.height = ((ImageMessage) m).height;
        } else if (m instanceof VoiceMessage) {
            b.url = ((VoiceMessage) m).url;
            b.duration = ((VoiceMessage) m).duration;
        } else if (m instanceof VideoMessage) {
            b.url = ((VideoMessage) m).url;
            b.duration = ((VideoMessage) m).duration;
        } else if (m instanceof CustomMessage) {
            b.templateId = ((CustomMessage) m).nativeId;
        } else if (m instanceof TextMessage) {
            b.render = ((TextMessage) m).render;
        }
        if (m.chatInfo != null && !m.chatInfo.isEmpty()) {
            b.chatinfoJson = GSON.toJsonTree(m.chatInfo).getAsJsonObject();
        }
        DbHelper.saveChatMessage(TbChatMessages.convertToTbChatMsg(myPin(), up));
        awaitAnswer(p.sessionId, up.id, up.type, (mid, time, error, msg) -> {
            if (error == 0) {
                p.mid = mid;
            }
            result.onResult(error == 0 ? time : null, error, msg);
        });
        ServiceManager.getInstance().sendChatMessage(up);
    }

    @Override
    public void revoke(BaseMessage m, JDHImTransport.Result<Long> result) {
        MsgParam p = m.msgParam;
        awaitAnswer(p.sessionId, p.msgId, "revoke_message", (mid, time, error, msg) -> result.onResult(error == 0 ? time : null, error, msg));
        ServiceManager.getInstance().sendRevokePacket(p.receiver, MyInfo.mMy != null ? MyInfo.mMy.app : null, p.msgId, p.mid,
                p.sessionId, p.gid != null && !p.gid.isEmpty());
    }

    @Override
    public void history(String sessionId, long beforeMid, int count, JDHImTransport.Result<List<BaseMessage>> result) {
        pulls.execute(() -> {
            pull_result.Body page = MessagePullManager.getInstance().getMessages(sessionId, beforeMid, count, MessagePullManager.DIRECTION_OLDER);
            if (page == null) {
                result.onResult(Collections.<BaseMessage>emptyList(), JDHImTransport.ERROR_NOT_CONNECTED, "IM未连接");
                return;
            }
            List<BaseMessage> out = new ArrayList<>();
            if (page.msgs != null) {
                for (TcpDownMessageChat p : page.msgs) {
                    out.add(0, toBean(p));
                }
            }
            result.onResult(out, 0, null);
        });
    }

    private interface Answer {
        void on(long mid, long time, int error, String msg);
    }

    /** Waits (on the main thread, where ServiceManager hands packets on) for the ack or failure of packet id. */
    private void awaitAnswer(String sid, String id, String type, Answer answer) {
        ServiceManager.ChatEventListener l = new ServiceManager.ChatEventListener() {
            @Override
            public void onPacket(jd.cdyjy.jimcore.tcp.protocol.BaseMessage p) {
                if ("ack".equals(p.type) && p.mBody instanceof message_ack.Body) {
                    message_ack.Body ack = (message_ack.Body) p.mBody;
                    if (!id.equals(ack.uuid) || !type.equals(ack.type)) {
                        return;
                    }
                    ServiceManager.getInstance().removeChatEventListener(this);
                    answer.on(ack.mid, p.timestamp > 0 ? p.timestamp : System.currentTimeMillis(), 0, null);
                } else if ("failure".equals(p.type) && id.equals(p.id)) {
                    failure.Body f = p.mBody instanceof failure.Body ? (failure.Body) p.mBody : null;
                    if (f != null && !type.equals(f.type)) {
                        return;
                    }
                    ServiceManager.getInstance().removeChatEventListener(this);
                    answer.on(0, 0, JDHImTransport.ERROR_FAILED, f == null ? null : f.msg);
                }
            }
        };
        ServiceManager.getInstance().addChatEventListener(sid, l);
    }

    private static String typeOf(BaseMessage m) {
        return m instanceof ImageMessage ? "image" : m instanceof VoiceMessage ? "voice" : m instanceof VideoMessage ? "video"
                : m instanceof CustomMessage ? "custom" : "text";
    }

    /** The IM bean for a chat packet of the IM core. */
    static BaseMessage toBean(jd.cdyjy.jimcore.tcp.protocol.BaseMessage p) {
        TcpUpMessageChat.Body b = p.mBody instanceof TcpUpMessageChat.Body ? (TcpUpMessageChat.Body) p.mBody : new TcpUpMessageChat.Body();
        BaseMessage m;
        if ("image".equals(b.type)) {
            ImageMessage im = new ImageMessage();
            im.url = b.url;
            im.thumbUrl = b.url;
            im.width = b.width;
            im.height = b.height;
            m = im;
        } else if ("voice".equals(b.type)) {
            VoiceMessage vm = new VoiceMessage();
            vm.url = b.url;
            vm.duration = (int) b.duration;
            m = vm;
        } else if ("video".equals(b.type)) {
            VideoMessage vm = new VideoMessage();
            vm.url = b.url;
            vm.duration = b.duration;
            m = vm;
        } else if ("custom".equals(b.type) || (b.templateId != null && !b.templateId.isEmpty())) {
            CustomMessage cm = new CustomMessage();
            cm.nativeId = b.templateId;
            cm.content = b.content;
            m = cm;
        } else {
            TextMessage tm = new TextMessage();
            tm.content = b.content;
            tm.render = b.render;
            m = tm;
        }
        fillParam(m.msgParam, p);
        m.msgParam.state = b.revoked ? MsgParam.STATE_REVOKED : MsgParam.STATE_SENT;
        JsonObject info = b.chatinfoJson != null ? b.chatinfoJson
                : b.chatinfo != null ? GSON.toJsonTree(b.chatinfo).getAsJsonObject() : null;
        if (info != null) {
            HashMap<String, Object> map = GSON.fromJson(info, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            m.chatInfo.putAll(map);
            if (m instanceof CustomMessage) {
                ((CustomMessage) m).data.putAll(map);
            }
        }
        return m;
    }

    private static void fillParam(MsgParam param, jd.cdyjy.jimcore.tcp.protocol.BaseMessage p) {
        param.msgId = p.id;
        param.sender = p.from;
        param.receiver = p.to;
        param.gid = p.gid;
        param.sessionId = p.sid;
        param.mid = p.mid;
        param.timestamp = p.timestamp > 0 ? p.timestamp : parse(p.datetime);
    }

    private static long parse(String datetime) {
        if (datetime == null) {
            return System.currentTimeMillis();
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(datetime).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
