/*
 * Tests for card messages on the ListView chat page. Each test sends one or more cards with
 * Cards.send, from the patient or the doctor's side, with a template id and a chatinfo map. It
 * then opens the page with openWith, which scrolls to the bottom until a given text shows. Texts
 * built from chatinfo fields are checked, and for clickable cards, the next started page and its
 * extras are read through Cards.nextStarted.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.activity.WelfareRoleIntroActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

/** What each card family shows on the ListView chat page and what a click on it does. */
public class MessageCardsTest extends StandInCase {

    /**
     * Scrolls on each pass because new cards land at the bottom and rows out of view are not in
     * the tree; the text also serves as the failure message.
     */
    private static Activity openWith(String text) {
        Activity page = OldChatButtons.open("sid_20001", 20001);
        assertTrue(text, Pages.idleUntil(() -> {
            OldChatButtons.scrollToBottom(page);
            return Pages.visibleTexts(page).contains(text);
        }));
        return page;
    }

    @Test
    public void prescriptionCardOpensThePrescriptionPage() throws Exception {
        Map<String, Object> info = new HashMap<>();
        info.put("rxId", "50001");
        info.put("diagCase", "Acute gastritis");
        // Content is empty; rxId and diagCase travel in chatinfo, diagCase shown on the card and
        // rxId used in the address below.
        Cards.send(Cards.DOCTOR, TbChatMessages.RX_CARD, "", info);
        Activity page = openWith("Acute gastritis");
        // showRow finds the row, and the press searches its root view for the label.
        OldChatButtons.press(OldChatButtons.showRow(page, "查看处方").getRootView(), "查看处方");
        // rxId 50001 from chatinfo appears in the query string.
        assertEquals("https://h5.example/doctor-pet/prescription/prescriptionDetail?rxId=50001&docTitle=2&isFromApp=true",
                OldChatButtons.webUrl(Cards.nextStarted(page)));
    }

    @Test
    public void patientsInquiryCardShowsThePetAndOpensTheEarlierChat() throws Exception {
        Map<String, Object> info = new HashMap<>();
        // customJsonData is a JSON array string whose pet fields build the header line checked
        // below.
        info.put("customJsonData", "[{\"petSex\":2,\"petAge\":\"2岁3个月\",\"petKind\":\"British Shorthair cat\"}]");
        info.put("diagCase", "Vomited twice this morning");
        // latestSession holds earlier messages as JSON: the first one's text shows on the card,
        // and the second is checked in the dialog that 查看详情 opens.
        info.put("latestSession", "[{\"from\":{\"app\":\"jd.health\"},\"body\":{\"type\":\"text\",\"content\":\"She ate grass\",\"chatinfo\":{\"patientSex\":2}}},"
                + "{\"from\":{\"app\":\"jd.joydoctor\"},\"body\":{\"type\":\"text\",\"content\":\"Watch her for a day\"}}]");
        Cards.send(Cards.PATIENT, "00010001", "", info);
        Activity page = openWith("Vomited twice this morning");
        assertTrue(Pages.visibleTexts(page).contains("British Shorthair cat(妹妹 2岁3个月)"));
        assertTrue(Pages.visibleTexts(page).contains("She ate grass"));
        OldChatButtons.press(page.getWindow().getDecorView(), "查看详情");
        assertTrue(Pages.idleUntil(() -> OldChatButtons.find(OldChatButtons.latestDialog(), "Watch her for a day") != null));
    }

    @Test
    public void inquiryCardFromTheDoctorsOtherSideShowsOnTheirSide() throws Exception {
        Map<String, Object> info = new HashMap<>();
        info.put("diagName", "Mimi");
        info.put("diagCase", "Soft stool after a food change");
        // The same template sent from the doctor side shows 患者详情 instead of the pet details.
        Cards.send(Cards.DOCTOR, "00010001", "", info);
        openWith("患者详情");
    }

    @Test
    public void transferCardsTellTheRequestAndTheRefusal() throws Exception {
        Map<String, Object> info = new HashMap<>();
        info.put("referDiagType", 1);
        // The content "Pet surgery" fills the department name in the request notice; the patient's
        // reply card carries null chatinfo.
        Cards.send(Cards.DOCTOR, "00010020", "Pet surgery", info);
        Cards.send(Cards.PATIENT, "00010011", "", null);
        // Waits for the later card, then checks that the earlier request is shown too.
        Activity page = openWith("用户已经拒绝转诊，请继续提供问诊服务");
        assertNotNull(OldChatButtons.showRow(page, "转诊申请已发送给用户，待用户确认后，系统会自动转诊到 Pet surgery。"));
    }

    @Test
    public void productCardsOpenTheProductPages() throws Exception {
        Map<String, Object> details = new HashMap<>();
        // Without a cpsUrl the product page address is built from skuId 100123; the second card's
        // cpsUrl is opened as given.
        details.put("customJsonData", "[{\"skuId\":100123,\"skuName\":\"Sensitive stomach cat food\",\"skuPrice\":89.0}]");
        Cards.send(Cards.PATIENT, "00010013", "", details);
        Map<String, Object> sent = new HashMap<>();
        sent.put("customJsonData", "[{\"skuId\":100124,\"skuName\":\"Probiotic paste\",\"skuPrice\":35.5,"
                + "\"cpsUrl\":\"https://item.example/cps/100124\"}]");
        Cards.send(Cards.PATIENT, "00010025", "", sent);
        Activity page = openWith("Probiotic paste");
        // The price 35.5 is shown with a ￥ prefix.
        assertTrue(Pages.visibleTexts(page).contains("￥35.5"));
        OldChatButtons.press(OldChatButtons.showRow(page, "Sensitive stomach cat food").getRootView(), "Sensitive stomach cat food");
        assertEquals("https://item.example/product/100123.html", OldChatButtons.webUrl(Cards.nextStarted(page)));
        OldChatButtons.press(OldChatButtons.showRow(page, "Probiotic paste").getRootView(), "Probiotic paste");
        assertEquals("https://item.example/cps/100124", OldChatButtons.webUrl(Cards.nextStarted(page)));
    }

    @Test
    public void followUpPackageCardOpensItsRules() throws Exception {
        Map<String, Object> info = new HashMap<>();
        info.put("packageNum", 3);
        // expiredTime passes through to the extra unchanged, while packageNum 3 arrives as the
        // string "3".
        info.put("expiredTime", 1798675200000L);
        Cards.send(Cards.DOCTOR, "00010070", "", info);
        Activity page = openWith("3次追问");
        OldChatButtons.press(page.getWindow().getDecorView(), "3次追问");
        Intent next = Cards.nextStarted(page);
        assertNotNull(next);
        assertEquals(WelfareRoleIntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("count"));
        assertEquals(1798675200000L, next.getLongExtra("expiredTime", 0));
    }

    @Test
    public void interrogationCardOpensThePatientDetail() throws Exception {
        Map<String, Object> info = new HashMap<>();
        info.put("diagName", "Mimi");
        info.put("diagSex", 2);
        info.put("diagAge", "2岁3个月");
        info.put("diagCase", "Soft stool after a food change");
        Cards.send(Cards.PATIENT, TbChatMessages.INTERROGATION_CARD, "", info);
        // The header joins name, sex text and age with " | "; diagSex 2 is shown as 女.
        Activity page = openWith("Mimi | 女 | 2岁3个月");
        OldChatButtons.press(OldChatButtons.showRow(page, "Soft stool after a food change").getRootView(), "查看问诊单");
        Intent next = Cards.nextStarted(page);
        assertEquals("jingdong://bundle-inquiry/PatientDetailActivity", next.getDataString());
        // diagId 20001 and patientId 40001 come from the session, not from the card's chatinfo.
        assertEquals(20001L, next.getLongExtra("diagId", 0));
        assertEquals(40001L, next.getLongExtra("patientId", 0));
    }
}
