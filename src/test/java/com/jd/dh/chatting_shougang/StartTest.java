/*
 * Checks the push start against the seed inquiry sid_20001. Pages.openFromPush runs
 * IMProxyActivity until it finishes and then starts whatever activity it launched. The tests then
 * poll the page's visible texts, because the history and the round label arrive from other threads
 * after the page opens.
 */
package com.jd.dh.chatting_shougang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.jd.dh.chatting_shougang.activity.ChattingActivity;
import com.jd.dh.chatting_shougang.fragment.ChattingFragment;

import org.junit.Test;

/** The start: a push click opens IMProxyActivity, which fetches the inquiry and opens the chat page. */
public class StartTest extends StandInCase {

    @Test
    public void pushClickOpensTheChatPageWithItsHistory() {
        Activity page = Pages.openFromPush("sid_20001", 20001, null);
        assertTrue(page instanceof ChattingActivity);
        assertTrue(((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0) instanceof ChattingFragment);
        // The page opens before its data arrives, so this polls until 咨询中 shows and only then
        // checks the history message.
        assertTrue(Pages.idleUntil(() -> Pages.visibleTexts(page).contains("咨询中")));
        assertTrue(Pages.visibleTexts(page).contains("Hello, I am Dr. Lin. Has she eaten anything unusual?"));
    }

    @Test
    public void unknownInquiryClosesTheProxyWithoutAChatPage() {
        // Diag id 99999 is not in the seed data, so the proxy finishes without starting an
        // activity and openFromPush returns null.
        assertNull(Pages.openFromPush("sid_20001", 99999, null));
    }

    @Test
    public void roundStateComesFromTheInquiry() {
        Activity page = Pages.openFromPush("sid_20001", 20001, null);
        Pages.idleUntil(() -> Pages.visibleTexts(page).stream().anyMatch(t -> t.matches("第\\d+/\\d+次对话.*")));
        // A count of exactly one rules out the round label being shown twice, as well as a missing
        // label.
        assertEquals(1, Pages.visibleTexts(page).stream().filter(t -> t.startsWith("第6/10次对话")).count());
    }
}
