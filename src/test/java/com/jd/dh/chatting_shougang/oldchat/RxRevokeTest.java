/*
 * Sends a prescription card from the doctor, withdraws that prescription through the settings HTTP
 * call, and only then opens the ListView chat page. It then waits for the card's row and for the
 * revoke badge inside that card to be shown.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.common.tools.network.HttpSettingsUtils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

/** A prescription withdrawn on the server shows the revoke art on its card. */
public class RxRevokeTest extends StandInCase {

    @Test
    public void withdrawnPrescriptionCardShowsTheRevokeBadge() throws Exception {
        Map<String, Object> info = new HashMap<>();
        info.put("rxId", "50001");
        info.put("diagCase", "Acute gastritis");
        Cards.send(Cards.DOCTOR, TbChatMessages.RX_CARD, "", info);
        HashMap<String, Object> recall = new HashMap<>();
        // The recall names the same prescription as the card, here as a long rather than the
        // card's string "50001".
        recall.put("rxId", 50001L);
        // toBlocking().first() waits for the single response, and its data must be TRUE before the
        // page is opened.
        assertEquals(Boolean.TRUE, HttpSettingsUtils.httpSettingCall("chat_recallPrescription", Boolean.class, recall)
                .toBlocking().first().getData());
        Activity page = OldChatButtons.open("sid_20001", 20001);
        // This is a one-element array so the lambda can hand the found row out, since a captured
        // local must be effectively final.
        View[] card = new View[1];
        assertTrue(Pages.idleUntil(() -> (card[0] = OldChatButtons.showRow(page, "Acute gastritis")) != null));
        // The badge is looked up two parents above the diagnosis text, in the container that holds
        // the whole card.
        View badge = ((View) card[0].getParent().getParent()).findViewById(R.id.item_right_rx_revoke);
        assertTrue(Pages.idleUntil(badge::isShown));
    }
}
