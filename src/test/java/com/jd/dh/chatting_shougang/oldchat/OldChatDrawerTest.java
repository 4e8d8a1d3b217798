/*
 * Compares the full ordered list of drawer titles for an in-progress inquiry (sid_20001) and a
 * finished one (sid_20002), whose drawer drops the in-progress buttons and adds one the first list
 * lacks.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.StandInCase;

import org.junit.Test;

import java.util.List;

public class OldChatDrawerTest extends StandInCase {
    @Test
    public void drawerAndTagBarShowTheButtonsWhoseRulesHold() {
        Activity page = OldChat.open("sid_20001", 20001);
        // find matches only shown TextViews whose trimmed text is exactly "2", and it looks before
        // the drawer is opened.
        assertTrue(OldChat.find(page.getWindow().getDecorView(), "2") != null);
        List<String> drawer = OldChat.drawerTitles(page);
        // drawerTitles opens the drawer itself and leaves it open, which this line checks.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_function_drawer_container).getVisibility());
        assertEquals(java.util.Arrays.asList("相册", "拍照", "快捷回复", "开处方", "拉取处方", "推荐商品",
                "电话回拨", "视频回拨", "待办提醒", "提醒助理", "发送文章", "随访问卷",
                "问诊表", "量表", "自建量表", "赠送追问", "续诊", "转诊",
                "会诊单", "发起会诊", "结束问诊", "聊天记录", "快速问诊",
                "推荐医生", "完善档案", "指导建议", "推荐医院", "服务指南"), drawer);
    }

    @Test
    public void finishedInquiryDrawerDropsTheInProgressButtons() {
        Activity page = OldChat.open("sid_20002", 20002);
        assertEquals(java.util.Arrays.asList("相册", "拍照", "推荐商品", "待办提醒", "发送文章",
                "随访问卷", "量表", "自建量表", "赠送追问", "测评结果", "聊天记录",
                "指导建议", "服务指南"), OldChat.drawerTitles(page));
    }
}
