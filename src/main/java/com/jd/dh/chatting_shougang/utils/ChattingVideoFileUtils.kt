/*
 * Builds timestamp-named .mp4 paths in a "video" folder under the app's internal files directory,
 * and deletes every file in that folder; both functions swallow exceptions, so getVideoFile
 * returns null on failure.
 */
package com.jd.dh.chatting_shougang.utils

import android.content.Context
import java.io.File

fun getVideoFile(context: Context): File? {
    return try {
        val path = context.filesDir.absolutePath + File.separator + "video" + File.separator + System.currentTimeMillis() + ".mp4"
        val file = File(path)
        // A leftover file with the same millisecond name is removed, so the caller always starts
        // with an empty path.
        if (file.exists()) {
            file.delete()
        }
        file.parentFile?.mkdirs()
        file
    } catch (e: Exception){
        null
    }
}

fun deleteAllVideoFile(context: Context) {
    try {
        // The timestamped name is built only to reach its parent, which is the shared video
        // folder.
        val path = context.filesDir.absolutePath + File.separator + "video" + File.separator + System.currentTimeMillis() + ".mp4"
        val file = File(path)
        val parent = file.parentFile
        if (parent != null && parent.exists()){
            parent.listFiles()?.forEach {
                try {
                    it.delete()
                }catch (e: Exception){

                }
            }
        }
    }catch (e: Exception){

    }
}
