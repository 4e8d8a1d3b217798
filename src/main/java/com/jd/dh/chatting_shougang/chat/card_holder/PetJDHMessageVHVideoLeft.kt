/*
 * Binds a received-side video chat bubble: an upload progress ring, a cover image with a duration
 * label, and a one-item revoke menu. setupContentView tags the cover with the message id, sets the
 * ring, then hands off to fillVideoMsg. That method picks a branch from the "isVideoUrl" chatInfo
 * entry. The key branch resolves the playable URL and first frame on an IO coroutine through the
 * controller callback, using its URL cache when the callback reports cached URLs as valid. It
 * writes views on the main thread only while the cover's tag still holds the same message id. The
 * other branch loads the local file or URL at once.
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
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.entry.JDHPopupMenuItem
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseLeft
import com.jd.jdh_chat.ui.widgets.CircleProgress
import com.jd.jdh_chat.util.JDHChatDateTimeUtils
import com.jd.jdh_chat.util.JDHLogUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PetJDHMessageVHVideoLeft(inflater: LayoutInflater?, v: View?, messageController: JDHChatMessageController?) :
    JDHMessageVHBaseLeft(inflater, v, messageController) {

    private var ivVideoProgress: CircleProgress? = null

    /**
     * Log prefix only; every log line in this holder starts with this exact text.
     */
    private var tag: String = "JDHMessageVHVideoRight"

    private var image: ImageView? = null
    private var tvDuration: TextView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_message_item_video_left
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        // Set before the type check, so every bind overwrites the id, null included; the async
        // path later compares against it to spot a view reused for another message.
        image?.setTag(R.id.chatting_chat_video_img_id, chatMessage?.baseMessage?.msgParam?.msgId)
        if (chatMessage != null && chatMessage.baseMessage is VideoMessage) {
            JDHLogUtils.getInstance().e("$tag>>> setupContentView state:${chatMessage.baseMessage.msgParam.state}")
            JDHLogUtils.getInstance().e("$tag>>> setupContentView state:${chatMessage.baseMessage.msgParam.tState}")
            //这里显示百分比
            try {
                // The percent is read as text and parsed, so "45" gives 45, a missing entry gives
                // 0, and text like "abc" throws and is caught below, also giving 0.
                ivVideoProgress?.current = chatMessage.baseMessage?.chatInfo?.get("uploadPercent")?.toString()?.toInt() ?: 0
            }catch (ex:Exception){
                ivVideoProgress?.current = 0
            }

            // The ring shows only when tState is 4; any other value hides it even if a percent was
            // set above.
            ivVideoProgress?.visibility =
                if (chatMessage.baseMessage.msgParam.tState == 4) View.VISIBLE else View.GONE
            fillVideoMsg(chatMessage)
        } else {
            ivVideoProgress?.visibility = View.GONE
        }
    }

    private fun fillVideoMsg(chatMessage: JDHChatMessage) {
        // A missing entry defaults to true, the direct branch. String.toBoolean is true only for
        // "true" in any case, so any other text, such as "yes" or "1", selects the key branch.
        val isKeyVideo = (chatMessage.baseMessage?.chatInfo?.get("isVideoUrl"))?.toString()?.toBoolean() ?: true
        JDHLogUtils.getInstance().e("$tag>>> setupContentView isKeyVideo:$isKeyVideo")
        if (!isKeyVideo) {
            //如果是keyValue那边的视频
            val videoKey = (chatMessage.baseMessage as VideoMessage).url
            JDHLogUtils.getInstance().e("$tag>>> setupContentView videoKey:$videoKey")

            try {
                // A fresh scope is made per bind and not kept, so nothing here cancels earlier
                // work; stale results are dropped by the tag checks instead.
                CoroutineScope(Dispatchers.IO).launch {
                    JDHLogUtils.getInstance().e("$tag>>> setupContentView isMain1:${Looper.getMainLooper() == Looper.myLooper()}")
                    // This early main-thread step shows the local file as the cover before remote
                    // resolution, but only if the file exists and the view still belongs to this
                    // message.
                    withContext(Dispatchers.Main){
                        JDHLogUtils.getInstance().e("$tag>>> setupContentView isMain2:${Looper.getMainLooper() == Looper.myLooper()}")

                        val localPath = (chatMessage.baseMessage as VideoMessage).path
                        val localMsgIdTAG = image?.getTag(R.id.chatting_chat_video_img_id)
                        if (!TextUtils.isEmpty(localPath) && File(localPath).exists()
                            && localMsgIdTAG != null && localMsgIdTAG == chatMessage.baseMessage?.msgParam?.msgId
                        ) {
                            messageController?.loadImage(image,localPath,R.drawable.chating_video_default_icon,0,0)
                        }
                    }
                    JDHLogUtils.getInstance().e("$tag>>> setupContentView isMain3:${Looper.getMainLooper() == Looper.myLooper()}")

                    // A null controller or callback counts as no valid cache, forcing the remote
                    // lookup.
                    val isCache =
                        messageController?.callBack?.isVideoRrlByKeyValidLongTime()?: false
                    // The result is a (video URL, first-frame URL) pair; either half may be null
                    // and is passed on as is.
                    val urlAndFirstImg = if (!isCache) {
                        var videoUrlAndFirstImg =
                            messageController?.callBack?.getVideoRrlByKey(videoKey)
                        videoUrlAndFirstImg?.second?.url to videoUrlAndFirstImg?.second?.firstImgUrl

                    } else {
                        //取缓存
                        val cacheVideoUrl =
                            messageController?.callBack?.innerGetUrlByKey(videoKey, true)
                        val cacheImgUrl =
                            messageController?.callBack?.getFirstImageFromKeyByCache(videoKey)
                        // A cache hit needs only a non-empty video URL; the cached frame URL may
                        // still be null.
                        if (!TextUtils.isEmpty(cacheVideoUrl) ) {
                            cacheVideoUrl to cacheImgUrl
                        } else {
                            var videoUrlAndFirstImg =
                                messageController?.callBack?.getVideoRrlByKey(videoKey)
                            var videoUrl = videoUrlAndFirstImg?.second?.url
                            var imgUrl = videoUrlAndFirstImg?.second?.firstImgUrl
                            // Only a complete result, both URLs non-empty, is stored; a partial
                            // one is still returned but not cached.
                            if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(imgUrl)) {
                                messageController?.callBack?.innerSetUrlByKey(
                                    videoKey,
                                    videoUrl,
                                    true
                                )

                                //缓存起首帧
                                messageController?.callBack?.setKeyForFirstImg(videoKey, imgUrl)
                            }

                            videoUrl to imgUrl
                        }
                    }
                    // The else branch yields 0L; setupContentView only calls fillVideoMsg for a
                    // VideoMessage, so the cast path is the one normally taken.
                    val duration = if (chatMessage.baseMessage is VideoMessage) {
                        (chatMessage.baseMessage as VideoMessage).duration
                    } else 0L

                    //因为这个是异步的,所以防止item 还没回来就被复用了,这里的时间就会对不上了
                    val timeStr = messageController?.callBack?.formatVideoDuration(duration)

                    JDHLogUtils.getInstance().e("$tag>>> setupContentView timeStr:$timeStr")
                    // If the holder was rebound to message B while A was resolving, the tag now
                    // holds B's id and A's cover and duration are discarded.
                    withContext(Dispatchers.Main) {
                        //这里要设置显示首帧
                        val msgId = image?.getTag(R.id.chatting_chat_video_img_id)
                        if (msgId != null && msgId == chatMessage.baseMessage?.msgParam?.msgId) {
                            messageController?.loadImage(
                                image,
                                urlAndFirstImg.first,
                                urlAndFirstImg.second,
                                DensityUtil.dip2px(120f),
                                DensityUtil.dip2px(160f)
                            )
                            // A null formatted duration falls back to "00:00". This text is set only
                            // when the id check above passes.
                            tvDuration?.text = timeStr ?: "00:00"
                            // A zero duration hides the label even though its text was just set.
                            if (duration == (0).toLong()) {
                                tvDuration?.visibility = View.GONE
                            } else {
                                tvDuration?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                // Runs right after launch, usually before the coroutine finishes; the catch below
                // sees only errors thrown while launching, not those raised inside the coroutine.
                JDHLogUtils.getInstance().e("$tag>>> setupContentView end")
            }catch (ex:Exception){
                ex.printStackTrace()
                JDHLogUtils.getInstance().e("$tag>>> msg:${ex.message}")
            }
        } else {
            //如果不是keyValue那边的视频就以前的方式处理
            if (chatMessage.baseMessage is VideoMessage) {
                // The video's url is passed as the image source when no local file exists.
                var imageUrl = (chatMessage.baseMessage as VideoMessage).url
                var localPath = (chatMessage.baseMessage as VideoMessage).path
                var timeLong = (chatMessage.baseMessage as VideoMessage).duration
                var thumbUrl = (chatMessage.baseMessage as VideoMessage).thumbUrl
                //时间长短
                val timeStr = messageController?.callBack?.formatVideoDuration(timeLong)
                // Unlike the key branch, the label is shown here for every duration, zero
                // included.
                tvDuration?.visibility = View.VISIBLE
                // A local file that exists takes priority over the remote URL; thumbUrl goes in
                // the same argument slot in both calls.
                if (!TextUtils.isEmpty(localPath) && File(localPath).exists()) {
                    messageController?.loadImage(
                        image, localPath, thumbUrl,
                        DensityUtil.dip2px(120f), DensityUtil.dip2px(160f)
                    )
                    tvDuration?.text = timeStr ?: "00:00"
                } else {
                    messageController?.loadImage(
                        image, imageUrl, thumbUrl,
                        DensityUtil.dip2px(120f), DensityUtil.dip2px(160f)
                    )
                    tvDuration?.text = timeStr ?: "00:00"
                }
            }
        }
    }


    /**
     * Fills the nullable view fields; until this runs, every ?. view write in the binding methods
     * is skipped.
     */
    override fun initContentViews(contentView: View) {
        image = contentView.findViewById(R.id.ivVideoCoverLeft)
        tvDuration = contentView.findViewById(R.id.tvDurationLeft)
        ivVideoProgress = contentView.findViewById(R.id.ivVideoProgressLeft)
    }


    /**
     * 点击了bubble
     */
    override fun onContentViewClicked(message: JDHChatMessage) {
        //点击跳出去,预览大图
        if (message.baseMessage is VideoMessage && messageController != null) {
            val videoMessage = message.baseMessage as VideoMessage
            // The click opens the media viewer only when the message is a video and a controller
            // exists; otherwise it does nothing.
            messageController.showBigMedia(videoMessage)
        }
    }

    /**
     * The list is empty when revoking is not allowed, so no menu items appear.
     */
    override fun getMenus(message: JDHChatMessage): MutableList<JDHPopupMenuItem> {
        val menus = ArrayList<JDHPopupMenuItem>()
        if (canRevoke(message.timestamp)) {
            menus.add(JDHPopupMenuItem(1, "撤回"))
        }
        return menus
    }

    override fun onPopupMenuClicked(chatMessage: JDHChatMessage, menuItem: JDHPopupMenuItem) {
        // Code 1 is the single item that getMenus can add.
        if (menuItem.itemCode == 1) {
            messageController.revokeMessage(chatMessage.baseMessage)
        }
    }

    /**
     * 设定2分钟以内的可以撤回
     * @param messageTime
     * @return
     */
    protected override fun canRevoke(messageTime: Long): Boolean {
        // A null config or one that disallows revoking gives false before any time comparison is
        // made.
        return if ((messageController?.messageConfig == null) ||
            !messageController?.messageConfig!!.canRevoke()) {
            false
        } else JDHChatDateTimeUtils.compareDatetimeBetweenNMinutes(
            messageTime,
            System.currentTimeMillis(), 2
        )
    }

}
