/*
 * Shows one image message in the history list: sender avatar, a doctor-or-user label, a formatted
 * time and the picture loaded by Glide. createViewHolder attaches a listener that opens the
 * picture viewer. bindViewHolder stores the entry's URL in imageUrl, and the listener reads that
 * field at click time, so a recycled holder opens whichever entry it was last bound to.
 */
package com.jd.dh.chatting_shougang.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.ChattingHistoryEntity;
import com.jd.dh.common.picture.activity.ActivityInquirePicturesView;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.utils.DateTimeUtils;

/**
 * 历史消息-图片消息类型ViewHolder
 *
 */
public class ImageHistoryVH extends HistoryViewHolder {
    private ImageView avatar;
    private TextView name;
    private TextView time;
    private ImageView content;
    /**
     * Set on each bind; while it is still null before the first bind, TextUtils.isEmpty makes a
     * click do nothing.
     */
    private String imageUrl;

    public ImageHistoryVH(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.iv_avatar);
        name = itemView.findViewById(R.id.tv_name);
        time = itemView.findViewById(R.id.tv_time);
        content = itemView.findViewById(R.id.iv_content);
    }

    @Override
    public HistoryViewHolder createViewHolder(final Context context) {
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    Intent intent = new Intent(context, ActivityInquirePicturesView.class);
                    List<String> imageList = new ArrayList<>();
                    imageList.add(imageUrl);
                    // The viewer gets a one-element list under the "pictures" key; the cast holds
                    // because the list was built as an ArrayList.
                    intent.putExtra("pictures", (ArrayList<String>) imageList);
                    context.startActivity(intent);
                }
            }
        });
        return this;
    }

    @Override
    public void bindViewHolder(Context context, ChattingHistoryEntity chattingHistoryEntity) {
        imageUrl = chattingHistoryEntity.body.url;
        boolean isDoctor = "jd.joydoctor".equals(chattingHistoryEntity.from.app);
        // A sender app of "jd.joydoctor" gets the doctor avatar; every other sender gets
        // avatar_pet_im below, so the starting 0 is always replaced.
        int avatarResId = isDoctor ? R.drawable.chatting_certify_default_avatar : 0;
        if (!isDoctor) {
            avatarResId = R.drawable.avatar_pet_im;
        }
        avatar.setImageResource(avatarResId);
        name.setText(isDoctor ? "医生" : "用户");
        time.setText(DateTimeUtils.timeStampToString(chattingHistoryEntity.timestamp, "yyyy-MM-dd HH:mm"));
        // The same default drawable shows while loading and on failure, so a bad URL still leaves
        // a placeholder.
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.chatting_nim_image_default)
                .error(R.drawable.chatting_nim_image_default)
                .into(content);
    }
}
