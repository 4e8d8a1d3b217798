/*
 * Follows the push path end to end: a push Intent starts IMProxyActivity, which finishes after
 * starting the next activity. That Intent is replayed into ChattingActivity through an
 * ActivityController. The test waits for a patient message, the in-consultation state and a
 * countdown text. It then destroys the page and checks that no receiver for the status-change
 * action is still registered.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.activity.IMProxyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class OldChatOpeningTest extends StandInCase {
    @Test
    public void pushOpensTheChatPageWhichShowsTheInquiryAndStopsOnDestroy() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), IMProxyActivity.class)
                .putExtra("sid", "sid_20001").putExtra("patientId", 40001L).putExtra("diagId", 20001L);
        IMProxyActivity proxy = Robolectric.buildActivity(IMProxyActivity.class, push).setup().get();
        // Robolectric only records activities that are started, so the proxy's Intent is taken
        // from its shadow and built here.
        Pages.idleUntil(proxy::isFinishing);
        Intent next = shadowOf(proxy).getNextStartedActivity();
        assertNotNull(next);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                com.jd.dh.chatting_shougang.activity.ChattingActivity.class, next).setup();
        Activity page = controller.get();
        assertTrue(Pages.idleUntil(() -> OldChat.find(page.getWindow().getDecorView(),
                "Mimi vomited twice this morning.") != null));
        List<String> texts = Pages.visibleTexts(page);
        assertTrue(texts.toString(), texts.contains("咨询中"));
        assertTrue(Pages.idleUntil(() -> Pages.visibleTexts(page).stream().anyMatch(t -> t.endsWith("后结束"))));

        controller.pause().stop().destroy();
        // A broadcast sent after destroy must not reach the page; the receiver count below
        // confirms the registration was removed.
        page.sendBroadcast(new Intent("com.jd.dh.Action_rx_status_change"));
        Pages.idle();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.jd.dh.Action_rx_status_change")).size());
    }
}
