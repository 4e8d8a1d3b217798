package com.jd.dh.chatting_shougang.sdkchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.activity.ChattingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProxyTest extends StandInCase {
    /** J1: a push click loads the inquiry and opens the chat page with it; an unknown inquiry only closes the proxy. */
    @Test
    public void pushOpensChat() {
        Activity chat = Pages.openFromPush("sid_20001", 20001, "video_call");
        assertEquals(ChattingActivity.class, chat.getClass());
        assertEquals(20001, ImPageViews.inquiry(chat.getIntent()).diagId);
        assertEquals("video_call", chat.getIntent().getStringExtra("push_type"));
        assertNull(Pages.openFromPush("sid_20001", 99999, null));
        assertEquals("问诊单不存在", ShadowToast.getTextOfLatestToast());
    }
}
