/*
 * Checks that the consultation-sheet drawer button starts a jump whose web URL carries this
 * inquiry's sid and diagId, and that the function drawer container is hidden again after the
 * click.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.StandInCase;

import org.junit.Test;

public class OldChatConsultationTest extends StandInCase {
    @Test
    public void consultationSheetOpensTheCreatePageAndClosesTheDrawer() {
        Activity page = OldChat.open("sid_20001", 20001);
        OldChat.clickDrawer(page, "会诊单");
        // UserUtils.APPID is cast to int, so the expected text prints it as a plain integer with
        // no decimal part.
        assertEquals("https://h5.example/prescription/createCS?tenantType=PET1000&appId="
                        + (int) com.jd.dh.common.utils.UserUtils.APPID + "&docTitle=2&sid=sid_20001&diagId=20001",
                OldChat.webUrl(shadowOf(page).getNextStartedActivity()));
        assertEquals(View.GONE, page.findViewById(R.id.rl_function_drawer_container).getVisibility());
    }
}
