package com.jd.dh.chatting_shougang.sdkchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;

import org.junit.Test;

public class PageEntriesTest extends StandInCase {
    /** The pet file in the title opens the host's patient page for this inquiry's pet. */
    @Test
    public void petArchives() {
        Activity page = Pages.openDdChatting("sid_20001", 20001);
        page.findViewById(R.id.chatting_pet_archives).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("jingdong://bundle-inquiry/PatientDetailActivity", next.getDataString());
        assertEquals(20001, next.getLongExtra("diagId", 0));
        assertEquals("user_pin_40001", next.getStringExtra("patientPin"));
    }

    /** With the butler bar (summary list status 2), the summary opens the inquiry's summary web page. */
    @Test
    public void summary() {
        Activity page = ImPageViews.reopen(Pages.openDdChatting("sid_20001", 20001), i -> {
            ImPageViews.inquiry(i).doctorSummaryListStatus = 2;
            i.putExtra("inquiry_detail", ImPageViews.inquiry(i));
        });
        page.findViewById(R.id.activity_dd_chat_butler_summary_tv).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertTrue(next.getDataString(), next.getDataString().contains("diagId%3D20001"));
    }
}
