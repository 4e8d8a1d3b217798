/*
 * Drives the doctor's drawer actions on an opened chat page for session sid_20001 and inquiry
 * 20001, and checks each one twice: the card's text must appear in the page's message list, and a
 * PatientClient signed in as PATIENT must receive a card with the expected template id and data.
 * Expected values such as days, department names, hospital fields and drug names are read from
 * GatewayServer.data(), so the tests follow whatever the server is seeded with. Each test opens
 * its PatientClient in try-with-resources before it opens the page, so the client is closed when
 * the test ends, whether it passes or fails.
 */
package com.jd.dh.chatting_shougang.sdkchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageRightWriteArchivesHolder;
import com.jd.dh.common.tools.network.HttpSettingsUtils;
import com.jd.dh.host.patient.PatientClient;
import com.jd.dh.host.server.GatewayServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The cards the service posts after the doctor's actions on the SDK chat page: live on the open page, and at the patient. */
public class DdServiceCardsTest extends StandInCase {
    /**
     * IM pin of the patient in session sid_20001; every test reads the cards that arrive for this
     * member.
     */
    private static final String PATIENT = "user_pin_40001";

    /** The page once its history has loaded (its IM connection is up). */
    private static Activity open() {
        Activity page = Pages.openDdChatting("sid_20001", 20001);
        RecyclerView list = (RecyclerView) DdPage.chatView(page).getChildAt(0);
        // A non-empty adapter is taken as the sign that history has arrived, so drawer taps only
        // start after that; assertTrue fails the test if idleUntil never sees it.
        assertTrue(Pages.idleUntil(() -> list.getAdapter().getItemCount() > 0));
        return page;
    }

    /** The doctor touches the message list, which closes the drawer (the list has no room beside it). */
    private static RecyclerView touchList(Activity page) {
        RecyclerView list = (RecyclerView) DdPage.chatView(page).getChildAt(0);
        // A DOWN followed by a CANCEL at (1,1) is a touch that ends without a click, so the list
        // is touched but no message row is tapped.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        Pages.idle();
        return list;
    }

    private static void shows(Activity page, String text) {
        // Closing the drawer first lets DdPage.message scroll the full message list; the text to
        // find doubles as the failure message.
        touchList(page);
        assertTrue(text, Pages.idleUntil(() -> DdPage.message(page, text) != null));
    }

    /** The card data (customJsonData) of the next card with this template id that the patient receives. */
    private static JsonElement received(PatientClient patient, String templateId) throws Exception {
        // The wait is 10_000; assertNotNull names the template id when no such card comes back in
        // that time.
        JsonObject body = patient.nextCard(templateId, 10_000);
        assertNotNull(templateId, body);
        // customJsonData is a JSON string nested inside chatinfo, so it is parsed a second time;
        // the result can be an object or an array (guidanceCard reads an array).
        return JsonParser.parseString(body.getAsJsonObject("chatinfo").get("customJsonData").getAsString());
    }

    private static JsonObject inquiry() {
        // The first seeded inquiry holds the recommend-doctor and recommend-hospital fields that
        // the cards are checked against.
        return GatewayServer.data().getAsJsonArray("inquiries").get(0).getAsJsonObject();
    }

    @Test
    public void freeBagCard() throws Exception {
        long days = GatewayServer.data().getAsJsonObject("rules").get("freePackageDays").getAsLong();
        // Expected expiry is now plus freePackageDays whole days, formatted in the default time
        // zone; for example, 7 days adds 604_800_000 ms. days is a long, so the product cannot
        // overflow int.
        String until = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86_400_000L));
        try (PatientClient patient = new PatientClient(PATIENT)) {
            Activity page = open();
            DdPage.clickDrawer(page, Pages.buttonText("FreePackage"));
            Dialog sheet = ShadowDialog.getLatestDialog();
            // Picking the five-times option is what makes the card read "X5" and its data carry
            // number 5.
            sheet.findViewById(R.id.free_bag_dialog_five_times).performClick();
            sheet.findViewById(R.id.free_bag_dialog_ok).performClick();
            shows(page, "X5");
            shows(page, "有效期至:" + until);
            assertEquals(5, received(patient, "00010070").getAsJsonObject().get("number").getAsInt());
        }
    }

    @Test
    public void recommendDoctorArchiveAndHospitalCards() throws Exception {
        JsonObject doctor = inquiry().getAsJsonObject("recommendDoctor");
        String hospital = inquiry().get("recommendPetHospitalTipsInfo").getAsString();
        try (PatientClient patient = new PatientClient(PATIENT)) {
            Activity page = open();
            DdPage.clickDrawer(page, Pages.buttonText("reCommandDoctorButton"));
            shows(page, doctor.get("doctorName").getAsString());
            // The department at index 1 is the one the recommend card is expected to show;
            // transferCard uses the same entry.
            shows(page, GatewayServer.data().getAsJsonArray("departments").get(1).getAsJsonObject().get("secondDepartmentName").getAsString());
            // The doctor names are compared as JsonElements, so both the type and the value must
            // match.
            assertEquals(doctor.get("doctorName"), received(patient, "00010073").getAsJsonObject().get("doctorName"));

            DdPage.clickDrawer(page, Pages.buttonText("CollectFile"));
            // This card has no fixed text to search for, so the check is on the holder class of
            // the last adapter position instead.
            RecyclerView list = touchList(page);
            assertTrue(Pages.idleUntil(() -> {
                // The list is scrolled to the end on each poll, and the count is read again each
                // time, because findViewHolderForAdapterPosition returns null for a position that
                // is not laid out.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) instanceof PetMessageRightWriteArchivesHolder;
            }));
            // Only the arrival of this card is checked, not its data.
            assertNotNull(patient.nextCard("10010127", 10_000));

            DdPage.clickDrawer(page, Pages.buttonText("RecommendedStores"));
            // The hospital card is sent only after this confirmation dialog is accepted.
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            shows(page, hospital);
            // jumpUrl must equal the inquiry's recommendPetHospitalUrl.
            assertEquals(inquiry().get("recommendPetHospitalUrl"), received(patient, "00010186").getAsJsonObject().get("jumpUrl"));
        }
    }

    @Test
    public void quickInquiryCard() throws Exception {
        try (PatientClient patient = new PatientClient(PATIENT)) {
            Activity page = open();
            DdPage.clickDrawer(page, Pages.buttonText("quickInquiryButton"));
            Dialog sheet = ShadowDialog.getLatestDialog();
            ((EditText) sheet.findViewById(R.id.chat_quick_inquire_dialog_et)).setText("两天没精神，早上吐了三次");
            // The typed description is checked in the list and again at the patient as
            // diseaseDesc.
            sheet.findViewById(R.id.chat_quick_inquire_dialog_submit_tv).performClick();
            shows(page, "两天没精神，早上吐了三次");
            assertEquals("两天没精神，早上吐了三次", received(patient, "00010075").getAsJsonObject().get("diseaseDesc").getAsString());
        }
    }

    @Test
    public void quickInquirySheetComesBackAfterTheScreenTurns() throws Exception {
        try (PatientClient patient = new PatientClient(PATIENT)) {
            Activity page = open();
            DdPage.clickDrawer(page, Pages.buttonText("quickInquiryButton"));
            Dialog before = ShadowDialog.getLatestDialog();
            // Switching to landscape and recreating the activity is how the screen turning is
            // reproduced.
            RuntimeEnvironment.setQualifiers("+land");
            page.recreate();
            Pages.idle();
            Dialog sheet = ShadowDialog.getLatestDialog();
            // The dialog must be a new instance that is showing, so the recreated page has built
            // the sheet again rather than keeping the old one.
            assertNotSame(before, sheet);
            assertTrue(sheet.isShowing());
            ((EditText) sheet.findViewById(R.id.chat_quick_inquire_dialog_et)).setText("两天没精神，早上吐了三次");
            sheet.findViewById(R.id.chat_quick_inquire_dialog_submit_tv).performClick();
            assertEquals("两天没精神，早上吐了三次", received(patient, "00010075").getAsJsonObject().get("diseaseDesc").getAsString());
        }
    }

    @Test
    public void transferCard() throws Exception {
        String dept = GatewayServer.data().getAsJsonArray("departments").get(1).getAsJsonObject().get("secondDepartmentName").getAsString();
        try (PatientClient patient = new PatientClient(PATIENT)) {
            Activity page = open();
            DdPage.clickDrawer(page, Pages.buttonText("InterrogationReferral"));
            // Departments fill the dialog after it opens, so the poll waits until both the dialog
            // and the department text exist before anything is tapped.
            assertTrue(Pages.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && DdPage.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), dept) != null));
            // clickInDialog climbs from the text to its nearest clickable parent, which selects
            // the department row.
            DdPage.clickInDialog(dept);
            ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_single_ok).performClick();
            shows(page, "转诊申请已发送给用户，待用户确认后，系统会自动转诊到 " + dept + "。");
            JsonObject card = patient.nextCard("00010020", 10_000);
            assertEquals(dept, card.get("content").getAsString());
            // referDiagType must be 1, and the card content is the bare department name.
            assertEquals(1, card.getAsJsonObject("chatinfo").get("referDiagType").getAsInt());
        }
    }

    @Test
    public void guidanceCard() throws Exception {
        try (PatientClient patient = new PatientClient(PATIENT)) {
            Activity page = open();
            DdPage.clickDrawer(page, Pages.buttonText("CreateConsultation"));
            // The start intent is captured here, not launched, because the draft prescription has
            // to exist on the server before the guidance page loads.
            Intent toGuidance = shadowOf(page).getNextStartedActivity();
            Map<String, Object> params = new HashMap<>();
            params.put("diagId", 20001);
            params.put("rxType", 6);
            // saveChsRx creates a draft of rxType 6 for inquiry 20001 and returns its id;
            // toBlocking().first() waits for that answer on this thread.
            long rxId = HttpSettingsUtils.httpSettingCall("amos_saas_saveChsRx", Long.TYPE, params).toBlocking().first().getData();
            params.clear(); // the host's drug picker adds a catalogue product to the draft
            params.put("comprehensiveRxId", rxId);
            params.put("operateType", 1);
            // Product 72003 is the same id that is later looked up in petDrugs for its skuName.
            params.put("rxDrugSkuParamList", Collections.singletonList(Collections.singletonMap("drugBusinessId", 72003)));
            HttpSettingsUtils.httpSettingCall("amos_saas_operateChsRxDrug", Boolean.TYPE, params).toBlocking().first();
            Activity guidance = Pages.start(toGuidance);
            // The submit button turns enabled once the guidance page has loaded the draft.
            assertTrue(Pages.idleUntil(() -> guidance.findViewById(R.id.activity_guid_suggestion_rx_tv).isEnabled()));
            ((EditText) guidance.findViewById(R.id.activity_guid_suggestion_pet_ill_et)).setText("换粮后肠胃不适");
            guidance.findViewById(R.id.activity_guid_suggestion_rx_tv).performClick();
            assertTrue(Pages.idleUntil(() -> {
                // Each poll moves the main looper clock on by 100 ms, so delayed posts run until
                // the guidance page finishes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return guidance.isFinishing();
            }));
            // get() throws if petDrugs holds no entry with id 72003.
            String drug = GatewayServer.data().getAsJsonArray("petDrugs").asList().stream().map(JsonElement::getAsJsonObject)
                    .filter(d -> d.get("drugBusinessId").getAsLong() == 72003).findFirst().get().get("skuName").getAsString();
            shows(page, "换粮后肠胃不适");
            shows(page, drug);
            // For this template the card data is an array; its first entry describes the
            // prescription.
            JsonObject card = received(patient, "00010060").getAsJsonArray().get(0).getAsJsonObject();
            assertEquals(drug, card.getAsJsonArray("drugNameList").get(0).getAsString());
            // The card must carry the same prescription id that saveChsRx returned.
            assertEquals(rxId, card.get("comprehensiveRxId").getAsLong());
        }
    }
}
