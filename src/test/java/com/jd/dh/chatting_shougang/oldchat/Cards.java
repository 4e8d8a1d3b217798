package com.jd.dh.chatting_shougang.oldchat;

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

    /** A voice message from the patient (url and seconds only), sent over the IM protocol as the patient's app does. */
    static void sendPatientVoice(String url, int seconds) throws Exception {
        try (java.net.Socket socket = new java.net.Socket(com.jd.dh.host.HostSettings.imHost, com.jd.dh.host.HostSettings.imPort)) {
            java.io.Writer out = new java.io.OutputStreamWriter(socket.getOutputStream(), java.nio.charset.StandardCharsets.UTF_8);
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream(), java.nio.charset.StandardCharsets.UTF_8));
            out.write("{\"id\":\"a1\",\"type\":\"auth\",\"from\":\"" + PATIENT + "\"}\n");
            out.write("{\"id\":\"v1\",\"type\":\"duo_message\",\"from\":\"" + PATIENT + "\",\"to\":\"" + DOCTOR
                    + "\",\"sid\":\"sid_20001\",\"body\":{\"type\":\"voice\",\"url\":\"" + url + "\",\"duration\":" + seconds + "}}\n");
            out.flush();
            for (String line; (line = in.readLine()) != null; ) {
                if (line.contains("\"ack\"")) {
                    return;
                }
            }
        }
    }

    /** The next page the chat page starts, waiting for answers from the servers. */
    static Intent nextStarted(Activity page) {
        Intent[] next = new Intent[1];
        Pages.idleUntil(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        return next[0];
    }
}
