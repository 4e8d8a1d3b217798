/*
 * Plays a voice row from a transferred chat history. The patient sends a card whose chatinfo
 * carries a one-entry history holding an uploaded AMR voice message. Once the history row shows,
 * tapping it opens a dialog. The voice control in that dialog starts and stops playback, observed
 * through which frame drawable the icon was created from.
 */
package com.jd.dh.chatting_shougang.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.host.patient.PatientClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

public class VoiceHistoryTest extends StandInCase {

    /** The transferred chat history's voice row: a tap plays it with the frame animation, a second tap stops it. */
    @Test
    public void historyVoiceRowPlaysAndStops() throws Exception {
        // Every MediaPlayer source reports a 3000 ms duration, with 0 as the second MediaInfo
        // argument.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity page = Voice.page();
        try (PatientClient patient = new PatientClient("user_pin_40001")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", "h1");
            entry.addProperty("timestamp", 1765000000000L);
            JsonObject from = new JsonObject();
            from.addProperty("pin", "user_pin_40001");
            from.addProperty("app", "jd.patient");
            entry.add("from", from);
            JsonObject body = new JsonObject();
            body.addProperty("type", "voice");
            body.addProperty("url", patient.upload(Voice.amrFile(3), "old.amr"));
            body.addProperty("duration", 3);
            body.add("chatinfo", new JsonObject());
            entry.add("body", body);
            JsonArray history = new JsonArray();
            history.add(entry);
            Map<String, Object> chatinfo = new HashMap<>();
            chatinfo.put("diagName", "Mimi");
            // The history travels as a JSON string inside chatinfo, not as a nested object.
            chatinfo.put("latestSession", history.toString());
            // A positive result is taken as proof that the card was sent.
            assertTrue(patient.sendCard("sid_20001", "doctor_pin_1001", "00010001", "", chatinfo) > 0);
        }
        // Each poll scrolls first, because new rows may arrive below the visible part of the list.
        assertTrue(Pages.idleUntil(() -> {
            Voice.scrollToEnd(page);
            return Pages.visibleTexts(page).contains("[语音]");
        }));
        page.findViewById(R.id.left_transfer_detail_content_tv).performClick();
        Pages.idle();
        // The tap opens a dialog, fetched here as the most recent one shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView length = sheet.findViewById(R.id.tv_length);
        // The length label is the history entry's duration of 3 followed by a double quote.
        assertEquals("3\"", length.getText().toString());
        ImageView icon = sheet.findViewById(R.id.tv_content);
        sheet.findViewById(R.id.voice_shape).performClick();
        Pages.idle();
        assertEquals(R.drawable.chatting_audio_file_play_left_3, resId(icon));
        // Advancing the looper clock by 300 ms moves the animation from frame _3 to _2.
        Voice.idleFor(300);
        assertEquals(R.drawable.chatting_audio_file_play_left_2, resId(icon));
        sheet.findViewById(R.id.voice_shape).performClick();
        // After the second tap, the icon has settled on _1 once 600 ms pass.
        Voice.idleFor(600);
        assertEquals(R.drawable.chatting_audio_file_play_left_1, resId(icon));
    }

    private static int resId(ImageView v) {
        // Needs a non-null drawable; it gives the resource id the drawable was created from.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
