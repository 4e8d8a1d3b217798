/*
 * Receives patient voice messages on the chat page and plays them. receive uploads a file, sends
 * it and waits for the duration label, then returns the newest left-side audio bubble. The tests
 * check playback through the icon's AnimationDrawable and the Speaker shadow's sample counts. They
 * check the audio route through AudioManager.
 */
package com.jd.dh.chatting_shougang.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.host.patient.PatientClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;

/**
 * Speaker replaces AudioTrack here, so decoded Speex PCM is counted and paced in real time.
 */
@Config(shadows = Speaker.class)
public class VoicePlayTest extends StandInCase {
    private PatientClient patient;
    private Activity page;

    @Before
    public void open() throws Exception {
        // These permissions are granted before the page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        // Every MediaPlayer source reports a 3000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Speaker.reset();
        // close sets listenMode back to this value, so a change made during one test does not
        // carry into the next.
        MyInfo.mConfig.listenMode = 2;
        patient = new PatientClient("user_pin_40001");
        page = Voice.page();
    }

    @After
    public void close() throws Exception {
        MyInfo.mConfig.listenMode = 2;
        patient.close();
    }

    /** A received Speex voice message: a tap downloads it, decodes and plays it on the speaker, and marks it heard. */
    @Test
    public void receivedSpeexVoicePlays() throws Exception {
        View bubble = receive(Voice.speexTone(2), "voice.spx", 2);
        View unread = last(R.id.chat_message_audio_unread_tip_left_iv);
        assertTrue(unread.isShown());
        bubble.performClick();
        ImageView icon = last(R.id.voicePlay);
        // While a message plays, the icon's drawable is an AnimationDrawable.
        assertTrue(Pages.idleUntil(() -> playing(icon)));
        assertFalse(unread.isShown());
        // Waits for the icon to return to the static _1 frame, which marks the end of playback.
        assertTrue(Pages.idleUntil(() -> resId(icon) == R.drawable.chatting_audio_file_play_left_1));
        // Two seconds at 8000 Hz gives 16000 samples, the whole tone reaching the track.
        assertEquals(2 * Voice.RATE, Speaker.samples);
        // A pure sine of amplitude 8000 has an RMS near 5657; the lower bar allows for lossy Speex
        // and still rules out silence.
        assertTrue(Speaker.rms() > 2000);
        AudioManager audio = (AudioManager) page.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    /** A received AMR voice message plays (MediaPlayer) with the animation; a second tap stops it. */
    @Test
    public void receivedAmrVoicePlaysAndATapStopsIt() throws Exception {
        View bubble = receive(Voice.amrFile(3), "voice.amr", 3);
        bubble.performClick();
        ImageView icon = last(R.id.voicePlay);
        assertTrue(Pages.idleUntil(() -> playing(icon)));
        last(R.id.chat_message_audio_left_ll).performClick();
        assertTrue(Pages.idleUntil(() -> resId(icon) == R.drawable.chatting_audio_file_play_left_1));
    }

    /** The long-press menu switches to the earpiece ("听筒模式"); playback then leaves the speaker. */
    @Test
    public void earpieceModeFromTheLongPressMenu() throws Exception {
        View bubble = receive(Voice.amrFile(1), "voice.amr", 1);
        chooseFromLongPress(bubble, "听筒模式");
        AudioManager audio = (AudioManager) page.getSystemService(Context.AUDIO_SERVICE);
        // The speakerphone is switched on first, so the later false shows that playback itself
        // turned it off.
        audio.setSpeakerphoneOn(true);
        bubble.performClick();
        ImageView icon = last(R.id.voicePlay);
        assertTrue(Pages.idleUntil(() -> playing(icon)));
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }

    private View receive(byte[] file, String name, int seconds) throws Exception {
        // A positive result is taken as proof that the message was sent.
        assertTrue(patient.sendMedia("sid_20001", "doctor_pin_1001", "voice", patient.upload(file, name), seconds) > 0);
        assertTrue(Pages.idleUntil(() -> {
            Voice.scrollToEnd(page);
            // The duration label, such as 2" for two seconds, shows that the new row is in the
            // list.
            return Pages.visibleTexts(page).contains(seconds + "\"");
        }));
        return last(R.id.chat_message_audio_left_ll);
    }

    private void chooseFromLongPress(View bubble, String item) {
        assertTrue(bubble.performLongClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The chosen item must be the popup content's first child.
        TextView choice = (TextView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals(item, choice.getText().toString());
        choice.performClick();
        Pages.idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T last(int id) {
        List<View> found = new ArrayList<>();
        collect(page.getWindow().getDecorView(), id, found);
        return (T) found.get(found.size() - 1);
    }

    private static void collect(View v, int id, List<View> out) {
        // isShown also checks ancestors, so rows inside hidden parents are skipped even though
        // their children are still visited.
        if (v.getId() == id && v.isShown()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private static boolean playing(ImageView icon) {
        return icon.getDrawable() instanceof AnimationDrawable;
    }

    private static int resId(ImageView v) {
        // Returns 0 when the icon has no drawable, so polling before an image is set does not
        // fail.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
