/*
 * Injects custom cards into session sid_20001 through DdPage.card, each with a template id, a
 * title and customJsonData, then checks on the SDK chat page what each card renders and what
 * tapping it starts. Tapping can start a web intent, the picture viewer, the history dialog or a
 * media player. Cards sent before open() must come in with the history, while cards sent
 * afterwards must arrive live on the open page. shown() waits then asserts, tap() climbs to the
 * nearest clickable ancestor, and web() decodes the next started VIEW intent.
 */
package com.jd.dh.chatting_shougang.sdkchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jd.dh.R;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.common.picture.activity.ActivityInquirePicturesView;
import com.jd.dh.chatting_shougang.fragment.ChattingHistoryDialog;

import com.jd.dh.host.patient.PatientClient;
import com.jd.jdh_chat.ui.controller.JDHChatMessageController;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** The message cards of the SDK chat page, sent into the session over the IM stand-in. */
public class DdCardsTest extends StandInCase {
    private static final String DOCTOR = "doctor_pin_1001";
    private static final String PATIENT = "user_pin_40001";
    private static final String NEWEST = "Hello, I am Dr. Lin. Has she eaten anything unusual?";
    /**
     * This JSON is deliberately left open: callers close it with "}]" or append more fields of the
     * same object before closing it.
     */
    private static final String PET = "[{\"nickName\":\"Mimi\",\"petKind\":\"British Shorthair cat\",\"petSex\":2,\"petAge\":\"2岁3个月\"";

    private static Activity open() {
        Activity page = Pages.openDdChatting("sid_20001", 20001);
        // Waiting for the newest history message means history has loaded before any card is
        // looked for.
        assertTrue(Pages.idleUntil(() -> DdPage.message(page, NEWEST) != null));
        return page;
    }

    private static Map<String, Object> data(String customJsonData) {
        Map<String, Object> info = new HashMap<>();
        info.put("customJsonData", customJsonData);
        return info;
    }

    private static View shown(Activity page, String text) {
        // The wait's result is ignored; a fresh lookup plus assertNotNull reports the missing text
        // by name instead.
        Pages.idleUntil(() -> DdPage.message(page, text) != null);
        View view = DdPage.message(page, text);
        assertNotNull(text, view);
        return view;
    }

    private static void tap(View view) {
        // Climbs from the text to the first ancestor with a click listener; if none has one, the
        // climb reaches a parent that is not a View and the cast throws.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idles so whatever the click posts has run before the caller inspects intents or dialogs.
        Pages.idle();
    }

    /**
     * Searches depth-first, in child order and including the view itself, and returns the first
     * ImageView found or null.
     */
    private static View firstImage(View view) {
        if (view instanceof android.widget.ImageView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = firstImage(((ViewGroup) view).getChildAt(i));
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    private static String web(Activity page) throws Exception {
        // getNextStartedActivity consumes the intent, so successive web() calls read successive
        // launches.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URL is decoded because the target address is percent-encoded inside the data string.
        return URLDecoder.decode(intent.getDataString(), "UTF-8");
    }

    @Test
    public void productCardsOpenTheProductPage() throws Exception {
        // The first product has no cpsUrl, so its tap must open a product page built from skuId
        // 73001. The second has cpsUrl, and that URL is opened instead.
        DdPage.card(DOCTOR, PATIENT, "00010025", "推荐商品", data("[{\"skuId\":73001,\"skuName\":\"Maropitant tablets 16mg\",\"skuPrice\":89.5},"
                + "{\"skuId\":73002,\"skuName\":\"Probiotic paste\",\"skuPrice\":45,\"cpsUrl\":\"https://item.example/cps/73002\"}]"));
        Activity page = open();
        assertNotNull(shown(page, "￥89.5"));
        tap(shown(page, "Maropitant tablets 16mg"));
        assertTrue(web(page).contains("\"url\":\"https://item.example/product/73001.html\""));
        tap(shown(page, "Probiotic paste"));
        assertTrue(web(page).contains("https://item.example/cps/73002"));

        // Same behaviour for a card from the patient under template 00010013, which arrives live
        // on the open page.
        DdPage.card(PATIENT, DOCTOR, "00010013", "商品详情", data("[{\"skuId\":73003,\"skuName\":\"Ear cleaner\"}]"));
        tap(shown(page, "Ear cleaner"));
        assertTrue(web(page).contains("https://item.example/product/73003.html"));
    }

    @Test
    public void freeBagCardShowsCountDateAndRules() throws Exception {
        // number 3 must render as "X3", and expiredTime must follow the 有效期至: prefix.
        DdPage.card(DOCTOR, PATIENT, "00010070", "追问包", data("{\"number\":3,\"expiredTime\":\"2027-03-27\"}"));
        Activity page = open();
        assertNotNull(shown(page, "X3"));
        assertNotNull(shown(page, "有效期至:2027-03-27"));
        tap(shown(page, "查看使用规则"));
        // The rules dialog is identified by its 知道了 button.
        assertNotNull(DdPage.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了"));
    }

    @Test
    public void archiveCards() throws Exception {
        // Both archive invitations carry empty customJsonData, and each template renders its own
        // fixed text.
        DdPage.card(DOCTOR, PATIENT, "10010027", "完善档案", data(""));
        DdPage.card(DOCTOR, PATIENT, "10010127", "填写档案", data(""));
        Activity page = open();
        assertNotNull(shown(page, "完善宠物档案"));
        assertNotNull(shown(page, "填写宠物档案"));
        // PET is closed into a one-element array; petSex 2 must render as 妹妹, with kind, sex and
        // age joined by spaces.
        DdPage.card(PATIENT, DOCTOR, "10010128", "宠物档案", data(PET + "}]"));
        assertNotNull(shown(page, "Mimi"));
        assertNotNull(shown(page, "British Shorthair cat 妹妹 2岁3个月"));
    }

    @Test
    public void doctorRecommendAndReferralCards() throws Exception {
        // The adept text "skin and ear problems" is expected to show cut to "skin and...", and an
        // empty doctorImg must not stop the card from rendering.
        DdPage.card(DOCTOR, PATIENT, "00010073", "推荐医生", data("{\"departmentName\":\"Pet dermatology\",\"doctorName\":\"Dr. Chen\","
                + "\"adept\":\"skin and ear problems\",\"doctorImg\":\"\"}"));
        DdPage.card(DOCTOR, PATIENT, "00010075", "管家转诊", data("{\"diseaseDesc\":\"Itchy ears for a week\"}"));
        Activity page = open();
        assertNotNull(shown(page, "Dr. Chen"));
        assertNotNull(shown(page, "Pet dermatology"));
        assertNotNull(shown(page, "skin and..."));
        assertNotNull(shown(page, "Itchy ears for a week"));
    }

    @Test
    public void recommendHospitalCardsOpenTheHospitalPage() throws Exception {
        // The doctor-sent card uses a JSON object with an https jumpUrl, opened through the web
        // route. The patient-sent card below uses an array with an openApp URL, started with the
        // data string unchanged.
        DdPage.card(DOCTOR, PATIENT, "00010186", "推荐医院", data("{\"title\":\"Happy Paws Clinic\",\"subtitle\":\"Chaoyang District\","
                + "\"jumpUrl\":\"https://h5.example/pet/hospital/1\"}"));
        Activity page = open();
        assertNotNull(shown(page, "Chaoyang District"));
        shown(page, "Happy Paws Clinic");
        tap(shown(page, "查看医院"));
        assertTrue(web(page).contains("https://h5.example/pet/hospital/1"));
        DdPage.card(PATIENT, DOCTOR, "00010186", "推荐医院", data("[{\"title\":\"Pet Care Center\",\"subtitle\":\"Haidian District\","
                + "\"jumpUrl\":\"openApp.jdHealth://virtual?params=hospital2\"}]"));
        // The jump view is found under the subtitle's parent, the card that holds the Haidian
        // entry.
        View card = (View) shown(page, "Haidian District").getParent();
        card.findViewById(R.id.chatting_card_recommend_hospital_jump).performClick();
        assertEquals("openApp.jdHealth://virtual?params=hospital2", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void guidanceCardOpensTheGuidanceDetail() throws Exception {
        Activity page = open();
        // Sent after open(), so it must arrive live. The pet line appears with parentheses,
        // drugNum 2 shows as 共2件, and comprehensiveRxId 60001 ends up in the detail URL.
        DdPage.card(PATIENT, DOCTOR, "00010060", "诊疗建议", data(PET + ",\"diagResult\":\"Acute gastritis\","
                + "\"drugNameList\":[\"Maropitant tablets 16mg\",\"Probiotic paste\"],\"drugNum\":2,\"comprehensiveRxId\":60001}]"));
        assertNotNull(shown(page, "Mimi British Shorthair cat(妹妹 2岁3个月)"));
        assertNotNull(shown(page, "Acute gastritis"));
        assertNotNull(shown(page, "Probiotic paste"));
        assertNotNull(shown(page, "共2件"));
        tap(shown(page, "查看详情"));
        assertTrue(web(page).contains("/petdoctor/doctocreate/guidanceDetail?comprehensiveRxId=60001"));
    }

    @Test
    public void diagCardShowsPicturesAndEarlierConsultation() throws Exception {
        Activity page = open();
        Map<String, Object> info = data(PET + "}]");
        info.put("content", "Vomiting twice since morning");
        // Two comma-separated picture URLs give "共2张图"; clicking the second image (child 1) must
        // open the viewer with position 1.
        info.put("diseasePic", "https://img.example/a.jpg,https://img.example/b.jpg");
        // latestSession lists earlier messages: a text shows its content and an image shows as
        // [图片].
        info.put("latestSession", "[{\"from\":{\"app\":\"jd.health\"},\"body\":{\"type\":\"text\",\"content\":\"She scratches her ears\","
                + "\"chatinfo\":{\"patientSex\":2}}},{\"from\":{\"app\":\"jd.health\"},\"body\":{\"type\":\"image\",\"chatinfo\":{\"patientSex\":2}}}]");
        DdPage.card(PATIENT, DOCTOR, "00010001", "问诊单", info);
        assertNotNull(shown(page, "British Shorthair cat(妹妹 2岁3个月)"));
        assertNotNull(shown(page, "Vomiting twice since morning"));
        assertNotNull(shown(page, "She scratches her ears"));
        assertNotNull(shown(page, "[图片]"));
        GridView pictures = ((View) shown(page, "共2张图，点击查看大图").getParent()).findViewById(R.id.left_item_picture_list);
        firstImage(pictures.getChildAt(1)).performClick();
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityInquirePicturesView.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        tap(shown(page, "查看全部"));
        // 查看全部 must add a ChattingHistoryDialog to the activity's fragments.
        assertTrue(((androidx.fragment.app.FragmentActivity) page).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ChattingHistoryDialog));
    }

    @Test
    public void earlierConsultationListsThePatientsPlainMessages() throws Exception {
        Activity page = open();
        Map<String, Object> info = data(PET + "}]");
        // Three earlier messages of text, image and voice; the history list must hold three rows,
        // and the voice's duration of 5 shows as 5".
        info.put("latestSession", "[{\"from\":{\"app\":\"jd.health\"},\"body\":{\"type\":\"text\",\"content\":\"She scratches her ears\"}},"
                + "{\"from\":{\"app\":\"jd.health\"},\"body\":{\"type\":\"image\",\"url\":\"https://img.example/a.jpg\"}},"
                + "{\"from\":{\"app\":\"jd.health\"},\"body\":{\"type\":\"voice\",\"url\":\"https://files.example/voice/1.amr\",\"duration\":5}}]");
        DdPage.card(PATIENT, DOCTOR, "00010001", "问诊单", info);
        tap(shown(page, "查看全部"));
        View history = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(DdPage.find(history, "She scratches her ears"));
        assertNotNull(DdPage.find(history, "5\""));
        assertEquals(3, ((ViewGroup) history.findViewById(R.id.rv_list)).getChildCount());
    }

    @Test
    public void voiceAndVideoCards() throws Exception {
        // A second client logged in as the doctor sends a voice of 5 and a video of 42 before the
        // page opens, and it is closed when the try block ends.
        try (PatientClient doctorElsewhere = new PatientClient(DOCTOR)) {
            doctorElsewhere.sendMedia("sid_20001", PATIENT, "voice", "https://files.example/voice/1.amr", 5);
            doctorElsewhere.sendMedia("sid_20001", PATIENT, "video", "https://files.example/video/1.mp4", 42);
        }
        // Gives ShadowMediaPlayer a 5000 ms duration for that voice URL so playback of it can
        // start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://files.example/voice/1.amr"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity page = open();
        tap(shown(page, "5\""));
        JDHChatMessageController messages = DdPage.chatView(page).getViewController().getMessageController();
        // Of the two messages sent above, the voice comes second-to-last and the video last, so
        // size - 2 picks the voice.
        assertTrue(messages.isVoicePlaying(messages.getMessages().get(messages.getMessages().size() - 2).msgId));
        // The video duration is shown as mm:ss: 42 becomes 00:42, and 65 below becomes 01:05.
        assertNotNull(shown(page, "00:42"));
        try (PatientClient patient = new PatientClient(PATIENT)) {
            patient.sendMedia("sid_20001", DOCTOR, "video", "https://files.example/video/2.mp4", 65);
        }
        tap(shown(page, "01:05"));
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals("https://files.example/video/2.mp4", player.getDataString());
        assertEquals("video/*", player.getType());
    }

    @Test
    public void transferCards() throws Exception {
        Activity page = open();
        // The refusal card needs no data at all.
        DdPage.card(PATIENT, DOCTOR, "00010011", "拒绝转诊", null);
        assertNotNull(shown(page, "用户已经拒绝转诊，请继续提供问诊服务"));
        Map<String, Object> info = new HashMap<>();
        info.put("referDiagType", 1);
        // The title here is the department name, which is built into the expected text, and
        // referDiagType 1 selects this message.
        DdPage.card(PATIENT, DOCTOR, "00010020", "Pet dermatology", info);
        assertNotNull(shown(page, "转诊申请已发送给用户，待用户确认后，系统会自动转诊到 Pet dermatology。"));
    }
}
