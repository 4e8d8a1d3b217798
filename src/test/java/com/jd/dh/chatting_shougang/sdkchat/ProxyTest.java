/*
 * Checks IMProxyActivity, which a push click opens: it loads the inquiry and then starts
 * ChattingActivity with that inquiry and the push type. An unknown inquiry shows a toast and
 * starts no chat page, and a pause and resume during loading must still lead to exactly one start.
 */
package com.jd.dh.chatting_shougang.sdkchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.activity.ChattingActivity;
import com.jd.dh.chatting_shougang.activity.IMProxyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


public class ProxyTest extends StandInCase {
    /** A push click loads the inquiry and opens the chat page with it; an unknown inquiry only closes the proxy. */
    @Test
    public void pushOpensChat() {
        Activity chat = Pages.openFromPush("sid_20001", 20001, "video_call");
        assertEquals(ChattingActivity.class, chat.getClass());
        assertEquals(20001, ImPageViews.inquiry(chat.getIntent()).diagId);
        assertEquals("video_call", chat.getIntent().getStringExtra("push_type"));
        // Inquiry 99999 is not seeded, so openFromPush returns null.
        assertNull(Pages.openFromPush("sid_20001", 99999, null));
        assertEquals("问诊单不存在", ShadowToast.getTextOfLatestToast());
    }

    /** Paused and resumed while the inquiry is still loading, the proxy opens the chat page once. */
    @Test
    public void pauseWhileLoadingOpensTheChatOnce() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), IMProxyActivity.class)
                .putExtra("sid", "sid_20001").putExtra("diagId", 20001L)
                .putExtra("patientId", Pages.seedInquiry("sid_20001").getAsJsonObject("patient").get("patientId").getAsLong());
        IMProxyActivity[] proxy = new IMProxyActivity[1];
        // Holding answers keeps the inquiry load pending while setup, pause and resume all run.
        Pages.withAnswersHeld(() -> proxy[0] = Robolectric.buildActivity(IMProxyActivity.class, push).setup().pause().resume().get());
        assertEquals(ChattingActivity.class.getName(), shadowOf(proxy[0]).getNextStartedActivity().getComponent().getClassName());
        // A second start would show up here; null proves the chat page was started only once.
        assertNull(shadowOf(proxy[0]).getNextStartedActivity());
    }
}
