/*
 * Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): the frame every message row shares (time header,
 * avatar, name, send state, risk tip, long-press menu). The content view is inflated and bound on the first bind,
 * after the subclass is fully built.
 */
package com.jd.jdh_chat.ui.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jd.dh.jdh_chat.R;
import com.jd.dh.jdh_im.bean.MsgParam;
import com.jd.dh.uichat_list.adapter.holder.JDHBaseChatMessageViewHolder;
import com.jd.jdh_chat.contact.JDHMemberManager;
import com.jd.jdh_chat.contact.entry.JDHMemberInfo;
import com.jd.jdh_chat.ui.config.JDHMessageConfig;
import com.jd.jdh_chat.ui.controller.JDHChatMessageController;
import com.jd.jdh_chat.ui.entry.JDHChatMessage;
import com.jd.jdh_chat.ui.entry.JDHPopupMenuItem;
import com.jd.jdh_chat.ui.helper.JDHMessageItemHelper;
import com.jd.jdh_chat.util.JDHChatDateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class JDHMessageVHBase extends JDHBaseChatMessageViewHolder {
    /** A time header is shown when the previous message is more than this many minutes older. */
    private static final int TIME_GAP_MINUTES = 5;

    protected final LayoutInflater inflater;
    protected Context context;
    protected JDHChatMessageController messageController;
    protected JDHChatMessage chatMessage;
    protected View contentView;
    protected TextView timeText;
    protected ImageView avatar;
    protected TextView nameText;
    /** Only in the right-side frame; null elsewhere. */
    protected CheckBox checkBox;
    protected View progress;
    protected ImageView fail;
    protected View tipLayout;
    protected TextView tipText;

    public JDHMessageVHBase(LayoutInflater inflater, View itemView, JDHChatMessageController messageController) {
        super(itemView);
        this.inflater = inflater;
        this.context = itemView.getContext();
        this.messageController = messageController;
        timeText = itemView.findViewById(R.id.jdh_msg_time);
        avatar = itemView.findViewById(R.id.jdh_msg_avatar);
        nameText = itemView.findViewById(R.id.jdh_msg_name);
        checkBox = itemView.findViewById(R.id.jdh_msg_check);
        progress = itemView.findViewById(R.id.jdh_msg_progress);
        fail = itemView.findViewById(R.id.jdh_msg_fail);
        tipLayout = itemView.findViewById(R.id.jdh_msg_tip_layout);
        tipText = itemView.findViewById(R.id.jdh_msg_tip_text);
    }

    protected abstract int getContentLayout();

    protected abstract void initContentViews(View contentView);

    protected abstract void setupContentView(View contentView, JDHChatMessage chatMessage);

    /** Binds the row; previous is the row above it (null for the first). */
    public void bindMessage(JDHChatMessage message, JDHChatMessage previous) {
        if (contentView == null) {
            ViewGroup box = itemView.findViewById(R.id.jdh_msg_content);
            contentView = inflater.inflate(getContentLayout(), box, false);
            box.addView(contentView);
            setOnClickListener();
            initContentViews(contentView);
        }
        chatMessage = message;
        bindTime(message, previous);
        bindMember(message);
        setupContentView(contentView, message);
        setStatus();
    }

    private void bindTime(JDHChatMessage message, JDHChatMessage previous) {
        if (timeText == null) {
            return;
        }
        boolean show = message.timestamp > 0 && (previous == null
                || !JDHChatDateTimeUtils.compareDatetimeBetweenNMinutes(previous.timestamp, message.timestamp, TIME_GAP_MINUTES));
        timeText.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            timeText.setText(JDHChatDateTimeUtils.formatMessageTime(message.timestamp));
            if (messageController != null) {
                messageController.applyTimeStyle(timeText);
            }
        }
    }

    private void bindMember(JDHChatMessage message) {
        JDHMemberInfo member = JDHMemberManager.getInstance().getMemberInfo(message.baseMessage.msgParam.sender);
        if (avatar != null) {
            int res = member != null && member.headerResId != 0 ? member.headerResId : android.R.drawable.sym_def_app_icon;
            if (member != null && !TextUtils.isEmpty(member.headerUrl) && messageController != null) {
                int size = JDHMessageItemHelper.dp(context, 40);
                messageController.loadImage(avatar, member.headerUrl, res, size, size);
            } else {
                avatar.setImageResource(res);
            }
        }
        if (nameText != null) {
            JDHMessageConfig config = messageController == null ? null : messageController.getMessageConfig();
            boolean show = config != null && config.showMemberName && member != null && !TextUtils.isEmpty(member.memberName);
            nameText.setVisibility(show ? View.VISIBLE : View.GONE);
            nameText.setText(show ? member.memberName : null);
        }
    }

    /** Shows the send state: spinner while sending, the fail icon (tap to resend) after a failure. */
    protected void setStatus() {
        int state = chatMessage == null ? 0 : chatMessage.baseMessage.msgParam.state;
        if (checkBox != null) {
            checkBox.setVisibility(View.GONE);
        }
        if (progress != null) {
            progress.setVisibility(state == MsgParam.STATE_SENDING ? View.VISIBLE : View.INVISIBLE);
        }
        if (fail != null) {
            fail.setVisibility(state == MsgParam.STATE_FAILED ? View.VISIBLE : View.INVISIBLE);
        }
        if (tipLayout != null) {
            boolean risk = chatMessage != null && showRiskTip();
            tipLayout.setVisibility(risk ? View.VISIBLE : View.GONE);
            if (risk) {
                JDHMessageItemHelper.resetTipText(tipText, messageController.formatMessageRiskTip(chatMessage),
                        messageController.getMessageConfig().getMessageRiskStyle());
            }
        }
    }

    protected void setOnClickListener() {
        contentView.setOnClickListener(v -> {
            if (chatMessage != null) {
                onContentViewClicked(chatMessage);
            }
        });
        contentView.setOnLongClickListener(v -> onContentViewLongClicked(v, chatMessage));
        if (fail != null) {
            fail.setOnClickListener(v -> {
                if (chatMessage != null && messageController != null) {
                    messageController.resendMessage(chatMessage.baseMessage);
                }
            });
        }
    }

    /** True when the message carries a risk tip and the page's config gives it a style. */
    protected boolean showRiskTip() {
        return messageController != null && messageController.getMessageConfig() != null
                && !TextUtils.isEmpty(messageController.formatMessageRiskTip(chatMessage));
    }

    protected void onContentViewClicked(JDHChatMessage message) {
    }

    /** Opens the menu that getMenus gives for the message, anchored at v. */
    protected boolean onContentViewLongClicked(View v, JDHChatMessage message) {
        if (message == null || v == null) {
            return false;
        }
        final List<JDHPopupMenuItem> items = getMenus(message);
        if (items == null || items.isEmpty()) {
            return false;
        }
        PopupMenu popup = new PopupMenu(context, v);
        for (int i = 0; i < items.size(); i++) {
            popup.getMenu().add(0, i, i, items.get(i).title);
        }
        popup.setOnMenuItemClickListener(item -> {
            onPopupMenuClicked(message, items.get(item.getItemId()));
            return true;
        });
        popup.show();
        return true;
    }

    protected List<JDHPopupMenuItem> getMenus(JDHChatMessage message) {
        return new ArrayList<>();
    }

    protected void onPopupMenuClicked(JDHChatMessage message, JDHPopupMenuItem menuItem) {
    }

    /** Own messages may be revoked while the config allows it and the message is young enough. */
    protected boolean canRevoke(long messageTime) {
        JDHMessageConfig config = messageController == null ? null : messageController.getMessageConfig();
        return config != null && config.canRevoke()
                && JDHChatDateTimeUtils.compareDatetimeBetweenNMinutes(messageTime, System.currentTimeMillis(), config.revokeMinutes);
    }
}
