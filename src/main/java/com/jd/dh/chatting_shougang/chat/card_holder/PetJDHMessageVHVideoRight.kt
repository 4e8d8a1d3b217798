/*
 * Binds a sent (right-side) video chat message to its row: the cover image, duration text, upload
 * progress ring and play/upload icon, plus a fail/cancel button and a revoke menu.
 * setupContentView first tags the cover ImageView with the message id and sets progress and icon
 * from the message state. It then calls fillVideoMsg, which either loads the cover directly from
 * the message's url/path or, for key-based videos, resolves the key on an IO coroutine. Every
 * result from the coroutine is applied on the main thread only if the ImageView tag still equals
 * the message id, so a row recycled for another message is left alone. The view fields stay null
 * until initContentViews assigns them, and the safe calls skip any view that is still null. The
 * fail button reuses state 3 to cancel an upload and any other state to resend.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.jdh_im.bean.VideoMessage
import com.jd.dh.picture_viewer.util.DensityUtil
import com.jd.jdh_chat.load.upload.JDHUploadUtil
import com.jd.jdh_chat.ui.config.JDHMessageConfig
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.entry.JDHPopupMenuItem
import com.jd.jdh_chat.ui.helper.JDHMessageItemHelper
import com.jd.jdh_chat.ui.style.JDHMessageRiskStyle
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight
import com.jd.jdh_chat.ui.widgets.CircleProgress
import com.jd.jdh_chat.util.JDHChatDateTimeUtils
import com.jd.jdh_chat.util.JDHLogUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PetJDHMessageVHVideoRight : JDHMessageVHBaseRight {
    /**
     * Prefix for every log line written by this holder.
     */
    private var tag = "JDHMessageVHVideoRight"

    var tvDuration: TextView? = null
    var image: ImageView? = null
    private var ivVideoProgressRight: CircleProgress? = null
    private var ivVideoState: ImageView? = null

    constructor(inflater: LayoutInflater?, v: View?, messageController: JDHChatMessageController?) : super(
        inflater,
        v,
        messageController
    ) {
    }

    override fun getContentLayout(): Int {
        return R.layout.chatting_message_item_video_right
    }

    /**
     * Hides the selection checkbox and derives the progress, fail button and risk tip from
     * msgParam.state, where 3 and 5 are the only states this method tells apart.
     */
    override fun setStatus() {
        checkBox.visibility = View.GONE
        if (chatMessage != null) {
            if (chatMessage!!.baseMessage.msgParam.state == 3) {
                progress.visibility = View.INVISIBLE
            } else {
                progress.visibility = View.INVISIBLE
            }
            //显示发送失败的View
            if (chatMessage!!.baseMessage.msgParam.state == 5) {
                fail.visibility = View.VISIBLE
            } else {
                fail.visibility = View.INVISIBLE
            }
            // The cancel/failed icon chosen here overrides the visibility set just above: with
            // state 3 the fail view shows the cancel icon, with state 5 it shows the failed icon,
            // and with any other state both the fail view and the progress are hidden.
            if (chatMessage!!.baseMessage.msgParam.state == 3
                && chatMessage!!.baseMessage.msgParam.state != 5
            ) {
                //正在上传文件
                fail.visibility = View.VISIBLE
                fail.setImageResource(R.drawable.chatting_message_item_video_cancel)
            } else if (chatMessage!!.baseMessage.msgParam.state == 5) {
                fail.visibility = View.VISIBLE
                fail.setImageResource(R.drawable.chatting_message_item_video_failed)
            } else {
                fail.visibility = View.INVISIBLE
                progress.visibility = View.INVISIBLE
            }
            //风险消息提示信息的显示和形式的规定
            if (showRiskTip()) {
                var riskStyle: JDHMessageRiskStyle? = null
                var riskTip: CharSequence? = null
                if (messageController != null) {
                    val messageConfig: JDHMessageConfig? = messageController!!.getMessageConfig()
                    if (messageConfig != null) {
                        riskStyle = messageConfig.getMessageRiskStyle()
                        riskTip = messageController!!.formatMessageRiskTip(chatMessage)
                    }
                }
                if (riskStyle == null || riskTip == null) {
                    tipLayout.visibility = View.GONE
                }else{
                    tipLayout.visibility = View.VISIBLE
                    JDHMessageItemHelper.resetTipText(tipText, riskTip, riskStyle)
                }
            } else {
                tipLayout.visibility = View.GONE
            }
        } else {
            // With no bound message, every status indicator is reset so a recycled row shows none
            // of the previous message's state.
            progress.visibility = View.INVISIBLE
            fail.visibility = View.INVISIBLE
            tipLayout.visibility = View.GONE
        }
    }

    override fun setOnClickListener() {
        super.setOnClickListener()
        // One button serves two actions. In state 3 it cancels the upload by msgId and returns
        // before any resend. In every other state it hides the input and resends the base message
        // through the controller.
        fail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (chatMessage!!.baseMessage.msgParam.state == 3
                    && chatMessage!!.baseMessage.msgParam.state != 5
                ) {
                    // 取消上传
                    if (chatMessage != null && !TextUtils.isEmpty(chatMessage!!.baseMessage?.msgParam?.msgId)) {
                        JDHUploadUtil.cancelUpload(chatMessage!!.baseMessage.msgParam.msgId)
                        JDHLogUtils.getInstance().e("===>>> uploading...${chatMessage!!.msgId}")
                    }
                    return
                }

                // 重发
                if (messageController != null) {
                    messageController!!.hideInput()

                    if (chatMessage != null && chatMessage!!.baseMessage != null && messageController != null) {
                        messageController!!.resendMessage(chatMessage!!.baseMessage)
                    }
                }
            }
        })
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        // Tagging happens before any async work, even for non-video messages, so the coroutine in
        // fillVideoMsg can later compare this tag with the message it started with and ignore
        // stale results.
        image?.setTag(R.id.chatting_chat_video_img_id,chatMessage?.baseMessage?.msgParam?.msgId)
        if (chatMessage != null && chatMessage.baseMessage is VideoMessage) {
            JDHLogUtils.getInstance().e(tag + ">>> setupContentView state:${chatMessage.baseMessage.msgParam.state}")
            JDHLogUtils.getInstance().e(tag + ">>> setupContentView state:${chatMessage.baseMessage.msgParam.tState}")
            var uploading = false
            try {
                // uploadPercent comes from chatInfo as text: "45" sets the ring to 45, a missing
                // key falls back to "0", and a non-numeric value such as "abc" throws
                // NumberFormatException and also ends at 0.
                ivVideoProgressRight?.setCurrent(
                    Integer.parseInt(
                        chatMessage.baseMessage?.chatInfo?.get("uploadPercent")?.toString() ?: "0"
                    )
                )
            } catch (e: Exception) {
                ivVideoProgressRight?.setCurrent(0)
            }
            // The ring shows only while tState is 4, independent of state.
            ivVideoProgressRight?.visibility =
                if (chatMessage.baseMessage.msgParam.tState == 4) View.VISIBLE else View.GONE
            // The upload icon needs tState 4 and a state other than 5. For example, state 5 with
            // tState 4 still shows the ring but uses the play icon.
            if (chatMessage.baseMessage.msgParam.state != 5 && chatMessage.baseMessage.msgParam.tState == 4) {
                uploading = true
            }
            ivVideoState?.setImageResource(
                if (uploading) R.drawable.chatting_message_item_video_upload else R.drawable.chatting_chat_video_play
            )
            fillVideoMsg(chatMessage)
        } else {
            // A non-video message only has its ring hidden; the cover, icon and duration are left
            // untouched.
            ivVideoProgressRight?.visibility = View.GONE
        }
    }

    private fun fillVideoMsg(chatMessage: JDHChatMessage) {
        // isVideoUrl absent means true, so the url is used directly. Only the text "true",
        // ignoring case, parses as true, so "false" or "yes" both select the key-resolution path
        // below.
        val isKeyUrl = chatMessage.baseMessage?.chatInfo?.get("isVideoUrl")?.toString()?.toBoolean() ?: true
        JDHLogUtils.getInstance().e(tag + ">>> setupContentView isKeyVideo:$isKeyUrl")
        if (!isKeyUrl) {
            val videoKey = (chatMessage.baseMessage as VideoMessage).url
            JDHLogUtils.getInstance().e(tag + ">>> setupContentView videoKey:$videoKey")

            try {
                // A fresh IO scope is created on each bind, so the file checks, duration
                // formatting and key lookups below run off the main thread.
                CoroutineScope(Dispatchers.IO).launch {
                    JDHLogUtils.getInstance()
                        .e(tag + ">>> setupContentView isMain1:" + (Looper.getMainLooper() == Looper.myLooper()))
                    val path = (chatMessage.baseMessage as VideoMessage).path
                    val duration =
                        if (chatMessage.baseMessage is VideoMessage) {
                            (chatMessage.baseMessage as VideoMessage).duration
                        } else {
                            0L
                        }
                    // Formatted on the IO thread; a null controller or callback leaves timeStr
                    // null, and the views then show "00:00".
                    var timeStr = messageController?.callBack?.formatVideoDuration(duration)
                    withContext(Dispatchers.Main) {
                        JDHLogUtils.getInstance()
                            .e(tag + ">>> setupContentView isMain2:" + (Looper.getMainLooper() == Looper.myLooper()))
                        // Re-reads the tag on the main thread because the row may have been
                        // rebound to another message while the IO work ran.
                        val localMsgIdTAG = image?.getTag(R.id.chatting_chat_video_img_id)
                        // A local video file that still exists is preferred. Its path is loaded
                        // into a 120x160 dp target with the default video icon as the third
                        // argument.
                        if (!TextUtils.isEmpty(path) && File(path).exists()
                            && localMsgIdTAG != null && localMsgIdTAG == chatMessage.baseMessage?.msgParam?.msgId
                        ) {
                            //loadImageForce还是loadImage ？？？
                            messageController?.loadImage(
                                image,
                                path,
                                R.drawable.chating_video_default_icon,
                                DensityUtil.dip2px(120f),
                                DensityUtil.dip2px(160f)
                            )
                            tvDuration?.text = timeStr ?: "00:00"
                            // A zero duration hides the text instead of showing "00:00".
                            if (duration == 0L) {
                                tvDuration?.visibility = View.GONE
                            } else {
                                tvDuration?.visibility = View.VISIBLE
                            }
                            JDHLogUtils.getInstance().e(tag + ">>> setupContentView isMain2: hasLocalFile $path")
                        }

                    }
                    // If the local file exists, the cover was already handled above. Only
                    // otherwise is the key resolved to a remote URL and first-frame image.
                    if (!TextUtils.isEmpty(path) && File(path).exists()) {

                    } else {
                        JDHLogUtils.getInstance().e(tag + ">>> setupContentView timeStr:$timeStr")
                        JDHLogUtils.getInstance()
                            .e(tag + ">>> setupContentView isMain3:" + (Looper.getMainLooper() == Looper.myLooper()))
                        // A false or missing answer makes every bind query getVideoRrlByKey. A
                        // true answer tries the key caches first and goes to the network only on a
                        // cache miss.
                        val isVideoRrlByKeyValidLongTime =
                            messageController?.callBack?.isVideoRrlByKeyValidLongTime() ?: false
                        //获取播放视频需要的真实url与封面
                        val realUrlAndFirstImgUrl: Pair<String?, String?> = if (!isVideoRrlByKeyValidLongTime) {
                            //不是长效url 直接取接口获取
                            val getVideoFromNet = messageController?.callBack?.getVideoRrlByKey(videoKey)
                            // Only the second element of the callback's result is read, supplying
                            // the playable url and the first-frame image url.
                            Pair(getVideoFromNet?.second?.url, getVideoFromNet?.second?.firstImgUrl)
                        } else {
                            //拿到了长效的url，使用本地缓存的真实地址与封面
                            val cacheUrl = messageController?.callBack?.innerGetUrlByKey(videoKey, true)
                            val cacheFirstUrl = messageController?.callBack?.getFirstImageFromKeyByCache(videoKey)
                            JDHLogUtils.getInstance()
                                .e(tag + ">>> setupContentView isMain3:cacheUrl:${cacheUrl}")
                            // A cached url is used even if the cached first image is null;
                            // emptiness is checked only on the url.
                            if (!TextUtils.isEmpty(cacheUrl)) {
                                Pair(cacheUrl, cacheFirstUrl)
                            } else {
                                val getVideoFromNetAndSetCache =
                                    messageController?.callBack?.getVideoRrlByKey(videoKey)
                                val realUrl = getVideoFromNetAndSetCache?.second?.url
                                val firstImgUrl = getVideoFromNetAndSetCache?.second?.firstImgUrl
                                // The cache is written only when both the url and the first image
                                // are non-empty, so a partial network answer is shown once but
                                // fetched again next time.
                                if (!TextUtils.isEmpty(realUrl) && !TextUtils.isEmpty(firstImgUrl)) {
                                    messageController?.callBack?.innerSetUrlByKey(videoKey, realUrl, true)
                                    messageController?.callBack?.setKeyForFirstImg(videoKey, firstImgUrl)
                                }
                                Pair(realUrl, firstImgUrl)
                            }
                        }
                        JDHLogUtils.getInstance()
                            .e(tag + ">>> setupContentView isMain3:realUrlAndFirstImgUrl:${realUrlAndFirstImgUrl.first}\nsecond: ${realUrlAndFirstImgUrl.second}")

                        // Same stale-row guard as before: the resolved url is applied only if the
                        // ImageView still carries this message's id.
                        withContext(Dispatchers.Main) {
                            val msgIdTAG = image?.getTag(R.id.chatting_chat_video_img_id)
                            if (msgIdTAG != null && msgIdTAG == chatMessage.baseMessage?.msgParam?.msgId){
                                JDHLogUtils.getInstance().e(msgIdTAG.toString() + ">>> setupContentView isMain3:loadImage:${realUrlAndFirstImgUrl.first}")
                                // Loads the resolved url with the first-frame image url as the
                                // third argument, using the same 120x160 dp size as the local-file
                                // case.
                                messageController?.loadImage(
                                    image,
                                    realUrlAndFirstImgUrl.first,
                                    realUrlAndFirstImgUrl.second,
                                    DensityUtil.dip2px(120f),
                                    DensityUtil.dip2px(160f)
                                )
                                tvDuration?.text = timeStr ?: "00:00"
                                if (duration == 0L) {
                                    tvDuration?.visibility = View.GONE
                                } else {
                                    tvDuration?.visibility = View.VISIBLE
                                }
                            }
                        }
                    }

                }
                JDHLogUtils.getInstance().e(tag + ">>> setupContentView end")
            } catch (e: Exception) {
                e.printStackTrace()
                JDHLogUtils.getInstance().e(tag + ">>> msg:" + e.message)
            }
        } else if (chatMessage.baseMessage is VideoMessage) {
            // In this direct-URL branch, all four fields are read straight from the VideoMessage
            // with no network or cache lookup.
            val videoUrl = (chatMessage.baseMessage as VideoMessage).url
            val videoLoc = (chatMessage.baseMessage as VideoMessage).path
            val duration = (chatMessage.baseMessage as VideoMessage).duration
            val thumbPath = (chatMessage.baseMessage as VideoMessage).thumbUrl
            val timeStr = messageController?.callBack?.formatVideoDuration(duration)
            // Unlike the key branch, the duration view is always made visible here, so a zero
            // duration shows as the formatted text or "00:00".
            tvDuration?.visibility = View.VISIBLE
            // The existing local file wins over the remote url; thumbUrl is passed alongside
            // either source.
            if (!TextUtils.isEmpty(videoLoc) && File(videoLoc).exists()) {
                messageController?.loadImage(
                    image, videoLoc, thumbPath,
                    DensityUtil.dip2px(120f),
                    DensityUtil.dip2px(160f)
                )
                tvDuration?.text = timeStr ?: "00:00"
            } else {
                //TODO 播放时候要考虑重新获取签名url的部分
                messageController?.loadImage(
                    image, videoUrl, thumbPath,
                    DensityUtil.dip2px(120f),
                    DensityUtil.dip2px(160f)
                )
                tvDuration?.text = timeStr ?: "00:00"
            }
        }
    }

    override fun initContentViews(contentView: View) {
        // The casts are nullable, so a layout that lacks one of these ids leaves that field null
        // instead of throwing.
        image = contentView.findViewById<View>(R.id.ivVideoCoverRight) as ImageView?
        ivVideoState = contentView.findViewById<View>(R.id.ivVideoState) as ImageView?
        tvDuration = contentView.findViewById<View>(R.id.tvDurationRight) as TextView?
        ivVideoProgressRight = contentView.findViewById<View>(R.id.ivVideoProgressRight) as CircleProgress?
    }

    override fun onContentViewClicked(message: JDHChatMessage) {
        // Only video messages open the full-screen media view; other message types ignore the
        // click.
        if (message.baseMessage is VideoMessage) {
            val videoMessage: VideoMessage? = message.baseMessage as VideoMessage
            if (messageController != null) {
                messageController?.showBigMedia(videoMessage)
            }
        }
    }

    override fun getMenus(message: JDHChatMessage): MutableList<JDHPopupMenuItem> {
        val menus = ArrayList<JDHPopupMenuItem>()
        // The menu holds at most one item, revoke with code 1, and is empty when canRevoke is
        // false.
        if (canRevoke(message.timestamp)) {
            menus.add(JDHPopupMenuItem(1, "撤回"))
        }

        return menus
    }

    override fun onPopupMenuClicked(chatMessage: JDHChatMessage, menuItem: JDHPopupMenuItem) {
        // Code 1 must match the item code created in getMenus.
        if (menuItem.itemCode == 1) {
            messageController.revokeMessage(chatMessage.baseMessage)
        }
    }

    protected override fun canRevoke(messageTime: Long): Boolean {
        val messageConfig: JDHMessageConfig? = messageController?.getMessageConfig()
        // Revoke needs a message config that allows it and the message timestamp compared with the
        // current time by compareDatetimeBetweenNMinutes with 2 as the minute count. A null
        // controller or config returns false before the time check runs.
        return messageConfig != null && messageConfig.canRevoke()
                && JDHChatDateTimeUtils.compareDatetimeBetweenNMinutes(
            messageTime,
            System.currentTimeMillis(), 2
        )
    }
}
