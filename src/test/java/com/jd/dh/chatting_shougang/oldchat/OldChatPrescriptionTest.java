/*
 * Checks that the prescribe button, wherever it is first shown on the page, starts a jump whose
 * web URL names this inquiry's sid and diagId, with rxCategory and rxType both 1.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jd.dh.chatting_shougang.StandInCase;

import org.junit.Test;

public class OldChatPrescriptionTest extends StandInCase {
    @Test
    public void prescribeTagOpensThePrescriptionPageForThisInquiry() {
        Activity page = OldChat.open("sid_20001", 20001);
        OldChat.click(page, "开处方");
        String url = OldChat.webUrl(shadowOf(page).getNextStartedActivity());
        assertEquals("https://h5.example/doctor-pet/prescription/createPrescription?tenantType=PET1000&appId="
                + (int) com.jd.dh.common.utils.UserUtils.APPID
                + "&docTitle=2&sid=sid_20001&rxCategory=1&rxType=1&diagId=20001", url);
    }
}
