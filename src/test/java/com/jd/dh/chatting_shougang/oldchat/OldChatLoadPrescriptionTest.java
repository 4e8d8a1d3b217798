package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.common.tools.network.HttpSettingsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class OldChatLoadPrescriptionTest extends StandInCase {
    @Test
    public void loadPrescriptionSendsTheInquirysPrescription() {
        Activity page = OldChat.open("sid_20001", 20001);
        OldChat.clickDrawer(page, "拉取处方");
        assertTrue(Pages.idleUntil(() -> OldChat.dialogShows("发送成功")));
    }

    @Test
    public void withdrawnPrescriptionShowsOneNoPrescriptionDialog() {
        Activity page = OldChat.open("sid_20001", 20001);
        HttpSettingsUtils.httpSettingCall("chat_recallPrescription", Boolean.class,
                Collections.singletonMap("rxId", 50001L)).toBlocking().first();
        OldChat.clickDrawer(page, "拉取处方");
        assertTrue(Pages.idleUntil(() -> !noRxDialogs().isEmpty()));
        Pages.idle();
        List<Dialog> shown = noRxDialogs();
        assertEquals(1, shown.size());
        assertTrue(OldChat.find(shown.get(0).getWindow().getDecorView(), "处方不存在") != null);
    }

    private static List<Dialog> noRxDialogs() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.norx_ok) != null).collect(Collectors.toList());
    }
}
