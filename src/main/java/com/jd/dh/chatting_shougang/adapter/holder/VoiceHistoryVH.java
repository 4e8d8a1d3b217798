/*
 * Shows one voice message in the history list and toggles its playback through the shared
 * MusicPlayer singleton. bindViewHolder fills the header and length label and keeps a cleaned URL
 * in voiceUrl. createViewHolder attaches a listener on the voice bubble that stops, switches or
 * starts playback by comparing voiceUrl with the player's current URL. While playing, the player
 * reports frames to this holder's playerCallback, which swaps the speaker icon.
 */
package com.jd.dh.chatting_shougang.adapter.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.ChattingHistoryEntity;
import com.jd.dh.chatting_shougang.manager.MusicPlayer;

import jd.cdyjy.jimcore.core.utils.DateTimeUtils;

/**
 * 历史消息-语音消息类型ViewHolder
 *
 */
public class VoiceHistoryVH extends HistoryViewHolder {
    private ImageView avatar;
    private TextView name;
    private TextView time;
    private ImageView content;
    private View voiceShape;
    private TextView voiceLength;

    private String voiceUrl;

    /**
     * Created once per holder and passed with each startPlay, so frame updates go to the holder
     * whose bubble was tapped. cnt values 0, 1 and 2 map to frames left_3, left_2 and left_1; any
     * other value leaves the icon unchanged, and completion resets it to left_1.
     */
    private MusicPlayer.Callback playerCallback = new MusicPlayer.Callback() {
        @Override
        public void onNext(int cnt) {
            switch (cnt) {
                case 0:
                    content.setImageResource(R.drawable.chatting_audio_file_play_left_3);
                    break;
                case 1:
                    content.setImageResource(R.drawable.chatting_audio_file_play_left_2);
                    break;
                case 2:
                    content.setImageResource(R.drawable.chatting_audio_file_play_left_1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onComplete() {
            content.setImageResource(R.drawable.chatting_audio_file_play_left_1);
        }
    };

    public VoiceHistoryVH(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.iv_avatar);
        name = itemView.findViewById(R.id.tv_name);
        time = itemView.findViewById(R.id.tv_time);
        content = itemView.findViewById(R.id.tv_content);
        voiceShape = itemView.findViewById(R.id.voice_shape);
        voiceLength = itemView.findViewById(R.id.tv_length);
    }

    @Override
    public HistoryViewHolder createViewHolder(final Context context) {
        voiceShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: this holder's URL is playing, so a tap stops it; another URL is
                // playing, so that one is stopped first and this one started; nothing is playing,
                // so this one starts if its URL is non-empty.
                if (MusicPlayer.getInstance().isPlaying()) {
                    // 正在播放的是当前语音，点击后为停止播放
                    if (voiceUrl.equals(MusicPlayer.getInstance().getCurrMusicUrl())) {
                        MusicPlayer.getInstance().stopPlay();
                    } else {
                        // 正在播放的是别的语音，点击后为播放当前语音
                        MusicPlayer.getInstance().stopPlay();
                        MusicPlayer.getInstance().startPlay(voiceUrl, playerCallback);
                    }
                } else {
                    // 没有播放语音.为播放当前语音
                    if (!TextUtils.isEmpty(voiceUrl)) {
                        MusicPlayer.getInstance().startPlay(voiceUrl, playerCallback);
                    }
                }
            }
        });
        return this;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindViewHolder(Context context, ChattingHistoryEntity chattingHistoryEntity) {
        // Strips entity text left in the URL. Every "amp;" and "#x26;" is removed, so
        // "a?x=1&amp;y=2" and "a?x=1&#x26;y=2" both become "a?x=1&y=2".
        voiceUrl = chattingHistoryEntity.body.url.replace("amp;", "").replaceAll("#x26;", "");
        boolean isDoctor = "jd.joydoctor".equals(chattingHistoryEntity.from.app);
        int avatarResId = isDoctor ? R.drawable.chatting_certify_default_avatar : 0;
        if (!isDoctor) {
            avatarResId = R.drawable.avatar_pet_im;
        }
        avatar.setImageResource(avatarResId);
        name.setText(isDoctor ? "医生" : "用户");
        time.setText(DateTimeUtils.timeStampToString(chattingHistoryEntity.timestamp, "yyyy-MM-dd HH:mm"));
        // The duration is followed by a double-quote mark, so a duration of 12 reads 12".
        voiceLength.setText(chattingHistoryEntity.body.duration + "\"");
    }
}
