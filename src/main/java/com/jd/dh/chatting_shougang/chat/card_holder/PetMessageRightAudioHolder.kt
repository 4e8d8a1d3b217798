/*
 * Shows an outgoing voice message as a right-side bubble with a duration label and a play-state
 * icon, and offers revoke. setupContentView sizes the bubble from the duration. It asks the
 * controller whether this msgId is playing to pick the icon. A tap forwards the voice message to
 * the controller, which owns playback. getMenus adds revoke code 2 only when state is 4 and
 * canRevoke passes, and onPopupMenuClicked hands code 2 back to the controller.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jd.dh.R
import com.jd.dh.jdh_im.bean.VoiceMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.entry.JDHPopupMenuItem
import com.jd.jdh_chat.ui.helper.JDHMessageItemHelper
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight
import com.jd.jdh_chat.util.JDHChatDateTimeUtils

/**
 * 语音消息holder
 */
class PetMessageRightAudioHolder(
        inflate: LayoutInflater,
        v: View,
        messageController: JDHChatMessageController
) : JDHMessageVHBaseRight(inflate, v, messageController) {

    /**
     * All three are filled by initContentViews. The durationTv!! in setupContentView assumes that
     * call came first.
     */
    private var parentLl: LinearLayout? = null
    private var durationTv: TextView? = null
    private var audioIv: ImageView? = null


    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_audio
    }

    override fun initContentViews(contentView: View?) {
        if (contentView != null) {
            parentLl = contentView.findViewById(R.id.holder_right_item_audio_parent)
            durationTv = contentView.findViewById(R.id.holder_right_item_audio_duration)
            audioIv = contentView.findViewById(R.id.holder_right_item_audio_iv)
        }
    }

    override fun setupContentView(view: View, chatMessage: JDHChatMessage?) {
        if (chatMessage == null || chatMessage.baseMessage !is VoiceMessage) {
            // Reset for a missing or non-voice message: icon not playing, duration empty, bubble
            // width left as it was.
            JDHMessageItemHelper.setAudioImage(audioIv, false, false)
            durationTv!!.text = ""
            return
        }
        val message = chatMessage.baseMessage as VoiceMessage
        JDHMessageItemHelper.setAudioItemWidth(message.duration,parentLl)
        // A null controller counts as not playing.
        JDHMessageItemHelper.setAudioImage(audioIv, false, messageController?.isVoicePlaying(chatMessage.msgId)?:false)
        // A duration of 15 shows as 15".
        durationTv!!.text = "${message.duration}\""
    }

    override fun onContentViewClicked(message: JDHChatMessage?) {
        if(messageController==null){
            return
        }
        if(message==null){
            return
        }
        if(message.baseMessage !is VoiceMessage){
            return
        }
        messageController.onVoiceMessageClicked(message.baseMessage as VoiceMessage)

    }

    override fun getMenus(message: JDHChatMessage?): MutableList<JDHPopupMenuItem> {
        var list = ArrayList<JDHPopupMenuItem>()
        // The message must be non-null here. Both state 4 and the time window are required,
        // otherwise the list comes back empty and no menu item is offered.
        if (message!!.baseMessage.msgParam.state == 4&&canRevoke(message.timestamp)) {
            // 2: revoke
            list.add(JDHPopupMenuItem(2, "撤回"))
        }
        return list
    }
    override fun canRevoke(messageTime: Long): Boolean {
        // Returns false when there is no controller or config, or when the config disallows
        // revoke.
        if (messageController != null && messageController.getMessageConfig() != null) {
            if (messageController.getMessageConfig().canRevoke()) {
                // revocable within 2 minutes of sending
                return JDHChatDateTimeUtils.compareDatetimeBetweenNMinutes(
                        messageTime,
                        System.currentTimeMillis(), 2
                )
            }
        }
        return false
    }

    override fun onPopupMenuClicked(message: JDHChatMessage?, menuItem: JDHPopupMenuItem?) {
        if (menuItem?.itemCode == 2 && message != null) {
            messageController.revokeMessage(message.baseMessage)
        }
    }

}
