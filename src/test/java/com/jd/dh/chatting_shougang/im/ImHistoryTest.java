/*
 * Checks how the ListView chat page fills from history: a first page of 20 on opening, an older
 * page of 5 on a pull down, a pull up that fetches what the server got while the page's connection
 * was down, and messages missed while offline found on reopening. Restarting ImServer drops the
 * page's connection, so PatientClient's texts land on the server without reaching the page.
 */
package com.jd.dh.chatting_shougang.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.host.patient.PatientClient;
import com.jd.dh.host.server.ImServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The history page on opening, the older page on pulling down, newer ones on pulling up, and messages missed while offline. */
public class ImHistoryTest extends StandInCase {
    /**
     * The first message of the seeded inquiry; it lies outside the first history page and arrives
     * only with the older page.
     */
    private static final String OLDEST = "Hello doctor, Mimi has not been herself since last night.";

    @Test
    public void openingShowsTheNewestPageAtTheBottomAndPullingDownLoadsTheOlderOne() {
        Activity page = ImPage.open();
        // The first page holds 20 messages, the newest last at index 19.
        assertEquals(20, ImPage.contents(page).size());
        assertEquals(ImPage.NEWEST, ImPage.contents(page).get(19));
        assertTrue(Pages.visibleTexts(page).contains(ImPage.NEWEST));
        // The top item is not shown because the list opens scrolled to the bottom.
        assertFalse(Pages.visibleTexts(page).contains(ImPage.contents(page).get(0)));
        assertFalse(ImPage.contents(page).contains(OLDEST));

        ImPage.pullDown(page);
        // 20 shown plus 5 older ones gives 25, so the older page brought five messages and ends
        // with OLDEST.
        assertTrue(Pages.idleUntil(() -> ImPage.contents(page).size() == 25));
        assertEquals(OLDEST, ImPage.contents(page).get(0));
        assertTrue(Pages.visibleTexts(page).contains(OLDEST));

        ImPage.pullDown(page);
        // A second pull has nothing older; the toast says so and the count stays at 25.
        assertTrue(Pages.idleUntil(() -> "没有更多数据了～".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(25, ImPage.contents(page).size());
    }

    @Test
    public void pullingUpLoadsTheMessagesNewerThanTheLastShownOne() throws Exception {
        Activity page = ImPage.open();
        ImServer.stop(); // the page's connection drops: what the patient sends now reaches the server alone
        ImServer.start();
        try (PatientClient patient = new PatientClient(ImPage.PATIENT)) {
            patient.sendText(ImPage.SID, ImPage.DOCTOR, "She just ate a little chicken.");
        }
        // The page lacks the text before the pull, so only pullUp can have fetched it.
        assertFalse(ImPage.contents(page).contains("She just ate a little chicken."));
        ImPage.pullUp(page);
        assertTrue(Pages.idleUntil(() -> ImPage.contents(page).contains("She just ate a little chicken.")));
    }

    @Test
    public void messagesMissedWhileOfflineAreFoundOnOpening() throws Exception {
        // This first page only sets up the connection that the restart drops; it is not used
        // again.
        ImPage.open();
        ImServer.stop();
        ImServer.start();
        try (PatientClient patient = new PatientClient(ImPage.PATIENT)) {
            for (int i = 1; i <= 25; i++) {
                patient.sendText(ImPage.SID, ImPage.DOCTOR, "Update " + i);
            }
        }
        // 25 updates are more than one page of 20; Update 1 must still show, and the seeded OLDEST
        // must not, so the missed messages are fetched apart from older history.
        Activity page = ImPage.open();
        assertTrue(Pages.idleUntil(() -> ImPage.contents(page).contains("Update 1")));
        assertEquals("Update 25", ImPage.contents(page).get(ImPage.contents(page).size() - 1));
        assertFalse(ImPage.contents(page).contains(OLDEST));
    }
}
