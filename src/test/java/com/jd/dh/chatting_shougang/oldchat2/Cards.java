package com.jd.dh.chatting_shougang.oldchat2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.host.patient.PatientClient;

import java.util.Map;

/** Cards on sid_20001 sent through the stand-in IM server, by the patient or by the doctor's other side (the platform). */
final class Cards {
    static final String PATIENT = "user_pin_40001";
    static final String DOCTOR = "doctor_pin_1001";

    private Cards() {
    }

    static void send(String fromPin, String templateId, String content, Map<String, ?> chatinfo) throws Exception {
        String to = PATIENT.equals(fromPin) ? DOCTOR : PATIENT;
        try (PatientClient client = new PatientClient(fromPin)) {
            assertTrue(client.sendCard("sid_20001", to, templateId, content, chatinfo) > 0);
        }
    }

    /** The next page the chat page starts, waiting for answers from the servers. */
    static Intent nextStarted(Activity page) {
        Intent[] next = new Intent[1];
        Pages.idleUntil(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        return next[0];
    }
}
