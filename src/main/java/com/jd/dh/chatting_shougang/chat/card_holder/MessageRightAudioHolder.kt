/*
 * Renders the user's own voice message on the right and adds playback-mode and revoke actions.
 * setupContentView sizes the bubble from the duration and picks the play icon by asking the
 * controller whether this message is playing, and a tap is passed to the controller. The
 * long-press menu toggles a global audio play mode kept in JDHSettingManager and, for eligible
 * messages, offers revoke. onPopupMenuClicked applies the choice.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jd.dh.R
import com.jd.dh.jdh_im.bean.VoiceMessage
import com.jd.jdh_chat.setting.JDHSettingManager
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.entry.JDHPopupMenuItem
import com.jd.jdh_chat.ui.helper.JDHMessageItemHelper
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight
import com.jd.jdh_chat.util.JDHChatDateTimeUtils

/**
 * 自己语音消息holder
 */
class MessageRightAudioHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) :
    JDHMessageVHBaseRight(inflate, v, messageController) {
    /**
     * Looked up once in initContentViews. Only durationTv is required while binding; the other two
     * are handed to JDHMessageItemHelper as they are.
     */
    private var parentLl: LinearLayout? = null
    private var durationTv: TextView? = null
    private var audioIv: ImageView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_voice_msg
    }

    override fun initContentViews(contentView: View?) {
        contentView?.let {
            parentLl = it.findViewById(R.id.chat_message_audio_right_ll)
            durationTv = it.findViewById(R.id.chat_message_audio_playtime_right_tv)
            audioIv = it.findViewById(R.id.chat_message_audio_right_iv)
        }
    }

    /*==========================================
    UI逻辑
    *===========================================*/

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        if (chatMessage != null && chatMessage.baseMessage is VoiceMessage) {
            val voiceMessage = chatMessage.baseMessage as VoiceMessage
            //根据语音时长，设置布局的宽度
            JDHMessageItemHelper.setAudioItemWidth(context, voiceMessage.duration, parentLl)
            //根据是否是 左边，是否在播放，设置声音播放的图片
            val voicePlaying = if (messageController == null) false else messageController!!.isVoicePlaying(chatMessage.msgId)
            JDHMessageItemHelper.setAudioImage(audioIv, false, voicePlaying)
            //设置时长
            durationTv ?: throw NullPointerException()
            durationTv!!.text = "${voiceMessage.duration}\""
        } else {
            //根据是否是 左边，是否在播放，设置声音播放的图片
            JDHMessageItemHelper.setAudioImage(audioIv, false, false)
            // Clearing the label keeps a recycled holder from showing the previous message's
            // duration.
            durationTv ?: throw NullPointerException()
            durationTv!!.text = ""
        }
    }

    override fun onContentViewClicked(message: JDHChatMessage?) {
        if (this.messageController != null && message != null && message.baseMessage is VoiceMessage) {
            messageController!!.onVoiceMessageClicked(message.baseMessage as VoiceMessage)
        }
    }

    override fun getMenus(message: JDHChatMessage): MutableList<JDHPopupMenuItem> {
        var list = ArrayList<JDHPopupMenuItem>()
        // 切换播放音频模式
        val settingManager: JDHSettingManager = JDHSettingManager.getInstance()
        // Any mode other than 1 shows item 2, so exactly one of the two mode items appears.
        if (settingManager.audioPlayMode == 1) {
            list.add(JDHPopupMenuItem(1, "扬声器模式"))
        } else {
            list.add(JDHPopupMenuItem(2, "听筒模式"))
        }
        // Revoke, code 3, is offered only when msgParam.state is 4 and canRevoke also holds.
        if (message.baseMessage.msgParam.state == 4 && canRevoke(message.timestamp)) {
            list.add(JDHPopupMenuItem(3, "撤回"))
        }
        return list
    }

    /**
     * Needs a controller with a messageConfig. The result is the config's canRevoke combined with
     * the JDHChatDateTimeUtils check of the message time against the current time, using a window
     * of 2.
     */
    protected override fun canRevoke(messageTime: Long): Boolean {
        if (messageController != null && messageController!!.messageConfig != null)
            return messageController!!.messageConfig.canRevoke() && JDHChatDateTimeUtils.compareDatetimeBetweenNMinutes(
                messageTime,
                System.currentTimeMillis(),
                2 // 单位是分
            )
        return false
    }

    override fun onPopupMenuClicked(chatMessage: JDHChatMessage?, menuItem: JDHPopupMenuItem?) {
        // 设置播放模式
        if (menuItem != null && menuItem.itemCode == 1) {
            // Item 1 stores mode 2 and item 2 stores mode 1, the opposite of the mode that showed
            // them. If this message is the one currently playing, it is handed to rePlayVoice
            // after the change.
            if (chatMessage != null) {
                val setting: JDHSettingManager = JDHSettingManager.getInstance()
                setting.audioPlayMode = 2
                if (messageController != null && messageController!!.isVoicePlaying(chatMessage.msgId)) {
                    messageController!!.rePlayVoice(chatMessage.baseMessage as VoiceMessage)
                }
            }
        } else if (menuItem != null && menuItem.itemCode == 2) {
            if (chatMessage != null) {
                val setting: JDHSettingManager = JDHSettingManager.getInstance()
                setting.audioPlayMode = 1
                if (messageController != null && messageController!!.isVoicePlaying(chatMessage.msgId)) {
                    messageController!!.rePlayVoice(chatMessage.baseMessage as VoiceMessage)
                }
            }
        } else if (menuItem != null && menuItem.itemCode == 3) {
            if (chatMessage != null) {
                // Revoke goes straight to the controller; the state and time checks ran only when
                // the menu was built.
                messageController.revokeMessage(chatMessage.baseMessage)
            }
        }
    }
}
