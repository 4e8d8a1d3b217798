/*
 * Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): the chat page's link between its view and the IM
 * core (through JDHImTransport). It opens the session, pages in history, sends (uploading files first), resends
 * and revokes, and passes every change to the view through the overridable on* methods.
 */
package com.jd.jdh_chat.im;

import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import com.jd.dh.jdh_im.bean.AtUser;
import com.jd.dh.jdh_im.bean.BaseMessage;
import com.jd.dh.jdh_im.bean.ImageMessage;
import com.jd.dh.jdh_im.bean.MsgParam;
import com.jd.dh.jdh_im.bean.TextMessage;
import com.jd.dh.jdh_im.bean.VideoMessage;
import com.jd.dh.jdh_im.bean.VoiceMessage;
import com.jd.jdh_chat.load.upload.JDHUploadUtil;
import com.jd.jdh_chat.ui.JDHChatView;
import com.jd.jdh_chat.ui.controller.JDHChatMessageController;
import com.jd.jdh_chat.ui.entry.JDHChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class JDHChatPageHelper {
    public static final int ERROR_UPLOAD = 1;
    private static final int PAGE_SIZE = 20;

    protected final JDHChatView chatView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String sessionId;
    private String peerPin;
    private String myPin;
    private boolean loading;
    private boolean hasMore = true;
    private boolean destroyed;
    private final JDHImTransport.Listener receiver = new JDHImTransport.Listener() {
        @Override
        public void onReceived(BaseMessage message) {
            onMain(() -> {
                if (TextUtils.equals(message.msgParam.sessionId, sessionId)) {
                    onNewMessageAdded(message, list().isSelf(message));
                }
            });
        }
    };

    public JDHChatPageHelper(JDHChatView chatView) {
        this.chatView = chatView;
    }

    private JDHChatMessageController list() {
        return chatView.getViewController().getMessageController();
    }

    private HashMap<String, Object> pageChatInfo = new HashMap<>();

    private void onMain(Runnable r) {
        main.post(() -> {
            if (!destroyed) {
                r.run();
            }
        });
    }

    /** Opens the session with peer (pin, app) and loads its newest messages. */
    public void onChatPageCreate(String sid, String pin, String app, boolean isGroup, HashMap<String, Object> chatInfo) {
        sessionId = sid;
        pageChatInfo = chatInfo;
        peerPin = pin;
        JDHImTransport.Core core = JDHImTransport.core();
        myPin = core.myPin();
        if (myPin == null && chatInfo != null && chatInfo.get("doctorPin") != null) {
            myPin = String.valueOf(chatInfo.get("doctorPin"));
        }
        list().setMyPin(myPin);
        core.open(sid, pin, app, receiver);
        loadMoreMessages();
    }

    /** The page's extra info given to onChatPageCreate (the page keeps it current). */
    public HashMap<String, Object> getChatInfo() {
        return pageChatInfo;
    }

    public void onChatPageResume() {
        list().getListView().getAdapter().notifyDataSetChanged();
    }

    public void onChatPageStop(String reason) {
        list().stopVoice();
    }

    public void onChatPageDestroy(String reason) {
        list().stopVoice();
        destroyed = true;
        JDHImTransport.core().close(sessionId, receiver);
    }

    /** Loads the page of messages older than the oldest one shown. */
    public void loadMoreMessages() {
        if (loading || !hasMore || sessionId == null) {
            return;
        }
        loading = true;
        List<JDHChatMessage> shown = list().getMessages();
        long before = shown.isEmpty() ? 0 : shown.get(0).baseMessage.msgParam.mid;
        JDHImTransport.core().history(sessionId, before, PAGE_SIZE, (result, errorCode, errorMsg) -> onMain(() -> {
            loading = false;
            List<BaseMessage> page = result == null ? new ArrayList<>() : result;
            onMessageLoaded(true, page, errorCode == 0 && page.size() >= PAGE_SIZE);
        }));
    }

    public void onMessageLoaded(boolean isRefresh, List<BaseMessage> result, boolean hasMore) {
        this.hasMore = hasMore;
        list().addHistory(result);
    }

    public void onNewMessageAdded(BaseMessage baseMessage, boolean isSelf) {
        list().addOrUpdate(baseMessage);
    }

    /** errorCode 0: sent at time; otherwise the message failed. */
    public void onUpdateMsgState(String msgId, long time, int errorCode, String errorMsg) {
        JDHChatMessage m = list().findMessage(msgId);
        if (m == null) {
            return;
        }
        m.baseMessage.msgParam.state = errorCode == 0 ? MsgParam.STATE_SENT : MsgParam.STATE_FAILED;
        if (time > 0) {
            m.baseMessage.msgParam.timestamp = time;
        }
        list().refreshMessage(msgId);
    }

    public void sendTextMessage(String msg, ArrayList<AtUser> atUsers, HashMap<String, Object> chatInfo, boolean isSpeech) {
        TextMessage m = new TextMessage();
        m.content = msg;
        sendMessage(prepare(m, chatInfo));
    }

    public void sendVoiceMessage(String filePath, long duration, HashMap<String, Object> chatInfo, boolean isSpeech) {
        VoiceMessage m = new VoiceMessage();
        m.path = filePath;
        m.duration = (int) duration;
        sendMessage(prepare(m, chatInfo));
    }

    /** Sends the image at the local path. */
    public void sendImageMessage(String path, HashMap<String, Object> chatInfo) {
        ImageMessage m = new ImageMessage();
        m.path = path;
        sendMessage(prepare(m, chatInfo));
    }

    /** Sends a video file; its url becomes the uploaded file's key. */
    public void sendVideoMessage(String path, long duration, HashMap<String, Object> chatInfo) {
        VideoMessage m = new VideoMessage();
        m.path = path;
        m.duration = duration;
        m.chatInfo.put("isVideoUrl", false);
        sendMessage(prepare(m, chatInfo));
    }

    private <T extends BaseMessage> T prepare(T m, HashMap<String, Object> chatInfo) {
        MsgParam p = m.msgParam;
        p.msgId = UUID.randomUUID().toString();
        p.sender = myPin;
        p.receiver = peerPin;
        p.sessionId = sessionId;
        p.timestamp = System.currentTimeMillis();
        if (chatInfo != null) {
            m.chatInfo.putAll(chatInfo);
        }
        return m;
    }

    /** Shows the message (new or failed) as sending, uploads its file if not yet done, then sends it. */
    public void sendMessage(BaseMessage m) {
        m.msgParam.state = MsgParam.STATE_SENDING;
        onNewMessageAdded(m, true);
        String path = m instanceof ImageMessage ? ((ImageMessage) m).path : m instanceof VoiceMessage ? ((VoiceMessage) m).path
                : m instanceof VideoMessage ? ((VideoMessage) m).path : null;
        String url = m instanceof ImageMessage ? ((ImageMessage) m).url : m instanceof VoiceMessage ? ((VoiceMessage) m).url
                : m instanceof VideoMessage ? ((VideoMessage) m).url : "";
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            upload(m, path);
        } else {
            deliver(m);
        }
    }

    private void upload(BaseMessage m, String path) {
        final String msgId = m.msgParam.msgId;
        m.msgParam.tState = MsgParam.T_STATE_UPLOADING;
        m.chatInfo.put("uploadPercent", 0);
        JDHUploadUtil.upload(msgId, path, myPin, new JDHUploadUtil.UploadListener() {
            private int shown;

            @Override
            public void onProgress(String id, int percent) {
                if (percent - shown >= 5 || percent == 100) {
                    shown = percent;
                    onMain(() -> {
                        m.chatInfo.put("uploadPercent", percent);
                        list().refreshMessage(msgId);
                    });
                }
            }

            @Override
            public void onFinished(String id, String fileUrl, boolean canceled) {
                onMain(() -> {
                    m.msgParam.tState = 0;
                    m.chatInfo.remove("uploadPercent");
                    if (fileUrl == null) {
                        onUpdateMsgState(msgId, 0, ERROR_UPLOAD, canceled ? "已取消" : "上传失败");
                        return;
                    }
                    if (m instanceof ImageMessage) {
                        ((ImageMessage) m).url = fileUrl;
                    } else if (m instanceof VoiceMessage) {
                        ((VoiceMessage) m).url = fileUrl;
                    } else if (m instanceof VideoMessage) {
                        ((VideoMessage) m).url = fileUrl;
                    }
                    deliver(m);
                });
            }
        });
    }

    private void deliver(BaseMessage m) {
        final String msgId = m.msgParam.msgId;
        JDHImTransport.core().send(m, (time, errorCode, errorMsg) -> onMain(
                () -> onUpdateMsgState(msgId, time == null ? 0 : time, errorCode, errorMsg)));
    }

    /** Resends a failed message; images and videos go through their own overridable methods. */
    public void resendMessage(BaseMessage message) {
        if (message instanceof ImageMessage) {
            resendImageMessage((ImageMessage) message);
        } else if (message instanceof VideoMessage) {
            resendVideoKeyMessage((VideoMessage) message);
        } else {
            sendMessage(message);
        }
    }

    public void resendImageMessage(ImageMessage message) {
        sendMessage(message);
    }

    public void resendVideoKeyMessage(VideoMessage message) {
        sendMessage(message);
    }

    public void revokeMessage(BaseMessage message) {
        JDHImTransport.core().revoke(message, (time, errorCode, errorMsg) -> onMain(() -> {
            if (errorCode == 0) {
                message.msgParam.state = MsgParam.STATE_REVOKED;
                list().refreshMessage(message.msgParam.msgId);
            } else {
                Toast.makeText(chatView.getContext(), TextUtils.isEmpty(errorMsg) ? "撤回失败" : errorMsg, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /** Shows a text message with marked words (text) and a tip under it. */
    public void updateMessageTextLink(String msgId, SpannableStringBuilder text, String tip) {
        onMain(() -> {
            JDHChatMessage m = list().findMessage(msgId);
            if (m != null) {
                m.linkText = text;
                m.linkTip = tip;
                list().refreshMessage(msgId);
            }
        });
    }
}
