/*
 * Renders a centered chat card that starts a video consultation when tapped. getContentLayout
 * names the layout, initContentViews caches its root and setupContentView binds each message by
 * reading diagId from a custom message's data. On tap, camera, microphone and phone-state
 * permissions are requested against the current activity, and the call is raised with the
 * constructor's entity only when they are granted.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.Manifest
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.jd.dh.R
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity
import com.jd.dh.chatting_shougang.utils.VideoCallDelegate
import com.jd.dh.common.tools.permission.PermissionCallback
import com.jd.dh.common.tools.permission.PermissionUtil
import com.jd.dh.common.tools.toast.JdToast
import com.jd.dh.common.utils.ActivityManagerUtil
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseCenter

/**
 * 开启视频问诊
 *
 */
class MessageCenterLaunchVideoHolder(
        inflate: LayoutInflater,
        v: View,
        messageController: JDHChatMessageController,
        val inquiryDetailEntity: InquiryDetailEntity
) : JDHMessageVHBaseCenter(inflate, v, messageController) {

    /**
     * Stays null until initContentViews finds the root; while null, no tap handler is attached.
     */
    private var viewRoot: ConstraintLayout ?= null

    override fun getContentLayout(): Int {
        return R.layout.chatting_center_holder_launch_video_consultation
    }

    override fun initContentViews(contentView: View?) {
        contentView?.apply {
            viewRoot = contentView.findViewById(R.id.chatting_holder_center_call_video_cl)
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        chatMessage?.let {chat ->
            (chat.baseMessage as? CustomMessage)?.let {
                // With no data or no diagId nothing is bound, so the root keeps any listener it
                // already had.
                if(it.data != null && it.data["diagId"] != null){
                    // The cast throws if diagId holds a non-String value such as a number.
                    var diagId: String = it.data["diagId"] as String
                    
                    viewRoot?.let {viewRoot ->
                        viewRoot.setOnClickListener {
                            // The activity is looked up at tap time; with none, the tap does
                            // nothing.
                            if (ActivityManagerUtil.getCurrentActivity() != null) {
                                PermissionUtil.requestPermissionNoDialog(
                                    ActivityManagerUtil.getCurrentActivity(),
                                    PermissionCallback { isGranted: Boolean ->
                                        if (isGranted) {
                                            // The activity is fetched again after the permission
                                            // result.
                                            VideoCallDelegate.doRaiseVideoTelephony(inquiryDetailEntity, diagId, ActivityManagerUtil.getCurrentActivity())
                                        } else {
                                            JdToast.toast("同意权限之后才能使用此功能")
                                        }
                                    }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
