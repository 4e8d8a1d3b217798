/*
 * Shows one text message in the history list with the same header as the image row: avatar and
 * label chosen by whether the sender app is "jd.joydoctor", and the timestamp formatted as
 * yyyy-MM-dd HH:mm, followed by the body text.
 */
package com.jd.dh.chatting_shougang.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.ChattingHistoryEntity;

import jd.cdyjy.jimcore.core.utils.DateTimeUtils;

/**
 * 历史消息-文字消息类型ViewHolder
 *
 */
public class TextHistoryVH extends HistoryViewHolder {
    private ImageView avatar;
    private TextView name;
    private TextView time;
    private TextView content;

    public TextHistoryVH(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.iv_avatar);
        name = itemView.findViewById(R.id.tv_name);
        time = itemView.findViewById(R.id.tv_time);
        content = itemView.findViewById(R.id.tv_content);
    }

    @Override
    public void bindViewHolder(Context context, ChattingHistoryEntity chattingHistoryEntity) {
        boolean isDoctor = "jd.joydoctor".equals(chattingHistoryEntity.from.app);
        // 0 is only a starting value; any sender that is not the doctor app is switched to
        // avatar_pet_im on the next lines.
        int avatarResId = isDoctor ? R.drawable.chatting_certify_default_avatar : 0;
        if (!isDoctor) {
            avatarResId = R.drawable.avatar_pet_im;
        }
        avatar.setImageResource(avatarResId);
        name.setText(isDoctor ? "医生" : "用户");
        time.setText(DateTimeUtils.timeStampToString(chattingHistoryEntity.timestamp, "yyyy-MM-dd HH:mm"));
        content.setText(chattingHistoryEntity.body.content);
    }

    @Override
    public HistoryViewHolder createViewHolder(Context context) {
        // Text rows need no listeners, so this only returns the holder, as the base type requires.
        return this;
    }
}
