/*
 * Checks the state label, countdown and visible tools for an in-progress inquiry (sid_20001) and a
 * finished one (sid_20002). It also checks that, after the inquiry is changed on the server, a
 * status-change broadcast makes the page reload and show the finished state.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.common.tools.network.HttpSettingsUtils;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

public class OldChatStateTest extends StandInCase {
    @Test
    public void inProgressInquiryShowsItsStateCountdownAndTools() {
        Activity page = OldChat.open("sid_20001", 20001);
        TextView left = page.findViewById(R.id.leftTime);
        // The text must be the round counter followed by a whole number of minutes, for example
        // "第6/10次对话, 12分钟后结束".
        assertTrue(Pages.idleUntil(() -> left.getText().toString().matches("第6/10次对话, \\d+分钟后结束")));
        List<String> texts = Pages.visibleTexts(page);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("咨询中", "快捷回复", "开处方", "结束问诊")));
        assertFalse(texts.contains("赠送追问"));
        assertEquals(View.GONE, page.findViewById(R.id.free_reply_count_out_tip_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.llRegCode).getVisibility());
    }

    @Test
    public void finishedInquiryShowsEndedWithoutCountdownAndOnlyTheFollowUpTool() {
        Activity page = OldChat.open("sid_20002", 20002);
        List<String> texts = Pages.visibleTexts(page);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("已结束", "赠送追问")));
        assertFalse(texts.toString(), texts.contains("快捷回复") || texts.contains("开处方"));
        // For the finished inquiry, leftTime stays in place but is checked to hold no text.
        assertEquals("", ((TextView) page.findViewById(R.id.leftTime)).getText().toString());
    }

    @Test
    public void statusBroadcastReloadsTheInquiryFromTheServer() {
        Activity page = OldChat.open("sid_20001", 20001);
        HashMap<String, Object> end = new HashMap<>();
        end.put("orderId", 30001);
        end.put("secondDepartmentCode", 302);
        end.put("transferType", 2);
        // Changes order 30001 on the server through the app's HTTP layer and blocks for the
        // answer, so the broadcast below reloads data that has already changed.
        HttpSettingsUtils.httpSettingCall("amos_saas_transferDiagHandle", Boolean.class, end).toBlocking().first();
        page.sendBroadcast(new Intent("com.jd.dh.Action_rx_status_change"));
        assertTrue(Pages.idleUntil(() -> Pages.visibleTexts(page).contains("已结束")));
        assertFalse(Pages.visibleTexts(page).contains("快捷回复"));
    }
}
