/*
 * Checks that a keyword in a text message is coloured and that its tip is shown, both when the
 * message arrives live and when it is loaded from history on a new page. marked() only passes when
 * exactly one coloured span exists and it covers "vaccine".
 */
package com.jd.dh.chatting_shougang.sdkchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.host.patient.PatientClient;

import org.junit.Test;

public class TextLinkTest extends StandInCase {
    private static final String TEXT = "Is her vaccine due this month?";

    private static boolean marked(Activity page) {
        TextView v = ImPageViews.withText(ImPageViews.decor(page), TEXT);
        if (v == null || !(v.getText() instanceof Spanned)) {
            return false;
        }
        Spanned s = (Spanned) v.getText();
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        // In TEXT, "vaccine" runs from index 7 to 14, so the span must cover exactly those
        // characters, and "了解更多" must also be visible on the page.
        return spans.length == 1 && "vaccine".equals(s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString())
                && ImPageViews.shows(page, "了解更多");
    }

    /** A keyword in a new message is marked with its tip, and again in the history when the page opens anew. */
    @Test
    public void keywordMarked() throws Exception {
        try (PatientClient patient = new PatientClient("user_pin_40001")) {
            Activity page = Pages.openDdChatting("sid_20001", 20001);
            Pages.idleUntil(() -> ImPageViews.shows(page, "Mimi vomited twice this morning."));
            patient.sendText("sid_20001", "doctor_pin_1001", TEXT);
            assertTrue(Pages.idleUntil(() -> marked(page)));
        }
        // The patient client is already closed here; the new page reads the message from history
        // only.
        Activity again = Pages.openDdChatting("sid_20001", 20001);
        assertTrue(Pages.idleUntil(() -> marked(again)));
        // The span colour must be the opaque value 0xFF1890FF.
        assertEquals(0xFF1890FF, ((ForegroundColorSpan) ((Spanned) ImPageViews.withText(ImPageViews.decor(again), TEXT).getText())
                .getSpans(0, TEXT.length(), ForegroundColorSpan.class)[0]).getForegroundColor());
    }
}
