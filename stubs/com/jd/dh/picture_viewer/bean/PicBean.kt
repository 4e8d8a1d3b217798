/* Stand-in for the host picture viewer's PicBean: one picture (url or local file) or one video (url or stored key) to preview. */
package com.jd.dh.picture_viewer.bean

import android.os.Parcel
import android.os.Parcelable
import com.jd.dh.common.utils.JfsImgUtil

class PicBean(
    var url: String? = null,
    var thumbnail: String? = null,
    var localPath: String? = null,
    var desc: String? = null,
    var isVideo: Boolean = false,
    var videoCover: String? = null,
    var videoLocalPath: String? = null,
    var videoUrl: String? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(url, thumbnail, localPath, desc).forEach { dest.writeString(it) }
        dest.writeInt(if (isVideo) 1 else 0)
        listOf(videoCover, videoLocalPath, videoUrl).forEach { dest.writeString(it) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PicBean> {
        override fun createFromParcel(p: Parcel): PicBean = PicBean(p.readString(), p.readString(), p.readString(),
            p.readString(), p.readInt() == 1, p.readString(), p.readString(), p.readString())

        override fun newArray(size: Int): Array<PicBean?> = arrayOfNulls(size)
    }
}

/** The video's playable address (a local file, a url, or a stored key on the file server) and its cover image. */
fun PicBean.getVideoUrl(): Pair<String?, String?> {
    val source = videoLocalPath?.takeIf { it.isNotEmpty() }
        ?: videoUrl?.takeIf { it.isNotEmpty() }?.let { JfsImgUtil.getHttpUrl(it) }
        ?: url
    return Pair(source, videoCover)
}
