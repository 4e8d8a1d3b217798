/*
 * Checks that the chat page reads the inquiry again, so a delay made on the server shows up. The
 * remaining-time text is expected to go from 29 to 59 minutes after delayOnServer, first when the
 * page resumes and then when a patient message arrives.
 */
package com.jd.dh.chatting_shougang.sdkchat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.common.tools.network.HttpSettingsUtils;
import com.jd.dh.host.patient.PatientClient;

import org.junit.Test;

import java.util.HashMap;

public class PageStateTest extends StandInCase {
    private static void delayOnServer() {
        HashMap<String, Object> p = new HashMap<>();
        p.put("diagId", 20001L);
        p.put("patientPin", "user_pin_40001");
        // The delay is made with a direct call that waits for its answer, not through the page, so
        // only a fresh read can reveal it.
        HttpSettingsUtils.httpSettingCall("chat_delayDiag", Boolean.class, p).toBlocking().first();
    }

    /** Back on the page, the inquiry is read again (the delay made elsewhere shows). */
    @Test
    public void resumeRefreshes() {
        Activity page = Pages.openDdChatting("sid_20001", 20001);
        // The 29-minute text confirms the first read before the delay is made.
        assertTrue(Pages.idleUntil(() -> ImPageViews.shows(page, "预计29分钟后结束")));
        delayOnServer();
        Instrumentation instrumentation = new Instrumentation();
        // Pausing and resuming through Instrumentation runs the lifecycle callbacks without
        // leaving the page.
        instrumentation.callActivityOnPause(page);
        instrumentation.callActivityOnResume(page);
        assertTrue(Pages.idleUntil(() -> ImPageViews.shows(page, "预计59分钟后结束")));
    }

    /** A new message reads the inquiry again. */
    @Test
    public void newMessageRefreshes() throws Exception {
        try (PatientClient patient = new PatientClient("user_pin_40001")) {
            Activity page = Pages.openDdChatting("sid_20001", 20001);
            assertTrue(Pages.idleUntil(() -> ImPageViews.shows(page, "预计29分钟后结束")));
            delayOnServer();
            patient.sendText("sid_20001", "doctor_pin_1001", "Thank you for the extra time.");
            assertTrue(Pages.idleUntil(() -> ImPageViews.shows(page, "预计59分钟后结束")));
        }
    }
}
