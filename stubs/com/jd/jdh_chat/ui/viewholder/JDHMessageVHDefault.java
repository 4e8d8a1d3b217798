/*
 * Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): the SDK's own bubble, used for every message type
 * the page's callback gives no holder for. Text and images are drawn in full; other kinds as a one-line summary.
 */
package com.jd.jdh_chat.ui.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.dh.jdh_chat.R;
import com.jd.dh.jdh_im.bean.BaseMessage;
import com.jd.dh.jdh_im.bean.CustomMessage;
import com.jd.dh.jdh_im.bean.ImageMessage;
import com.jd.dh.jdh_im.bean.MsgParam;
import com.jd.dh.jdh_im.bean.TextMessage;
import com.jd.dh.jdh_im.bean.VideoMessage;
import com.jd.dh.jdh_im.bean.VoiceMessage;
import com.jd.jdh_chat.ui.config.JDHMessageConfig;
import com.jd.jdh_chat.ui.controller.JDHChatMessageController;
import com.jd.jdh_chat.ui.entry.JDHChatMessage;
import com.jd.jdh_chat.ui.entry.JDHPopupMenuItem;
import com.jd.jdh_chat.ui.helper.JDHMessageItemHelper;
import com.jd.jdh_chat.ui.style.JDHMessageGlobalStyle;
import com.jd.jdh_chat.ui.style.JDHTextMessageStyle;

import java.util.ArrayList;
import java.util.List;

public class JDHMessageVHDefault extends JDHMessageVHBase {
    private static final int MENU_COPY = 1;
    private static final int MENU_REVOKE = 2;
    private final boolean self;
    private final boolean notice;
    private TextView text;
    private ImageView image;
    private TextView linkTip;

    public JDHMessageVHDefault(LayoutInflater inflater, View itemView, JDHChatMessageController controller,
            boolean self, boolean notice) {
        super(inflater, itemView, controller);
        this.self = self;
        this.notice = notice;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.jdh_message_content_default;
    }

    @Override
    protected void initContentViews(View contentView) {
        text = contentView.findViewById(R.id.jdh_msg_text);
        image = contentView.findViewById(R.id.jdh_msg_image);
        linkTip = contentView.findViewById(R.id.jdh_msg_link_tip);
    }

    @Override
    protected void setupContentView(View contentView, JDHChatMessage message) {
        BaseMessage base = message.baseMessage;
        JDHMessageConfig config = messageController.getMessageConfig();
        boolean isImage = !notice && base instanceof ImageMessage;
        image.setVisibility(isImage ? View.VISIBLE : View.GONE);
        text.setVisibility(isImage ? View.GONE : View.VISIBLE);
        linkTip.setVisibility(View.GONE);
        text.setMovementMethod(null);
        if (notice) {
            JDHMessageGlobalStyle style = config == null ? null : config.getGlobalMessageStyle();
            text.setText(noticeText(base));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, style != null && style.textSize > 0 ? style.textSize : 11);
            text.setTextColor(style != null && style.textColor != 0 ? messageController.resolveColor(style.textColor) : 0xFF999999);
            text.setBackgroundResource(style == null ? 0 : style.globalBg);
        } else if (isImage) {
            ImageMessage img = (ImageMessage) base;
            String src = !TextUtils.isEmpty(img.url) ? img.url : img.path;
            messageController.loadImage(image, src, android.R.drawable.ic_menu_gallery,
                    JDHMessageItemHelper.dp(context, 120), JDHMessageItemHelper.dp(context, 160));
        } else {
            JDHTextMessageStyle style = config == null ? null
                    : self ? config.getTextMessageRightStyle() : config.getTextMessageLeftStyle();
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(style != null && style.textColor != 0 ? style.textColor : 0xFF333333);
            text.setBackgroundResource(style == null ? 0 : style.backgroundRes);
            if (style != null && style.textLinkColor != 0) {
                text.setLinkTextColor(style.textLinkColor);
            }
            if (message.linkText != null) {
                text.setText(message.linkText);
                text.setMovementMethod(LinkMovementMethod.getInstance());
                if (!TextUtils.isEmpty(message.linkTip)) {
                    linkTip.setVisibility(View.VISIBLE);
                    linkTip.setText(message.linkTip);
                }
            } else {
                text.setText(summary(base));
            }
        }
    }

    private String noticeText(BaseMessage base) {
        if (base.msgParam.state == MsgParam.STATE_REVOKED) {
            return messageController.isSelf(base) ? "你撤回了一条消息" : "对方撤回了一条消息";
        }
        return summary(base);
    }

    private String summary(BaseMessage base) {
        if (base instanceof TextMessage) {
            return ((TextMessage) base).content;
        } else if (base instanceof VoiceMessage) {
            return "[语音] " + ((VoiceMessage) base).duration + "\"";
        } else if (base instanceof VideoMessage) {
            return "[视频]";
        } else if (base instanceof ImageMessage) {
            return "[图片]";
        } else if (base instanceof CustomMessage && !TextUtils.isEmpty(((CustomMessage) base).content)) {
            return ((CustomMessage) base).content;
        }
        return "[消息]";
    }

    @Override
    protected void setStatus() {
        super.setStatus();
        if (notice && tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onContentViewClicked(JDHChatMessage message) {
        BaseMessage base = message.baseMessage;
        if (notice) {
            return;
        }
        if (base instanceof ImageMessage || base instanceof VideoMessage) {
            messageController.showBigMedia(base);
        } else if (base instanceof VoiceMessage) {
            messageController.onVoiceMessageClicked((VoiceMessage) base);
        }
    }

    @Override
    protected List<JDHPopupMenuItem> getMenus(JDHChatMessage message) {
        List<JDHPopupMenuItem> items = new ArrayList<>();
        if (notice) {
            return items;
        }
        if (message.baseMessage instanceof TextMessage) {
            items.add(new JDHPopupMenuItem(MENU_COPY, "复制"));
        }
        if (self && message.baseMessage.msgParam.state == MsgParam.STATE_SENT && canRevoke(message.timestamp)) {
            items.add(new JDHPopupMenuItem(MENU_REVOKE, "撤回"));
        }
        return items;
    }

    @Override
    protected void onPopupMenuClicked(JDHChatMessage message, JDHPopupMenuItem menuItem) {
        if (menuItem.itemCode == MENU_COPY) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("", ((TextMessage) message.baseMessage).content));
            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
        } else if (menuItem.itemCode == MENU_REVOKE) {
            messageController.revokeMessage(message.baseMessage);
        }
    }
}
