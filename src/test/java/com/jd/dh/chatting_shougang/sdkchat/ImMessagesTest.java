/*
 * Checks IM traffic on the chat page for session sid_20001 and inquiry 20001: history loading page
 * by page, a doctor text reaching the patient, and the patient's texts and cards reaching the
 * page. Every visible-text check goes through ImPageViews.shows and is polled with
 * Pages.idleUntil.
 */
package com.jd.dh.chatting_shougang.sdkchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.gson.JsonObject;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.host.patient.PatientClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class ImMessagesTest extends StandInCase {
    /**
     * NEWEST is expected in the first page of history, OLDEST only in the older page.
     */
    private static final String NEWEST = "Hello, I am Dr. Lin. Has she eaten anything unusual?";
    private static final String OLDEST = "Hello doctor, Mimi has not been herself since last night.";

    /** The newest page of history shows; scrolling to the top loads the older page. */
    @Test
    public void historyPages() {
        Activity page = Pages.openDdChatting("sid_20001", 20001);
        assertTrue(Pages.idleUntil(() -> ImPageViews.shows(page, NEWEST)));
        ImPageViews.list(page).scrollToPosition(0);
        // After reaching position 0, a further drag of -2000 pixels pulls past the top, which is
        // what asks for the older page.
        ImPageViews.list(page).scrollBy(0, -2000);
        assertTrue(Pages.idleUntil(() -> {
            // Older rows are inserted above the current ones, so the list is scrolled back to 0 on
            // every poll.
            ImPageViews.list(page).scrollToPosition(0);
            return ImPageViews.shows(page, OLDEST);
        }));
    }

    /** The doctor's text goes through the IM server to the patient, with the page's chatInfo. */
    @Test
    public void sendText() throws Exception {
        try (PatientClient patient = new PatientClient("user_pin_40001")) {
            Activity page = Pages.openDdChatting("sid_20001", 20001);
            // The result is not asserted here; a missing message surfaces in the later checks.
            Pages.idleUntil(() -> ImPageViews.shows(page, NEWEST));
            ImPageViews.send(page, "Please keep her warm.");
            assertTrue(Pages.idleUntil(() -> ImPageViews.shows(page, "Please keep her warm.")));
            JsonObject got = patient.nextMessage(5000);
            JsonObject body = got.getAsJsonObject("body");
            assertEquals("Please keep her warm.", body.get("content").getAsString());
            // The chatinfo diagId must match inquiry 20001, the one the page was opened with.
            assertEquals(20001, body.getAsJsonObject("chatinfo").get("diagId").getAsLong());
        }
    }

    /** The patient's text shows; a video reminder for this inquiry offers the call; a confirmed transfer ends the page. */
    @Test
    public void patientMessages() throws Exception {
        // These three permissions are granted to the application before the page opens, ahead of
        // the video-reminder step below.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        try (PatientClient patient = new PatientClient("user_pin_40001")) {
            Activity page = Pages.openDdChatting("sid_20001", 20001);
            Pages.idleUntil(() -> ImPageViews.shows(page, NEWEST));
            patient.sendText("sid_20001", "doctor_pin_1001", "She is eating again.");
            assertTrue(Pages.idleUntil(() -> ImPageViews.shows(page, "She is eating again.")));
            // The reminder card carries this inquiry's diagId 20001, and the call prompt dialog is
            // expected to follow.
            patient.sendCard("sid_20001", "doctor_pin_1001", "00010055", "视频问诊提醒", Collections.singletonMap("diagId", 20001));
            assertTrue(Pages.idleUntil(() -> ImPageViews.dialogTexts().contains("是否确认呼叫")));
            // Dismissing the prompt lets the transfer dialog become the latest dialog checked
            // next.
            ShadowDialog.getLatestDialog().dismiss();
            patient.sendCard("sid_20001", "doctor_pin_1001", "001004", "用户同意转诊", null);
            assertTrue(Pages.idleUntil(() -> ImPageViews.dialogTexts().contains("用户已同意转诊，本次问诊结束")));
            ImPageViews.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了").performClick();
            Pages.idle();
            // Tapping the button in that dialog must close the page.
            assertTrue(page.isFinishing());
        }
    }
}
