/*
 * Static helpers that launch the camera capture screen and the image preview screens with the
 * extras each one reads.
 */
package com.jd.dh.chatting_shougang.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.jd.dh.chatting_shougang.activity.ActivityGifImagePreview;
import com.jd.dh.chatting_shougang.activity.ActivityImagePreview;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

public class UIHelper {
    /**
     * Callers compare this value in onActivityResult to recognise the camera's result.
     */
    public static final int REQUEST_CODE_CAMERA = 1014;

    /** Opens the camera writing its photo to out; the result comes back to f on request 1014. */
    public static void invokeCameraWithFileUri(Fragment f, Uri out) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        // The grant flags let the camera app read and write the output Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        f.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    public static void showActivityImagePreview(Activity a, TbChatMessages msg, boolean isGif) {
        Intent intent;
        // GIF messages go to the GIF preview under the "message" extra; other images go under
        // "image" along with isGif false.
        if (isGif) {
            intent = new Intent(a, ActivityGifImagePreview.class);
            intent.putExtra("message", msg);
        } else {
            intent = new Intent(a, ActivityImagePreview.class);
            intent.putExtra("image", msg);
            intent.putExtra("isGif", false);
        }
        a.startActivity(intent);
    }
}
