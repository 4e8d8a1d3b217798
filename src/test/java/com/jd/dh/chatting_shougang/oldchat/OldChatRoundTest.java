/*
 * Tracks the round counter in leftTime. A doctor's reply keeps it at round 6 of 10, while a
 * message from the patient, sent through PatientClient, moves it to round 7, where it must stay.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.host.patient.PatientClient;

import org.junit.Test;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

public class OldChatRoundTest extends StandInCase {
    @Test
    public void doctorReplyClosesTheRoundAndThePatientsNextMessageOpensTheNext() throws Exception {
        Activity page = OldChat.open("sid_20001", 20001);
        TextView left = page.findViewById(R.id.leftTime);
        assertTrue(Pages.idleUntil(() -> left.getText().toString().startsWith("第6/10次对话")));
        ((EditText) page.findViewById(R.id.editTextMiddle)).setText("Does she eat?");
        page.findViewById(R.id.sendRight).performClick();
        // Waits until the sent message is acknowledged before checking that the round did not
        // move.
        assertTrue(Pages.idleUntil(() -> acked(page, "Does she eat?")));
        assertTrue(left.getText().toString().startsWith("第6/10次对话"));
        try (PatientClient patient = new PatientClient("user_pin_40001")) {
            patient.sendText("sid_20001", "doctor_pin_1001", "Only a little.");
            assertTrue(Pages.idleUntil(() -> acked(page, "Only a little.")));
            assertTrue(Pages.idleUntil(() -> left.getText().toString().startsWith("第7/10次对话")));
            // A predicate that never holds makes the wait run its full length, so a late update
            // that reverted the counter would be caught by the next assert.
            Pages.idleUntil(() -> false);
            assertTrue(left.getText().toString(), left.getText().toString().startsWith("第7/10次对话"));
        }
    }

    /**
     * A message counts as acknowledged only when an adapter item of type TbChatMessages has
     * exactly this content and a mid above zero.
     */
    private static boolean acked(Activity page, String content) {
        ListAdapter adapter = ((com.jd.dh.chatting_shougang.view.PullToTopLoadListView) page.findViewById(R.id.xplist)).getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof TbChatMessages && content.equals(((TbChatMessages) item).content)
                    && ((TbChatMessages) item).mid > 0) {
                return true;
            }
        }
        return false;
    }
}
