/*
 * Drives the ListView chat page opened by ImPage against what a PatientClient sends through the IM
 * server: a plain text, a patient reply after the doctor's own text, a revoke, and a transfer
 * card. Each test opens the page first so its connection is up before the patient sends. Every
 * check polls with Pages.idleUntil because the pushed event reaches the page asynchronously.
 */
package com.jd.dh.chatting_shougang.im;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.host.patient.PatientClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** What the IM server hands to the open page. */
public class ImEventsTest extends StandInCase {

    @Test
    public void patientTextArrivesInTheOpenPage() throws Exception {
        // Opened before the patient connects, so the text is pushed to a live page and not loaded
        // as history.
        Activity page = ImPage.open();
        try (PatientClient patient = new PatientClient(ImPage.PATIENT)) {
            patient.sendText(ImPage.SID, ImPage.DOCTOR, "She just ate a little chicken.");
        }
        assertTrue(Pages.idleUntil(() -> Pages.visibleTexts(page).contains("She just ate a little chicken.")));
    }

    @Test
    public void theAckedReplyClosesTheRoundSoThePatientsNextTextOpensTheNext() throws Exception {
        Activity page = ImPage.open();
        // The current round's tip must be on screen before the doctor sends, so the round the
        // reply closes is known.
        assertTrue(Pages.idleUntil(() -> Pages.visibleTexts(page).contains("第6次对话")));
        ImPage.send(page, "Give her only water for now.");
        // The patient's text goes out only after the doctor's item has reached state 1; the next
        // round is expected to open on that order.
        assertTrue(Pages.idleUntil(() -> ImPage.item(page, "Give her only water for now.").state == 1));
        try (PatientClient patient = new PatientClient(ImPage.PATIENT)) {
            patient.sendText(ImPage.SID, ImPage.DOCTOR, "OK, only water.");
        }
        // The next round is checked twice: as an item's tipMsg in the adapter, and as shown text
        // whose prefix carries the count out of 10.
        assertTrue(Pages.idleUntil(() -> ImPage.items(page).stream().anyMatch(m -> "第7次对话".equals(m.tipMsg))));
        assertTrue(Pages.idleUntil(() -> Pages.visibleTexts(page).stream().anyMatch(t -> t.startsWith("第7/10次对话"))));
    }

    @Test
    public void revokedPatientMessageShowsAsRevoked() throws Exception {
        Activity page = ImPage.open();
        try (PatientClient patient = new PatientClient(ImPage.PATIENT)) {
            // sendText returns the message id that revoke needs.
            long mid = patient.sendText(ImPage.SID, ImPage.DOCTOR, "Sorry, wrong photo.");
            // Waits until the page holds the message, so the revoke targets an item already in the
            // list.
            assertTrue(Pages.idleUntil(() -> ImPage.contents(page).contains("Sorry, wrong photo.")));
            assertTrue(patient.revoke(ImPage.SID, mid));
        }
        // The item is still found by its stored content after the revoke, while lines below check
        // that its row shows the revoke notice instead of the text.
        assertTrue(Pages.idleUntil(() -> ImPage.item(page, "Sorry, wrong photo.").msgType == 44));
        assertTrue(Pages.visibleTexts(page).stream().anyMatch(t -> t.endsWith("撤回了一条消息")));
        assertFalse(Pages.visibleTexts(page).contains("Sorry, wrong photo."));
    }

    @Test
    public void transferAgreedShowsTheDialogThatClosesThePage() throws Exception {
        Activity page = ImPage.open();
        try (PatientClient patient = new PatientClient(ImPage.PATIENT)) {
            // The card carries a code and a text; the dialog expected below shows that text
            // followed by an ending clause.
            patient.sendCard(ImPage.SID, ImPage.DOCTOR, "00100401", "用户已同意转诊", null);
        }
        // The dialog is created asynchronously, so the latest dialog may be null or not yet
        // showing on the first polls.
        assertTrue(Pages.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(ImPage.find(dialog.getWindow().getDecorView(), "用户已同意转诊，本次问诊结束") != null);
        assertTrue(ImPage.tapText(dialog, "知道了"));
        // Tapping the dialog's only checked button is what finishes the page.
        assertTrue(page.isFinishing());
    }
}
