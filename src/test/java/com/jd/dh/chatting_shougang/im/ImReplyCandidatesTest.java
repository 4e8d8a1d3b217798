/*
 * Checks that a patient text carrying a tag and a list of reply candidates makes the chat page
 * show a sheet of those candidates, and that tapping one sends it as the doctor's message. The
 * gateway's getReply for the inquiry then returns no data.
 */
package com.jd.dh.chatting_shougang.im;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.net.ChattingService;
import com.jd.dh.common.net.OldGatewayNetUtil;
import com.jd.dh.host.patient.PatientClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The reply-candidate sheet a patient's message brings. */
public class ImReplyCandidatesTest extends StandInCase {
    /**
     * The candidate that is tapped; the other one is only checked to be on the sheet.
     */
    private static final String ADVICE = "Based on the symptoms, I suggest medication.";

    @Test
    public void choosingACandidateSendsItAndMarksTheReply() throws Exception {
        Activity page = ImPage.open();
        try (PatientClient patient = new PatientClient(ImPage.PATIENT)) {
            // The tag and the two candidates ride on the patient's text.
            patient.sendText(ImPage.SID, ImPage.DOCTOR, "Should she take anything?", "rx_advice",
                    Arrays.asList(ADVICE, "Please observe for one more day first."));
        }
        // The sheet is a dialog shown once the text arrives, so polling waits for it to exist and
        // show.
        assertTrue(Pages.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(ImPage.find(sheet.getWindow().getDecorView(), "Please observe for one more day first.") != null);

        assertTrue(ImPage.tapText(sheet, ADVICE));
        // The item is null until the sent candidate reaches the list, so the null check comes
        // before reading state.
        assertTrue(Pages.idleUntil(() -> ImPage.item(page, ADVICE) != null && ImPage.item(page, ADVICE).state == 1));
        ChattingService service = OldGatewayNetUtil.getInstance().create(ChattingService.class);
        // getReply is read blocking for inquiry 20001; null data after the tap is what the test
        // takes as the reply being marked.
        assertNull(service.getReply(20001, "", "PET1000").toBlocking().first().data);
    }
}
