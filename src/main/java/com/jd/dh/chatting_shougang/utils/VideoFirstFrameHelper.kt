package com.jd.dh.chatting_shougang.utils

import android.os.Looper
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.ReturnCode
import com.arthenica.ffmpegkit.SessionState
import com.facebook.stetho.common.LogUtil
import com.jd.dh.common.AppParam
import com.jd.dh.common.utils.FileUtils
import com.jd.dh.common.utils.secret.MD5
import java.io.File

/**
 * Extracts a video URL's first frame into a JPEG in the cache's frame folder, using asynchronous
 * FFmpegKit sessions. The JPEG is named by the URL's MD5, so an existing file means the frame is
 * already present. A map keyed by URL keeps one session per video, so calls made while a session
 * is created or running start nothing new. cancelAll cancels all tracked sessions and empties the
 * map.
 */
object VideoFirstFrameHelper {
    /**
     * Entries are removed only by a later getFirstFrame call for the same URL or by cancelAll; the
     * completion callback leaves them in place.
     */
    private val videoSessionList = mutableMapOf<String, FFmpegSession>()

    fun getFirstFrame(url: String) {
        try {
            val md5VideoPath = MD5.getStringMD5(url)
            val context = AppParam.application
            val cacheDir = File(context.cacheDir, "frame")//存放路径
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            val filePath = cacheDir.absolutePath + "/" + md5VideoPath + ".jpg"
            LogUtil.e("==>>FFmpegSessionCompleteCallback:filePath: $filePath")
            if (FileUtils.isFileExist(filePath)) return
            val session = videoSessionList[url]
            LogUtil.e("==>>FFmpegSessionCompleteCallback:state: ${session?.state}")
            // A null session falls to else; FAILED or unknown states are dropped and retried,
            // while COMPLETED is dropped without retry even if no file exists.
            when (session?.state) {
                SessionState.CREATED -> return
                SessionState.RUNNING -> return
                SessionState.FAILED -> {
                    videoSessionList.remove(url)
                }
                SessionState.COMPLETED -> {
                    videoSessionList.remove(url)
                    return
                }
                else -> {
                    videoSessionList.remove(url)
                }
            }
            // Arguments are passed separately so the url cannot inject extra ffmpeg options
            videoSessionList[url] = FFmpegKit.executeWithArgumentsAsync(
                arrayOf("-i", url, "-ss", "00:00:00.001", "-vframes", "1", "-f", "image2", filePath),
            ) { session ->
                if (session.returnCode.value == ReturnCode.SUCCESS) {
                    // Both branches only log, including whether the callback runs on the main
                    // thread.
                    LogUtil.e("==>>FFmpegSessionCompleteCallback:COMPLETED->" + (Looper.getMainLooper() == Looper.myLooper()))
                } else if (session.returnCode.value == ReturnCode.CANCEL) {
                    LogUtil.e("==>>FFmpegSessionCompleteCallback:COMPLETED->" + (Looper.getMainLooper() == Looper.myLooper()))
                }
            }
        } catch (e: Exception) {
        }
    }

    fun cancelAll() {
        videoSessionList.forEach {
            try {
                it.value.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        videoSessionList.clear()
    }
}
