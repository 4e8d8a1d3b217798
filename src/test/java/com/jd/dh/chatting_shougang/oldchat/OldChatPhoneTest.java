/*
 * Checks that the phone-callback drawer button shows the dialing toast, and that after a
 * status-change broadcast the reloaded drawer no longer lists that button.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;

import org.junit.Test;

public class OldChatPhoneTest extends StandInCase {
    @Test
    public void phoneCallbackAsksTheServerToDialAndTheButtonGoesWhileCalling() {
        Activity page = OldChat.open("sid_20001", 20001);
        OldChat.clickDrawer(page, "电话回拨");
        assertTrue(Pages.idleUntil(() -> "正在为您拨通电话，请稍后".equals(OldChat.toast())));
        page.sendBroadcast(new Intent("com.jd.dh.Action_rx_status_change"));
        assertTrue(Pages.idleUntil(() -> !OldChat.drawerTitles(page).contains("电话回拨")));
        // Ensures the previous check did not pass only because the drawer came back empty.
        assertFalse(OldChat.drawerTitles(page).isEmpty());
    }
}
