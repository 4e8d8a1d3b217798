/*
 * Checks that the quick-reply button opens a list of statements and that clicking one puts its
 * text into editTextMiddle.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;

import org.junit.Test;

public class OldChatQuickReplyTest extends StandInCase {
    @Test
    public void quickReplyStatementGoesIntoTheInputBox() {
        Activity page = OldChat.open("sid_20001", 20001);
        OldChat.click(page, "快捷回复");
        String statement = "Hello, I am Dr. Lin. How is your pet doing today?";
        assertTrue(Pages.idleUntil(() -> OldChat.find(page.getWindow().getDecorView(), statement) != null));
        // click climbs to the nearest clickable parent, so the list row gets the click even if the
        // TextView itself is not clickable.
        OldChat.click(page, statement);
        assertEquals(statement, ((EditText) page.findViewById(R.id.editTextMiddle)).getText().toString());
    }
}
