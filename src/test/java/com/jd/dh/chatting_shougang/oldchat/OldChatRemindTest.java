/*
 * Checks that the reminders button opens a dialog listing the patient's task, and that sending a
 * reminder closes that dialog and leaves one matching entry on the server.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.common.tools.network.HttpSettingsUtils;

import org.junit.Test;

import java.util.HashMap;

public class OldChatRemindTest extends StandInCase {
    @Test
    public void remindersListThePatientsTasksAndRemindMeHandlesTheTab() {
        Activity page = OldChat.open("sid_20001", 20001);
        OldChat.click(page, "待办提醒");
        assertTrue(Pages.idleUntil(() -> OldChat.dialogWith("Give Mimi one Maropitant tablet at 8:00") != null));
        OldChat.clickInAnyDialog("发送提醒");
        assertTrue(Pages.idleUntil(() -> OldChat.dialogWith("发送提醒") == null));
        assertEquals(1, openCategories());
    }

    /**
     * Queries the server for group sid_20001 with subscribeStatus 10 and returns the size of the
     * answer; data is cast to List, so an answer that is not a list fails the test.
     */
    private static int openCategories() {
        HashMap<String, Object> query = new HashMap<>();
        query.put("groupId", "sid_20001");
        query.put("subscribeStatus", 10);
        Object data = HttpSettingsUtils.httpSettingListCall("chat_queryDoctorRemindList", Object.class, query)
                .toBlocking().first().getData();
        return ((java.util.List<?>) data).size();
    }
}
