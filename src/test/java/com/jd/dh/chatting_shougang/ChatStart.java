package com.jd.dh.chatting_shougang;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not one of the tests: surefire's default includes skip it). The host's part only: a push click opens
 * IMProxyActivity, or the host opens DdChattingActivity; then it prints what the page shows.
 *   mvn -q test -Dtest=ChatStart#imProxy [-Dsid=sid_20001 -DdiagId=20001]
 *   mvn -q test -Dtest=ChatStart#ddChatting [-Dsid=sid_20001 -DdiagId=20001]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatStart {
    private static final String SID = System.getProperty("sid", "sid_20001");
    private static final long DIAG_ID = Long.getLong("diagId", 20001);

    @Test
    public void imProxy() throws Exception {
        show(Pages.openFromPush(SID, DIAG_ID, null), "target/start-chatting.png");
    }

    @Test
    public void ddChatting() throws Exception {
        show(Pages.openDdChatting(SID, DIAG_ID), "target/start-dd-chatting.png");
    }

    private static void show(Activity page, String png) throws Exception {
        if (page == null) {
            System.out.println("No chat page opened.");
            return;
        }
        long settled = System.currentTimeMillis() + 3000;
        Pages.idleUntil(() -> System.currentTimeMillis() > settled);
        System.out.println("OPENED " + page.getClass().getName());
        for (String text : Pages.visibleTexts(page)) {
            System.out.println("  " + text);
        }
        Pages.savePng(page, png);
        System.out.println("PNG " + png);
    }
}
