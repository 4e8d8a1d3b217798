/*
 * Presses doctor drawer buttons on the ListView chat page and checks each action twice. The card
 * row must appear on the open page, and a PatientClient connected as the patient must receive a
 * card with the matching template id whose payload carries the chosen value. Every test opens the
 * PatientClient before the page, inside try-with-resources, so it is listening before the action
 * and is closed afterwards. The expected texts and values are taken from GatewayServer data, so
 * the assertions follow whatever that data holds.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.view.PullToTopLoadListView;
import com.jd.dh.host.patient.PatientClient;
import com.jd.dh.host.server.GatewayServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The cards the service posts after the doctor's actions on the ListView chat page: live on the open page, and at the patient. */
public class ServiceCardsTest extends StandInCase {

    /** The page once its history has loaded (its IM connection is up). */
    private static Activity open() {
        Activity page = OldChatButtons.open("sid_20001", 20001);
        ListView list = ((PullToTopLoadListView) page.findViewById(R.id.xplist)).getListView();
        // Waiting here keeps a drawer press from racing the page's startup.
        assertTrue(Pages.idleUntil(() -> list.getCount() > 5));
        return page;
    }

    private static void showsRow(Activity page, String text) {
        // The text is passed as the assertion message, so a failure names the row that never
        // appeared.
        assertTrue(text, Pages.idleUntil(() -> OldChatButtons.showRow(page, text) != null));
    }

    private static JsonObject received(PatientClient patient, String templateId) throws Exception {
        // Waits up to 10_000 for the next card with this template id; a null means none came, and
        // the assertion then reports the template id.
        JsonObject body = patient.nextCard(templateId, 10_000);
        assertNotNull(templateId, body);
        return body;
    }

    @Test
    public void followUpCreditsCard() throws Exception {
        try (PatientClient patient = new PatientClient(Cards.PATIENT)) {
            Activity page = open();
            OldChatButtons.pressDrawerButton(page, Pages.buttonText("FreePackage"));
            // The sheet is polled until it exists and its count list holds exactly three children,
            // because the latest dialog can be null or its list still empty while it loads.
            assertTrue(Pages.idleUntil(() -> {
                Dialog sheet = ShadowDialog.getLatestDialog();
                RecyclerView counts = sheet == null ? null : sheet.findViewById(R.id.rv_count);
                return counts != null && counts.getChildCount() == 3;
            }));
            Dialog sheet = ShadowDialog.getLatestDialog();
            ((RecyclerView) sheet.findViewById(R.id.rv_count)).getChildAt(2).performClick();
            Pages.idle();
            sheet.findViewById(R.id.tv_sure).performClick();
            showsRow(page, page.getString(R.string.chatting_diag_count_desc, 5));
            // For this card the value sits under "chatinfo" in the received body.
            assertEquals(5, received(patient, "00010070").getAsJsonObject("chatinfo").get("packageNum").getAsInt());
        }
    }

    @Test
    public void loadedPrescriptionCard() throws Exception {
        // The expected diagnosis row and rxId both come from this same served prescription, so
        // they stay consistent with the data.
        JsonObject rx = GatewayServer.data().getAsJsonArray("prescriptions").get(0).getAsJsonObject(); // sid_20001's
        try (PatientClient patient = new PatientClient(Cards.PATIENT)) {
            Activity page = open();
            OldChatButtons.pressDrawerButton(page, Pages.buttonText("LoadPrescription"));
            showsRow(page, rx.get("diagnosisName").getAsString());
            assertEquals(rx.get("rxId").getAsString(), received(patient, "00010002").getAsJsonObject("chatinfo").get("rxId").getAsString());
        }
    }

    @Test
    public void transferCard() throws Exception {
        // The third served department (index 2) is the one picked, and its name is built into both
        // the expected row text and the expected card content.
        String dept = GatewayServer.data().getAsJsonArray("departments").get(2).getAsJsonObject().get("secondDepartmentName").getAsString();
        try (PatientClient patient = new PatientClient(Cards.PATIENT)) {
            Activity page = open();
            OldChatButtons.pressDrawerButton(page, Pages.buttonText("InterrogationReferral"));
            // Waits until the picker dialog exists and has rendered that department's name, so the
            // press below finds it.
            assertTrue(Pages.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && OldChatButtons.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), dept) != null));
            View picker = OldChatButtons.latestDialog();
            OldChatButtons.press(picker, dept);
            picker.findViewById(R.id.bottom_dialog_single_ok).performClick();
            showsRow(page, "转诊申请已发送给用户，待用户确认后，系统会自动转诊到 " + dept + "。");
            // Unlike the other two cards, the transfer card carries the department name in a
            // top-level "content" field.
            assertEquals(dept, received(patient, "00010020").get("content").getAsString());
        }
    }
}
