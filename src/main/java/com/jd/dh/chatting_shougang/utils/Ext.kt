package com.jd.dh.chatting_shougang.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

/**
 * Loads an image url into this view at width x height (ignored when not positive), showing
 * placeholder while loading and on failure. circle crops to a circle.
 */
fun ImageView.load(url: String?, listener: RequestListener<Drawable>?, @DrawableRes placeholder: Int,
                   width: Int, height: Int, circle: Boolean) {
    Glide.with(this).load(url).options(placeholder, width, height, circle).listener(listener).into(this)
}

/**
 * Shows the first frame of the video at url; previewUrl, an image of that frame if the server
 * has one, is shown until the frame is decoded.
 */
fun ImageView.loadVideo(url: String?, listener: RequestListener<Drawable>?, previewUrl: String?,
                        @DrawableRes placeholder: Int, width: Int, height: Int, circle: Boolean) {
    val request = Glide.with(this).load(url).options(placeholder, width, height, circle)
        .apply(RequestOptions.frameOf(0))
    val preview = if (previewUrl.isNullOrEmpty()) null else Glide.with(this).load(previewUrl)
    request.thumbnail(preview).listener(listener).into(this)
}

private fun RequestBuilder<Drawable>.options(placeholder: Int, width: Int, height: Int, circle: Boolean): RequestBuilder<Drawable> {
    var options = RequestOptions().placeholder(placeholder).error(placeholder)
    if (width > 0 && height > 0) options = options.override(width, height)
    if (circle) options = options.circleCrop()
    return apply(options)
}
