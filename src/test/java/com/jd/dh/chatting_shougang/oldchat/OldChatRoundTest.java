package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.host.patient.PatientClient;

import org.junit.Test;

public class OldChatRoundTest extends StandInCase {
    @Test
    public void doctorReplyClosesTheRoundAndThePatientsNextMessageOpensTheNext() throws Exception {
        Activity page = OldChat.open("sid_20001", 20001);
        TextView left = page.findViewById(R.id.leftTime);
        assertTrue(Pages.idleUntil(() -> left.getText().toString().startsWith("Round 6 of 10")));
        ((EditText) page.findViewById(R.id.editTextMiddle)).setText("Does she eat?");
        page.findViewById(R.id.sendRight).performClick();
        assertTrue(Pages.idleUntil(() -> OldChat.find(page.getWindow().getDecorView(), "Does she eat?") != null));
        try (PatientClient patient = new PatientClient("user_pin_40001")) {
            patient.sendText("sid_20001", "doctor_pin_1001", "Only a little.");
            assertTrue(Pages.idleUntil(() -> left.getText().toString().startsWith("Round 7 of 10")));
        }
    }
}
