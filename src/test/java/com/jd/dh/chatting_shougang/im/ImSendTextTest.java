/*
 * Exercises the send button of the ListView chat page: a typed text that is trimmed, shown at
 * once, then moved to state 1 and kept in history; a blank text and the copy-db command that add
 * no row; and a text sent while ImServer is down, shown with a failure mark and resent by a tap on
 * that mark.
 */
package com.jd.dh.chatting_shougang.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.host.patient.PatientClient;
import com.jd.dh.host.server.ImServer;

import org.junit.Test;

/** The doctor's text; a text the IM server never gets, and its resend. */
public class ImSendTextTest extends StandInCase {

    @Test
    public void typedTextShowsAtOnceIsAckedAndStaysInTheHistory() {
        Activity page = ImPage.open();
        ImPage.send(page, "  Please keep her indoors today.  ");
        // Read right after the tap with no idle, so the row exists before any server reply, in
        // state 2, and is found by the trimmed text.
        assertEquals(2, ImPage.item(page, "Please keep her indoors today.").state);
        // The input box is cleared as soon as the text is sent.
        assertEquals("", ((EditText) page.findViewById(R.id.editTextMiddle)).getText().toString());

        assertTrue(Pages.idleUntil(() -> ImPage.item(page, "Please keep her indoors today.").state == 1));
        // row scrolls the item into view first; in state 1 its progress bar is gone.
        assertEquals(View.GONE, ImPage.row(page, "Please keep her indoors today.").findViewById(R.id.chat_message_right_send_pb).getVisibility());
        assertTrue(Pages.visibleTexts(page).contains("Please keep her indoors today."));

        // Opening again reloads history; the text being last there shows it was stored.
        Activity again = ImPage.open();
        assertEquals("Please keep her indoors today.", ImPage.contents(again).get(ImPage.contents(again).size() - 1));
    }

    @Test
    public void blankTextIsNotSent() {
        Activity page = ImPage.open();
        int before = ImPage.items(page).size();
        ImPage.send(page, "   ");
        Pages.idle();
        assertEquals(before, ImPage.items(page).size());
    }

    @Test
    public void theCopyDbCommandCopiesTheDatabasesAndSendsNothing() {
        Activity page = ImPage.open();
        int before = ImPage.items(page).size();
        // The command is typed like a text but must add no row and still clear the input.
        ImPage.send(page, "*#copydb#*");
        java.io.File copies = page.getExternalFilesDir("dbcopy");
        // The copy runs asynchronously, so the folder is polled until it lists at least one file.
        assertTrue(Pages.idleUntil(() -> copies.list() != null && copies.list().length > 0));
        assertEquals(before, ImPage.items(page).size());
        assertEquals("", ((EditText) page.findViewById(R.id.editTextMiddle)).getText().toString());
    }

    @Test
    public void textTheServerNeverGetsShowsTheFailureMarkAndResendsOnTap() throws Exception {
        Activity page = ImPage.open();
        ImServer.stop();
        try {
            ImPage.send(page, "Are you there?");
            assertTrue(Pages.idleUntil(() -> ImPage.item(page, "Are you there?").state == 4));
        } finally {
            ImServer.start();
        }
        View fail = ImPage.row(page, "Are you there?").findViewById(R.id.chat_message_right_send_fail_iv);
        assertEquals(View.VISIBLE, fail.getVisibility());

        // The patient connects before the tap, so it is there to receive the resent message.
        try (PatientClient patient = new PatientClient(ImPage.PATIENT)) {
            fail.performClick();
            assertTrue(Pages.idleUntil(() -> ImPage.item(page, "Are you there?").state == 1));
            assertEquals(View.GONE, ImPage.row(page, "Are you there?").findViewById(R.id.chat_message_right_send_fail_iv).getVisibility());
            // Waits up to 5000 ms for the delivered message, whose body content must be the text.
            JsonObject delivered = patient.nextMessage(5000);
            assertNotNull(delivered);
            assertEquals("Are you there?", delivered.getAsJsonObject("body").get("content").getAsString());
        }
        // The resend updates the same item: the list holds the text once, not twice.
        assertEquals(1, ImPage.contents(page).stream().filter("Are you there?"::equals).count());
    }
}
