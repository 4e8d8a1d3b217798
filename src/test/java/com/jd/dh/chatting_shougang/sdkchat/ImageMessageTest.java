/*
 * Sends pictures from the chat page by delivering a fake album result for request 1013, then
 * follows the newest row in the message list. One test first hands over a file that does not exist
 * yet, so the send fails; it then writes the file, taps the fail mark and waits for the patient to
 * receive an image. The other test writes the file first and checks that the bubble draws a bitmap
 * with the file's proportions.
 */
package com.jd.dh.chatting_shougang.sdkchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.utils.ImageSelectUtils;
import com.jd.dh.host.patient.PatientClient;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class ImageMessageTest extends StandInCase {
    private static void writePng(File f) throws Exception {
        // 64 by 48 pixels gives the 4:3 shape that imageShown checks.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
    }

    /** The picture the album hands back (request 1013). */
    private static void pick(Activity page, File f) {
        ArrayList<ImageSelectUtils.ImageInfo> images = new ArrayList<>();
        images.add(new ImageSelectUtils.ImageInfo("1", f.getAbsolutePath(), null, f.getName(), null, 1, 0));
        // ImageSelectUtils.EXTRA_IMAGES carries the list of ImageInfo entries, as the album's own
        // result does.
        shadowOf(page).callOnActivityResult(1013, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(ImageSelectUtils.EXTRA_IMAGES, images));
    }

    private static View lastRow(Activity page) {
        RecyclerView list = ImPageViews.list(page);
        // Only laid-out rows are children, so with the list at its end the last child is the
        // newest message.
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** An image that failed to go out is sent again with a tap on its fail mark. */
    @Test
    public void resendFailedImage() throws Exception {
        try (PatientClient patient = new PatientClient("user_pin_40001")) {
            Activity page = Pages.openDdChatting("sid_20001", 20001);
            Pages.idleUntil(() -> ImPageViews.shows(page, "Mimi vomited twice this morning."));
            File f = new File(page.getCacheDir(), "ear.png");
            // The file has not been written yet at this point, which is what makes the send fail
            // and the fail mark appear.
            pick(page, f);
            assertTrue(Pages.idleUntil(() -> lastRow(page).findViewById(com.jd.dh.jdh_chat.R.id.jdh_msg_fail).isShown()));
            writePng(f);
            lastRow(page).findViewById(com.jd.dh.jdh_chat.R.id.jdh_msg_fail).performClick();
            JsonObject got = null;
            // Short 50 ms waits alternate with idling the main looper, so the upload can progress;
            // if nothing arrives within 10 s, got stays null and the next line fails.
            for (long end = System.currentTimeMillis() + 10_000; got == null && System.currentTimeMillis() < end; ) {
                Pages.idle();
                got = patient.nextMessage(50);
            }
            assertEquals("image", got.getAsJsonObject("body").get("type").getAsString());
            // After a successful resend the fail mark must be hidden again.
            assertTrue(Pages.idleUntil(() -> !lastRow(page).findViewById(com.jd.dh.jdh_chat.R.id.jdh_msg_fail).isShown()));
        }
    }

    /** The sent picture is drawn in its bubble from the file server. */
    @Test
    public void imageShown() throws Exception {
        Activity page = Pages.openDdChatting("sid_20001", 20001);
        Pages.idleUntil(() -> ImPageViews.shows(page, "Mimi vomited twice this morning."));
        File f = new File(page.getCacheDir(), "ear.png");
        writePng(f);
        pick(page, f);
        assertTrue(Pages.idleUntil(() -> {
            Drawable d = ((ImageView) lastRow(page).findViewById(com.jd.dh.jdh_chat.R.id.jdh_msg_image)).getDrawable();
            // Any scale of 64 by 48 passes: 48*4 = 192 = 64*3, and 96*4 = 128*3 for double the
            // size.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getHeight() * 4 == ((BitmapDrawable) d).getBitmap().getWidth() * 3;
        }));
    }
}
