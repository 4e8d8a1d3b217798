/*
 * Robolectric tests for hold-to-talk voice messages in the chat page: they tap the voice button,
 * feed touch sequences to the record button and check what a PatientClient receives. Every test
 * except the permission one builds its page through voicePage, which grants the microphone, sets
 * the tone source and opens the patient client before the page exists. Sent voices are awaited
 * with next(), which polls the client and skips any message that is not a voice. close() runs
 * after each test to clear the shadow recorder's static source and close the client.
 */
package com.jd.dh.chatting_shougang.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.host.patient.PatientClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class VoiceRecordTest extends StandInCase {
    /**
     * Set only by voicePage, so it stays null in the permission test; close() checks for that
     * before closing it.
     */
    private PatientClient patient;

    @After
    public void close() throws Exception {
        // clearSource is static on the shadow, so it resets recorder state that the following test
        // would otherwise inherit.
        ShadowAudioRecord.clearSource();
        if (patient != null) {
            patient.close();
        }
    }

    /** The voice button asks for the microphone: a denial toasts and keeps the keyboard, a grant opens "hold to talk". */
    @Test
    public void switchToVoiceAsksForTheMicrophone() {
        Activity page = Voice.page();
        View voiceButton = page.findViewById(R.id.audioLeft);
        // This first click makes the page request RECORD_AUDIO; answerPermission checks that
        // request and answers it with a denial.
        voiceButton.performClick();
        answerPermission(page, PackageManager.PERMISSION_DENIED);
        assertEquals("同意权限之后才能使用此功能", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.audioRecordLayout).getVisibility());

        // answerPermission answers the last request recorded by the shadow activity, so the grant
        // below goes to whichever of these clicks asked last.
        voiceButton.performClick();
        voiceButton.performClick();
        // The shadow application is granted the permission as well as the result being answered,
        // so any later check of the permission on the page also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        answerPermission(page, PackageManager.PERMISSION_GRANTED);
        assertTrue(Pages.visibleTexts(page).contains("按住 说话"));
        assertFalse(page.findViewById(R.id.editTextMiddle).isShown());
    }

    /** Hold, speak, release: the recording is uploaded and reaches the patient as a voice message with its length. */
    @Test
    public void holdToTalkThenReleaseSendsTheVoice() throws Exception {
        Activity page = voicePage();
        View button = page.findViewById(R.id.audioRecordButton);
        // A y of 10 stays inside the button; the cancel test moves to -150, above it, to trigger
        // the slide-up tip.
        Voice.touch(button, MotionEvent.ACTION_DOWN, 10);
        Voice.idleFor(500);
        assertTrue(Pages.visibleTexts(page).containsAll(Arrays.asList("松开 发送", "手指上滑，取消发送")));
        // The hold lasts about 1.6 s of real time plus the 500 ms idle, and the duration check
        // below expects 1, so the length arrives as whole seconds.
        Voice.sleep(1600);
        Voice.touch(button, MotionEvent.ACTION_UP, 10);

        // A one-element array lets the lambda keep the message it polled, so the assertions can
        // read it afterwards.
        JsonObject[] got = new JsonObject[1];
        // idleUntil keeps the page running while next() waits up to 50 ms per poll for a voice to
        // arrive.
        assertTrue(Pages.idleUntil(() -> (got[0] = next()) != null));
        JsonObject body = Voice.body(got[0]);
        assertEquals("voice", body.get("type").getAsString());
        assertEquals(1, body.get("duration").getAsInt());
        String url = body.get("url").getAsString();
        assertTrue(url, url.endsWith(".amr"));
        byte[] file = Voice.download(url);
        // "#!AMR\n" is the standard header of an AMR file, so the upload is checked as real AMR
        // data and not just by its extension.
        assertArrayEquals("#!AMR\n".getBytes(), Arrays.copyOf(file, 6));
        // The size check shows that recorded audio follows the 6-byte header.
        assertTrue(file.length > 8000);
        // The new bubble has to be on screen before its duration label, 1", shows up among the
        // visible texts.
        Voice.scrollToEnd(page);
        assertTrue(Pages.visibleTexts(page).containsAll(Arrays.asList("1\"", "按住 说话")));
    }

    /** Two recordings in a row, the second started at once: the patient gets two voices of 1 s each. */
    @Test
    public void twoRecordingsInARowSendTwoVoices() throws Exception {
        Activity page = voicePage();
        View button = page.findViewById(R.id.audioRecordButton);
        for (int i = 0; i < 2; i++) {
            Voice.touch(button, MotionEvent.ACTION_DOWN, 10);
            Voice.idleFor(500);
            Voice.sleep(1600);
            Voice.touch(button, MotionEvent.ACTION_UP, 10);
            Pages.idle(); // the page handles the release before the next press, as it would between two touches
        }

        // The two voices are awaited one after the other, each with its own holder, and each must
        // report a 1 s duration.
        for (int i = 0; i < 2; i++) {
            JsonObject[] got = new JsonObject[1];
            assertTrue("voice " + (i + 1), Pages.idleUntil(() -> (got[0] = next()) != null));
            assertEquals(1, Voice.body(got[0]).get("duration").getAsInt());
        }
    }

    /** Sliding up shows the cancel tip; releasing there cancels: a toast, nothing sent. */
    @Test
    public void slideUpCancels() throws Exception {
        Activity page = voicePage();
        View button = page.findViewById(R.id.audioRecordButton);
        Voice.touch(button, MotionEvent.ACTION_DOWN, 10);
        Voice.idleFor(500);
        // Moving to y = -150, above the button, shows the cancel tips while the finger is still
        // down.
        Voice.touch(button, MotionEvent.ACTION_MOVE, -150);
        Pages.idle();
        assertTrue(Pages.visibleTexts(page).containsAll(Arrays.asList("松开手指，取消发送", "松开 取消")));
        // At 1.3 s plus the 500 ms idle, the press is longer than the one the too-short test uses,
        // so the cancel toast comes from the slide, not from the length.
        Voice.sleep(1300);
        Voice.touch(button, MotionEvent.ACTION_UP, -150);
        assertTrue(Pages.idleUntil(() -> "发送已取消".equals(ShadowToast.getTextOfLatestToast())));
        // nextMessage waits up to 1 s; a null result means nothing reached the patient.
        assertNull(patient.nextMessage(1000));
        assertTrue(Pages.visibleTexts(page).contains("按住 说话"));
    }

    /** Released within a second: "too short", nothing sent. */
    @Test
    public void tooShortAPressSendsNothing() throws Exception {
        Activity page = voicePage();
        View button = page.findViewById(R.id.audioRecordButton);
        Voice.touch(button, MotionEvent.ACTION_DOWN, 10);
        Voice.idleFor(500);
        // 300 ms plus the 500 ms idle stays under a second, which is what the page treats as too
        // short.
        Voice.sleep(300);
        Voice.touch(button, MotionEvent.ACTION_UP, 10);
        assertTrue(Pages.idleUntil(() -> "语音时间太短".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(patient.nextMessage(1000));
        assertTrue(Pages.visibleTexts(page).contains("按住 说话"));
    }

    /**
     * The permission is granted before the page opens, so the voice-button click below switches
     * straight to hold-to-talk and no request has to be answered.
     */
    private Activity voicePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Voice.toneMicrophone();
        patient = new PatientClient("user_pin_40001");
        Activity page = Voice.page();
        page.findViewById(R.id.audioLeft).performClick();
        Pages.idle();
        return page;
    }

    /**
     * Precedence makes this p == null || (p has a body && its type is voice); anything else is
     * skipped by a recursive call. So the result is either the next voice or null once a 50 ms
     * poll returns nothing, and each skipped message adds a stack frame.
     */
    private JsonObject next() {
        try {
            JsonObject p = patient.nextMessage(50);
            return p == null || p.has("body") && "voice".equals(Voice.body(p).get("type").getAsString()) ? p : next();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answerPermission(Activity page, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // Only the first requested permission is checked, so the request must list RECORD_AUDIO
        // first.
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        Voice.answerPermissions(page, request, result);
    }
}
