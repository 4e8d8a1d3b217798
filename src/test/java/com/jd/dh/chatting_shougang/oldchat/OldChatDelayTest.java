/*
 * Checks that extending the inquiry from the drawer, once confirmed in its dialog, succeeds the
 * first time, and that a second confirmed try ends in a refusal toast instead.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;

import org.junit.Test;

public class OldChatDelayTest extends StandInCase {
    @Test
    public void extendAfterConfirmExtendsOnceAndASecondTryIsRefused() {
        Activity page = OldChat.open("sid_20001", 20001);
        OldChat.clickDrawer(page, "续诊");
        assertTrue(OldChat.dialogShows("您将为用户免费续诊30分钟"));
        OldChat.clickInDialog("确定");
        // Waits for the toast text rather than reading it once, so the check does not depend on
        // when the request answers.
        assertTrue(Pages.idleUntil(() -> "续诊成功".equals(OldChat.toast())));
        OldChat.clickDrawer(page, "续诊");
        OldChat.clickInDialog("确定");
        assertTrue(Pages.idleUntil(() -> "该问诊已续诊".equals(OldChat.toast())));
    }
}
