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
        assertTrue(OldChat.find(page.getWindow().getDecorView(), "2") != null);
        List<String> drawer = OldChat.drawerTitles(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_function_drawer_container).getVisibility());
        assertEquals(java.util.Arrays.asList("Album", "Camera", "Quick reply", "Prescribe", "Load prescription", "Recommend products",
                "Phone call", "Video call", "Reminders", "Remind helper", "Send article", "Follow-up survey",
                "Inquiry sheet", "Scale sheet", "Own scales", "Give follow-ups", "Extend", "Transfer",
                "Consultation sheet", "Group consultation", "End consultation", "Chat history", "Quick inquiry",
                "Recommend doctor", "Collect archive", "Guidance list", "Recommend hospital", "Service guide"), drawer);
    }

    @Test
    public void finishedInquiryDrawerDropsTheInProgressButtons() {
        Activity page = OldChat.open("sid_20002", 20002);
        assertEquals(java.util.Arrays.asList("Album", "Camera", "Recommend products", "Reminders", "Send article",
                "Follow-up survey", "Scale sheet", "Own scales", "Give follow-ups", "Scale results", "Chat history",
                "Guidance list", "Service guide"), OldChat.drawerTitles(page));
    }
}
