/*
 * Tests that a picture the patient sends shows on the ListView chat page and opens full screen
 * when tapped. Each test stores a file through FileServerMedia.put, and received sends it as a
 * patient message and taps the newest picture once it is drawn. The test then checks the intent
 * the tap started and opens that screen. A .jpg must open the image preview with the message under
 * "image" and isGif false. A .gif must open the GIF preview with the message under "message".
 */
package com.jd.dh.chatting_shougang.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.activity.ActivityGifImagePreview;
import com.jd.dh.chatting_shougang.activity.ActivityImagePreview;
import com.jd.dh.chatting_shougang.view.PullToTopLoadListView;
import com.jd.dh.host.patient.PatientClient;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

/** ListView chat page: a picture the patient sends, tapped, opens full screen (a .gif in the GIF preview). */
public class ReceivedImageTest extends StandInCase {

    @Test
    public void receivedPictureOpensFullScreen() throws Exception {
        // A 40 by 30 jpg, so the preview's decoded bitmap width can be checked as 40.
        String url = FileServerMedia.put("food.jpg", FileServerMedia.picture("jpg", 40, 30));
        // A BitmapDrawable background marks the row's still picture as drawn.
        View picture = received(url, v -> v.getBackground() instanceof BitmapDrawable);
        Intent open = shadowOf((Activity) picture.getContext()).getNextStartedActivity();
        assertEquals(ActivityImagePreview.class.getName(), open.getComponent().getClassName());
        assertEquals(url, ((TbChatMessages) open.getSerializableExtra("image")).url);
        // The default is true, so a missing extra fails this check as well as a true one.
        assertFalse(open.getBooleanExtra("isGif", true));
        ImageView full = Pages.start(open).findViewById(R.id.quickPhoto);
        assertEquals(40, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void receivedGifOpensTheGifPreview() throws Exception {
        View picture = received(FileServerMedia.put("jump.gif", FileServerMedia.picture("gif", 24, 16)), v -> v.getDrawable() instanceof GifDrawable);
        Intent open = shadowOf((Activity) picture.getContext()).getNextStartedActivity();
        assertEquals(ActivityGifImagePreview.class.getName(), open.getComponent().getClassName());
        // Compared with a fixed http address rather than the value put returned, so the message
        // must carry exactly this form.
        assertEquals("http://files.example/files/media/jump.gif", ((TbChatMessages) open.getSerializableExtra("message")).url);
        ImageView gif = Pages.start(open).findViewById(R.id.gifImage);
        // The GIF loads after the screen starts, so the test waits for the drawable instead of
        // reading it at once.
        assertTrue(Pages.idleUntil(() -> gif.getDrawable() instanceof GifDrawable));
    }

    /** The patient sends the picture at this address; the doctor taps it on the ListView page once it shows. */
    private static View received(String url, Predicate<ImageView> drawn) throws Exception {
        // Waits for the greeting from the history, so the page is loaded before the new message is
        // sent.
        Activity page = Pages.openFromPush("sid_20001", 20001, null);
        assertTrue(Pages.idleUntil(() -> Pages.visibleTexts(page).contains("Hello, I am Dr. Lin. Has she eaten anything unusual?")));
        try (PatientClient patient = new PatientClient("user_pin_40001")) {
            // A positive return counts as sent; try-with-resources closes the client before the
            // list is checked.
            assertTrue(patient.sendMedia("sid_20001", "doctor_pin_1001", "image", url, 0) > 0);
        }
        ListView list = ((PullToTopLoadListView) page.findViewById(R.id.xplist)).getListView();
        List<View> pictures = new ArrayList<>();
        // Each pass scrolls to the last row, idles, and collects the visible left-side picture
        // views again, since list rows are rebuilt as it scrolls; it ends once the last one passes
        // drawn.
        assertTrue(Pages.idleUntil(() -> {
            list.setSelection(list.getAdapter().getCount() - 1);
            Pages.idle();
            pictures.clear();
            FileServerMedia.shown(list, R.id.chat_message_content_left_picture_msg_iv, pictures);
            // The last view in tree order is taken as the newest message.
            return !pictures.isEmpty() && drawn.test((ImageView) pictures.get(pictures.size() - 1));
        }));
        View picture = pictures.get(pictures.size() - 1);
        picture.performClick();
        return picture;
    }
}
