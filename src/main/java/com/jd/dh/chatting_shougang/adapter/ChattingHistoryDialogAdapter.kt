/*
 * Binds chat-history messages into rows of a RecyclerView built on the shared BaseQuickAdapter
 * base class, using one row layout for every message. For each row, convert sets the avatar from
 * the message role and the sender name. It then uses the message type to show exactly one of a
 * text view, an image view or a video block, and finally sets the timestamp. Tapping an image or a
 * video builds a one-item PicBean list and opens JDHPicPreViewActivity through
 * JDHPreViewController.
 */
package com.jd.dh.chatting_shougang.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.bean.ChattingHistoryResp
import com.jd.dh.chatting_shougang.utils.FixImgUtils
import com.jd.dh.common.AppParam
import com.jd.dh.common.recyclerview.adapter.BaseQuickAdapter
import com.jd.dh.common.recyclerview.holder.BaseViewHolder
import com.jd.dh.common.tools.image.ImageLoader
import com.jd.dh.common.utils.JfsImgUtil
import com.jd.dh.picture_viewer.bean.PicBean
import com.jd.dh.picture_viewer.bean.getVideoUrl
import com.jd.dh.picture_viewer.controller.JDHPreViewController
import com.jd.dh.picture_viewer.preview.JDHPicPreViewActivity
import com.jd.dh.picture_viewer.widget.JDHVideoKeyView

/**
 * The row layout is passed to the base adapter, and the trailing null is passed as its initial
 * data.
 */
class ChattingHistoryDialogAdapter(rv: RecyclerView) :
        BaseQuickAdapter<ChattingHistoryResp.DongDongMsgDto, BaseViewHolder>(rv, R.layout.chatting_adapter_bottom_chat_history, null) {

    /**
     * Rows are recycled, so every view this method leaves untouched keeps whatever the previous
     * message set on it.
     */
    override fun convert(helper: BaseViewHolder, dto: ChattingHistoryResp.DongDongMsgDto, position: Int, isScrolling: Boolean) {
        // When role is null, the avatar background is left as it was on the recycled row.
        dto.role?.let {
            val avatarIv = helper.getView<ImageView>(R.id.bottom_dialog_history_avatar_iv)
            when (it.toInt()) {
                // Role 1 gets the pet avatar; any other role, such as 0 or 2, gets the default
                // history avatar.
                1 -> avatarIv.setBackgroundResource(R.drawable.avatar_pet_im)
                else -> avatarIv.setBackgroundResource(R.drawable.chatting_ic_history_default_avatar)
            }
        }
        helper.setText(R.id.bottom_dialog_history_name_tv, dto.name)
        // Only types 1, 2 and 4 are handled; a null or other type leaves the content views'
        // visibility as a recycled row had it.
        dto.type?.let {
            when (it.toInt()) {
                1 -> {
                    helper.setVisible(R.id.bottom_dialog_history_content_tv, true)
                    helper.setVisible(R.id.bottom_dialog_history_content_iv, false)
                    helper.setVisible(R.id.videoLayout, false)
                    helper.setText(R.id.bottom_dialog_history_content_tv, dto.content)
                }
                2 -> {
                    val contentIv = helper.getView<ImageView>(R.id.bottom_dialog_history_content_iv)
                    helper.setVisible(R.id.bottom_dialog_history_content_tv, false)
                    helper.setVisible(R.id.videoLayout, false)
                    contentIv.visibility = View.VISIBLE
                    // The same converted URL is used both for display and later for the preview,
                    // so the click handler captures it here.
                    val imgUrl = JfsImgUtil.getHttpUrl(dto.imgUrl)
                    ImageLoader.getInstance().displayImage(helper.getView(R.id.bottom_dialog_history_content_iv), imgUrl)
                    // An empty URL makes the click do nothing rather than open an empty preview.
                    contentIv.setOnClickListener {
                        if (!TextUtils.isEmpty(imgUrl)) {
                            val picBeans = ArrayList<PicBean>()
                            picBeans.add(PicBean(FixImgUtils.fixImgUrl(imgUrl, "imMsg")))
                            // mContext can be null, so the application context from AppParam is
                            // used as a fallback for both the intent and the start call.
                            val intent = Intent(mContext ?: AppParam.application, JDHPicPreViewActivity::class.java)
                            intent.putExtra(
                                    "pos", 0)
                            intent.putParcelableArrayListExtra("data", ArrayList(picBeans))
                            JDHPreViewController.startPreView(mContext ?: AppParam.application, intent)
                        }
                    }
                }
                4 -> {
                    val videoV = helper.getView<View>(R.id.videoLayout)
                    videoV.visibility = View.VISIBLE
                    helper.setVisible(R.id.bottom_dialog_history_content_tv, false)
                    helper.setVisible(R.id.bottom_dialog_history_content_iv, false)
                    val videoView = helper.getView<JDHVideoKeyView>(R.id.iv_content)

                    // getVideoUrl returns a pair whose first and second values are passed straight
                    // to startVideoForKey along with the default video icon.
                    val videoUrl = PicBean(isVideo = true, videoUrl = dto.videoKey).getVideoUrl()
                    videoView?.startVideoForKey(videoUrl.first, R.drawable.chating_video_default_icon, videoUrl.second)

                    // The listener is on the whole videoLayout rather than on the key view, and it
                    // checks the raw videoKey, not the derived URL.
                    videoV.setOnClickListener {
                        if (!TextUtils.isEmpty(dto.videoKey)) {
                            val testUrl = mutableListOf<PicBean>()
                            testUrl.add(PicBean(isVideo = true, videoUrl = dto.videoKey))
                            val intent = Intent(mContext
                                    ?: AppParam.application, JDHPicPreViewActivity::class.java)
                            intent.putExtra("pos", 0)
                            intent.putParcelableArrayListExtra("data", ArrayList(testUrl))
                            JDHPreViewController.startPreView(mContext
                                    ?: AppParam.application, intent)
                        }
                    }
                }

            }
        }
        // The date is set for every row, whatever the role or type.
        helper.setText(R.id.bottom_dialog_history_time_tv, dto.date)
    }
}
