/*
 * Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): the message list (a RecyclerView of the session's
 * messages), and what its holders may ask for: images, big media, voice playback, resend and revoke.
 */
package com.jd.jdh_chat.ui.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jd.dh.jdh_im.bean.BaseMessage;
import com.jd.dh.jdh_im.bean.CustomMessage;
import com.jd.dh.jdh_im.bean.ImageMessage;
import com.jd.dh.jdh_im.bean.MsgParam;
import com.jd.dh.jdh_im.bean.TextMessage;
import com.jd.dh.jdh_im.bean.VideoMessage;
import com.jd.dh.jdh_im.bean.VoiceMessage;
import com.jd.jdh_chat.setting.JDHSettingManager;
import com.jd.jdh_chat.ui.adapter.JDHChatMessageAdapter;
import com.jd.jdh_chat.ui.callback.JDHChatMessageCallback;
import com.jd.jdh_chat.ui.callback.JDHImageLoaderCallback;
import com.jd.jdh_chat.ui.config.JDHMessageConfig;
import com.jd.jdh_chat.ui.entry.JDHChatMessage;
import com.jd.jdh_chat.ui.style.JDHMessageTimeStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JDHChatMessageController {
    private final JDHChatViewController viewController;
    private final RecyclerView listView;
    private final List<JDHChatMessage> messages = new ArrayList<>();
    private final JDHChatMessageAdapter adapter;
    private JDHMessageConfig messageConfig;
    private JDHChatMessageCallback callBack;
    private String myPin;
    private MediaPlayer player;
    private String playingMsgId;

    JDHChatMessageController(JDHChatViewController viewController, Context context) {
        this.viewController = viewController;
        listView = new RecyclerView(context);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setStackFromEnd(true);
        listView.setLayoutManager(lm);
        adapter = new JDHChatMessageAdapter(this, messages);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy < 0 && !rv.canScrollVertically(-1) && viewController.getPageHelper() != null) {
                    viewController.getPageHelper().loadMoreMessages();
                }
            }
        });
        listView.setOnTouchListener((v, e) -> {
            viewController.getChatInputController().hideInput();
            return false;
        });
    }

    public RecyclerView getListView() {
        return listView;
    }

    void setMessageConfig(JDHMessageConfig config, JDHChatMessageCallback callBack) {
        this.messageConfig = config;
        this.callBack = callBack;
        for (JDHChatMessage m : messages) {
            retype(m);
        }
        adapter.notifyDataSetChanged();
    }

    public JDHMessageConfig getMessageConfig() {
        return messageConfig;
    }

    public JDHChatMessageCallback getCallBack() {
        return callBack;
    }

    public void setMyPin(String pin) {
        myPin = pin;
    }

    public boolean isSelf(BaseMessage m) {
        return myPin != null && myPin.equalsIgnoreCase(m.msgParam.sender);
    }

    // ---- list content (driven by JDHChatPageHelper) ----

    public List<JDHChatMessage> getMessages() {
        return messages;
    }

    public JDHChatMessage findMessage(String msgId) {
        int i = indexOf(msgId);
        return i < 0 ? null : messages.get(i);
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).msgId, msgId)) {
                return i;
            }
        }
        return -1;
    }

    /** Older messages (oldest first) go above the current ones; known ids are skipped. */
    public void addHistory(List<BaseMessage> older) {
        List<JDHChatMessage> add = new ArrayList<>();
        for (BaseMessage m : older) {
            if (indexOf(m.msgParam.msgId) < 0) {
                add.add(wrap(m));
            }
        }
        boolean first = messages.isEmpty();
        messages.addAll(0, add);
        adapter.notifyDataSetChanged();
        if (first && !messages.isEmpty()) {
            listView.scrollToPosition(messages.size() - 1);
        }
    }

    /** Adds a new message at the bottom, or redraws the one with the same id. */
    public void addOrUpdate(BaseMessage m) {
        int i = indexOf(m.msgParam.msgId);
        if (i >= 0) {
            JDHChatMessage old = messages.get(i);
            JDHChatMessage now = wrap(m);
            now.linkText = old.linkText;
            now.linkTip = old.linkTip;
            messages.set(i, now);
            adapter.notifyItemChanged(i);
        } else {
            messages.add(wrap(m));
            adapter.notifyItemInserted(messages.size() - 1);
            listView.scrollToPosition(messages.size() - 1);
        }
    }

    /** Redraws a message after its state, file or text changed. */
    public void refreshMessage(String msgId) {
        int i = indexOf(msgId);
        if (i >= 0) {
            JDHChatMessage m = messages.get(i);
            m.timestamp = m.baseMessage.msgParam.timestamp;
            retype(m);
            adapter.notifyItemChanged(i);
        }
    }

    private JDHChatMessage wrap(BaseMessage m) {
        JDHChatMessage cm = new JDHChatMessage(m, 0);
        retype(cm);
        return cm;
    }

    private void retype(JDHChatMessage cm) {
        BaseMessage m = cm.baseMessage;
        int type;
        if (m.msgParam.state == MsgParam.STATE_REVOKED || (m instanceof TextMessage
                && ("tips".equalsIgnoreCase(((TextMessage) m).render) || "sys".equalsIgnoreCase(((TextMessage) m).render)))) {
            type = JDHChatMessage.TYPE_NOTICE;
        } else {
            type = m instanceof ImageMessage ? JDHChatMessage.TYPE_IMAGE_LEFT
                    : m instanceof VoiceMessage ? JDHChatMessage.TYPE_VOICE_LEFT
                    : m instanceof VideoMessage ? JDHChatMessage.TYPE_VIDEO_LEFT
                    : m instanceof CustomMessage ? JDHChatMessage.TYPE_CUSTOM_LEFT : JDHChatMessage.TYPE_TEXT_LEFT;
            if (isSelf(m)) {
                type++;
            }
        }
        cm.messageType = type;
        cm.isShowCenter = type == JDHChatMessage.TYPE_NOTICE;
        if (callBack != null && type != JDHChatMessage.TYPE_NOTICE) {
            callBack.formatMessageType(cm);
        }
    }

    // ---- services for holders ----

    public void loadImage(ImageView imageView, String url, int defaultResId, int width, int height) {
        if (imageView == null) {
            return;
        }
        JDHImageLoaderCallback loader = viewController.getImageLoaderCallback();
        if (loader != null) {
            loader.loadImageView(imageView, url, defaultResId, width, height);
        } else {
            Glide.with(imageView).load(url).placeholder(defaultResId).override(width, height).into(imageView);
        }
    }

    public void loadImage(ImageView imageView, String url, String previewUrl, int width, int height) {
        if (imageView == null) {
            return;
        }
        JDHImageLoaderCallback loader = viewController.getImageLoaderCallback();
        if (loader != null) {
            loader.loadImageView(imageView, url, previewUrl, width, height);
        } else {
            Glide.with(imageView).load(TextUtils.isEmpty(previewUrl) ? url : previewUrl).override(width, height).into(imageView);
        }
    }

    /** Opens an image or video in the viewer the system offers for it. */
    public void showBigMedia(BaseMessage message) {
        String url = message instanceof VideoMessage ? ((VideoMessage) message).url
                : message instanceof ImageMessage ? ((ImageMessage) message).url : null;
        if (message instanceof VideoMessage && callBack != null && url != null && !url.startsWith("http")) {
            android.util.Pair<Boolean, com.jd.jdh_chat.ui.entry.JDHVideoUrlEntry> p = callBack.getVideoRrlByKey(url);
            url = p.second == null ? null : p.second.url;
        }
        Context context = listView.getContext();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "文件尚未上传完成", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), message instanceof VideoMessage ? "video/*" : "image/*");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可打开的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public void revokeMessage(BaseMessage message) {
        if (viewController.getPageHelper() != null) {
            viewController.getPageHelper().revokeMessage(message);
        }
    }

    public void resendMessage(BaseMessage message) {
        if (viewController.getPageHelper() != null) {
            viewController.getPageHelper().resendMessage(message);
        }
    }

    public void hideInput() {
        viewController.getChatInputController().hideInput();
    }

    /** The risk tip the message carries in chatInfo "riskTip", or null. */
    public CharSequence formatMessageRiskTip(JDHChatMessage message) {
        Object tip = message == null || message.baseMessage.chatInfo == null ? null : message.baseMessage.chatInfo.get("riskTip");
        return tip == null || String.valueOf(tip).isEmpty() ? null : String.valueOf(tip);
    }

    public void applyTimeStyle(TextView view) {
        JDHMessageTimeStyle style = messageConfig == null ? null : messageConfig.getTimeMessageStyle();
        if (style != null && style.textSize > 0) {
            view.setTextSize(style.textSize);
        }
        view.setTextColor(style != null && style.textColor != 0 ? resolveColor(style.textColor) : 0xFF999999);
    }

    /** A colour resource id, or an ARGB value when no such resource exists. */
    public int resolveColor(int value) {
        try {
            return listView.getContext().getResources().getColor(value, null);
        } catch (Resources.NotFoundException e) {
            return value;
        }
    }

    // ---- voice ----

    public boolean isVoicePlaying(String msgId) {
        return msgId != null && msgId.equals(playingMsgId);
    }

    /** Plays the voice, or stops it when it is the one playing. */
    public void onVoiceMessageClicked(VoiceMessage message) {
        String id = message.msgParam.msgId;
        boolean wasPlaying = isVoicePlaying(id);
        stopVoice();
        if (!wasPlaying) {
            play(message);
        }
    }

    /** Starts the voice again from the beginning (after the output mode changed). */
    public void rePlayVoice(VoiceMessage message) {
        stopVoice();
        play(message);
    }

    private void play(VoiceMessage message) {
        String src = !TextUtils.isEmpty(message.path) && new File(message.path).exists() ? message.path : message.url;
        if (TextUtils.isEmpty(src)) {
            return;
        }
        final String id = message.msgParam.msgId;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(JDHSettingManager.getInstance().getAudioPlayMode() == JDHSettingManager.AUDIO_MODE_EARPIECE
                    ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            mp.setDataSource(src);
            mp.setOnCompletionListener(p -> stopVoice());
            mp.setOnErrorListener((p, what, extra) -> {
                stopVoice();
                return true;
            });
            mp.setOnPreparedListener(MediaPlayer::start);
            player = mp;
            playingMsgId = id;
            mp.prepareAsync();
        } catch (Exception e) {
            mp.release();
            player = null;
            playingMsgId = null;
            Toast.makeText(listView.getContext(), "语音播放失败", Toast.LENGTH_SHORT).show();
        }
        refreshMessage(id);
    }

    public void stopVoice() {
        String id = playingMsgId;
        if (player != null) {
            player.release();
            player = null;
        }
        playingMsgId = null;
        if (id != null) {
            refreshMessage(id);
        }
    }
}
