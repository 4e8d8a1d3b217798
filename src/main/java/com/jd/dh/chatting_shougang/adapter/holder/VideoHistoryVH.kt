/*
 * Shows one video message in the chat history list. bindViewHolder stores the message's url and
 * video flag, then fills the video view, avatar, sender label and time. createViewHolder installs
 * a click listener once, and it reads those stored fields only when tapped. A tap opens the
 * preview activity with a one-item list at position 0.
 */
package com.jd.dh.chatting_shougang.adapter.holder

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.bean.ChattingHistoryEntity
import com.jd.dh.chatting_shougang.utils.load
import com.jd.dh.chatting_shougang.utils.FixImgUtils
import com.jd.dh.common.AppParam
import com.jd.dh.common.PrivateDomainConfig
import com.jd.dh.common.utils.DateTimeUtils
import com.jd.dh.picture_viewer.bean.PicBean
import com.jd.dh.picture_viewer.bean.getVideoUrl
import com.jd.dh.picture_viewer.controller.JDHPreViewController
import com.jd.dh.picture_viewer.preview.JDHPicPreViewActivity
import com.jd.dh.picture_viewer.widget.JDHVideoKeyView
import com.jd.lib.un.utils.UnDisplayUtil

class VideoHistoryVH(itemView: View) : HistoryViewHolder(itemView) {
    private val avatar: ImageView? = itemView.findViewById<View>(R.id.iv_avatar) as? ImageView
    private val name: TextView? = itemView.findViewById<View>(R.id.tv_name) as? TextView
    private val time: TextView? = itemView.findViewById<View>(R.id.tv_time) as? TextView
    private val content: JDHVideoKeyView? = itemView.findViewById<View>(R.id.iv_content) as? JDHVideoKeyView
    /**
     * Set on each bind with a non-null entity and read by the click listener; a null or empty
     * value makes a tap do nothing.
     */
    private var imageUrl: String? = null
    private var isVideoUrl:Boolean = false

    override fun createViewHolder(context: Context): HistoryViewHolder {
        content?.setOnClickListener {
            if (!imageUrl.isNullOrEmpty()) {
                val picList = ArrayList<PicBean>()
                // The url goes in the first PicBean slot when the flag is true and in the last
                // slot otherwise, matching the two branches in bindViewHolder.
                val picBean = PicBean(if (isVideoUrl) imageUrl else null, null, null, null, true, null, null,
                        if (isVideoUrl) null else imageUrl)
                picList.add(picBean)
                val intent = Intent(context ?: AppParam.application, JDHPicPreViewActivity::class.java)
                intent.putExtra("pos", 0)
                intent.putParcelableArrayListExtra("data", picList)
                JDHPreViewController.startPreView(context ?: AppParam.application, intent)
            }
        }
        return this
    }

    override fun bindViewHolder(context: Context, entity: ChattingHistoryEntity?) {
        // A null entity returns early, leaving the views and stored fields as they were.
        if (null == entity) {
            return
        }

        imageUrl = entity.body?.url
        // falls back to false when the message carries no chat info
        isVideoUrl = entity.body?.chatinfo?.isVideoUrl ?: false

        // These are converted to pixels for the current density and are used as 150 dp width and
        // 100 dp height only by the load branch.
        val doctorDefaultHeight = UnDisplayUtil.dip2px(context, 100f)
        val patientDefaultWidth = UnDisplayUtil.dip2px(context, 150f)

        if (isVideoUrl){
            content?.load(FixImgUtils.fixImgUrl(imageUrl, "imMsg"), null, R.drawable.chating_video_default_icon, patientDefaultWidth, doctorDefaultHeight, false)
        }else{
            // getVideoUrl yields a pair whose first and second parts go to startVideoForKey.
            val videoUrl = PicBean(null, null, null, null, true, null, null, imageUrl).getVideoUrl()
            content?.startVideoForKey(videoUrl.first, R.drawable.chating_video_default_icon, videoUrl.second)
        }

        // A sender whose app id equals the configured one is shown as the doctor; any other sender
        // gets the pet avatar and the user label.
        val isDoctor = PrivateDomainConfig.JIM_APP_ID == entity.from.app
        avatar?.setImageResource(
                if (isDoctor) R.drawable.chatting_certify_default_avatar
        else {
                    val patientSex = entity.body?.chatinfo?.patientSex
                    R.drawable.avatar_pet_im
                }
        )
        name?.text = if (isDoctor) "医生" else "用户"
        time?.text =
                DateTimeUtils.timeStampToString(entity.timestamp, "yyyy-MM-dd HH:mm")
    }
}
