package com.jd.dh.chatting_shougang.sdkchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.activity.GuideSuggestionListActivity;
import com.jd.dh.chatting_shougang.guid_suggestion.GuidSuggestionActivity;
import com.jd.dh.chatting_shougang.manager.ChattingButtonManager;
import com.jd.dh.host.server.GatewayServer;
import com.jd.health.berlinlib.tool.serverconfig.BerlinServerConfig;

import org.junit.Test;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The function drawer and the tag bar of the SDK chat page. */
public class DdDrawerTest extends StandInCase {

    private static Activity open(String sid, long diagId) {
        return Pages.openDdChatting(sid, diagId);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String webUrl(Intent intent) throws Exception {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String uri = intent.getDataString();
        // The scheme prefix is checked before decoding the whole URI, so the embedded params can
        // be searched as plain text.
        assertTrue(uri, uri.startsWith("openApp.jdDoctor://virtual?params="));
        return URLDecoder.decode(uri, "UTF-8");
    }

    @Test
    public void guidanceOpensThePrescriptionDraftPage() {
        Activity page = open("sid_20001", 20001);
        DdPage.clickDrawer(page, "会诊单");
        Intent intent = next(page);
        assertEquals(GuidSuggestionActivity.class.getName(), intent.getComponent().getClassName());
        // The extra defaults to 0, so a missing diagId fails the check.
        assertEquals(20001L, intent.getLongExtra("diagId", 0));
    }

    @Test
    public void videoCallAsksThenCallsThePatient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera, audio and phone-state permissions are granted before the page opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        Activity page = open("sid_20001", 20001);
        DdPage.clickDrawer(page, "视频回拨");
        assertNotNull(DdPage.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否确认呼叫"));
        DdPage.clickInDialog("确定");
        assertTrue(Pages.idleUntil(() -> "正在为您回拨视频，请稍后".equals(ShadowToast.getTextOfLatestToast())));
        // Confirming the call must leave videoCallbackStatus 1 on the served inquiry.
        assertEquals(1, DdPage.serverInquiry(20001).get("videoCallbackStatus").getAsInt());
    }

    @Test
    public void productRecommendOpensTheDoctorsCollection() throws Exception {
        Activity page = open("sid_20001", 20001);
        DdPage.clickDrawer(page, "推荐商品");
        String url = webUrl(next(page));
        // The collection URL must carry both the diagId and the doctor's account name.
        assertTrue(url, url.contains("/doctor-pet/mall/mycollection?from=inquiry&diagId=20001&accountName=Dr. Lin Wei"));
    }

    @Test
    public void quickReplyAppendsAStatementToTheInput() {
        Activity page = open("sid_20001", 20001);
        DdPage.click(page, "快捷回复");
        assertTrue(Pages.idleUntil(() -> DdPage.find(page.getWindow().getDecorView(), "Greetings") != null));
        DdPage.click(page, "Please send a photo of the affected area.");
        // The input is found by position, as the second child of the chat view's third child, so a
        // layout change moves it.
        EditText input = (EditText) ((android.view.ViewGroup) DdPage.chatView(page).getChildAt(2)).getChildAt(1);
        assertEquals("Please send a photo of the affected area.", input.getText().toString());
    }

    @Test
    public void finishOpensTheEndConsultationPage() {
        Activity page = open("sid_20001", 20001);
        DdPage.click(page, "结束问诊");
        Intent intent = next(page);
        // The end page is opened through a route URI, with diagId 20001, inquiryStatus 1 and
        // diagType 10001 as extras.
        assertEquals("jingdong://bundle-dhapp/BaseActivityHandleWithReason", intent.getDataString());
        assertEquals(20001L, intent.getLongExtra("diagId", 0));
        assertEquals(1, intent.getIntExtra("inquiryStatus", -1));
        assertEquals(10001, intent.getIntExtra("diagType", 0));
    }

    @Test
    public void transferMovesTheInquiryToTheChosenDepartment() throws Exception {
        Activity page = open("sid_20001", 20001);
        DdPage.clickDrawer(page, "转诊");
        assertTrue(Pages.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && DdPage.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "选择科室") != null));
        // Picking the current department is refused with a toast and leaves the dialog open, so
        // the second pick below still works.
        DdPage.clickInDialog("Small animal medicine");
        assertEquals("同科室不允许转诊", ShadowToast.getTextOfLatestToast());
        DdPage.clickInDialog("Pet dermatology");
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_single_ok).performClick();
        // After the transfer the page must show 已结束, and the inquiry must record department id 302
        // for Pet dermatology.
        assertTrue(Pages.idleUntil(() -> Pages.visibleTexts(page).contains("已结束")));
        assertEquals(302, DdPage.serverInquiry(20001).get("transferDepartmentId").getAsInt());
    }

    @Test
    public void freeBagGivesTheChosenFollowUps() throws Exception {
        Activity page = open("sid_20001", 20001);
        DdPage.clickDrawer(page, "赠送追问");
        // Choosing "5" must store 5 as the first entry of the inquiry's freePackages.
        DdPage.clickInDialog("5");
        DdPage.clickInDialog("确定");
        assertTrue(Pages.idleUntil(() -> "追问单发送成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(5, DdPage.serverInquiry(20001).getAsJsonArray("freePackages").get(0).getAsInt());
    }

    @Test
    public void recommendDoctorSendsTheCard() throws Exception {
        Activity page = open("sid_20001", 20001);
        DdPage.clickDrawer(page, "推荐医生");
        assertTrue(Pages.idleUntil(() -> "推荐医生成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, DdPage.serverInquiry(20001).getAsJsonArray("recommendedDoctors").size());
    }

    @Test
    public void collectArchiveAsksThePatientForTheArchive() throws Exception {
        Activity page = open("sid_20001", 20001);
        DdPage.clickDrawer(page, "完善档案");
        assertTrue(Pages.idleUntil(() -> "已发送完善档案邀请".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, DdPage.serverInquiry(20001).getAsJsonArray("archiveRequests").size());
    }

    @Test
    public void scaleResultsOpenTheSummaryPage() throws Exception {
        // Uses the second session, whose patient pin and diagId both appear in the results URL.
        Activity page = open("sid_20002", 20002);
        DdPage.clickDrawer(page, "测评结果");
        String url = webUrl(next(page));
        assertTrue(url, url.contains("/doctor-scale/results?patientPin=user_pin_40002&diagId=20002"));
    }

    @Test
    public void chatHistorySheetListsTheEarlierMessages() {
        Activity page = open("sid_20001", 20001);
        DdPage.clickDrawer(page, "聊天记录");
        assertTrue(Pages.idleUntil(() -> ShadowDialog.getLatestDialog() != null && DdPage.find(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), "Hello, I am Dr. Lin. Has she eaten anything unusual?") != null));
    }

    @Test
    public void quickInquiryPushesTheComplaint() throws Exception {
        Activity page = open("sid_20001", 20001);
        DdPage.clickDrawer(page, "快速问诊");
        // Sending with an empty complaint is refused with the 请输入主诉 toast.
        DdPage.clickInDialog("发送");
        assertEquals("请输入主诉", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.chat_quick_inquire_dialog_et)).setText("Vomiting since morning");
        DdPage.clickInDialog("发送");
        // Waits until no DialogFragment remains, meaning the quick-inquiry dialog has closed after
        // sending.
        assertTrue(Pages.idleUntil(() -> ((FragmentActivity) page).getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof androidx.fragment.app.DialogFragment)));
        // The typed complaint must arrive as diseaseDesc of the first diag card on the inquiry.
        assertEquals("Vomiting since morning", DdPage.serverInquiry(20001).getAsJsonArray("diagCards").get(0)
                .getAsJsonObject().get("diseaseDesc").getAsString());
    }

    @Test
    public void guidanceListOpens() {
        Activity page = open("sid_20001", 20001);
        DdPage.clickDrawer(page, "指导建议");
        assertEquals(GuideSuggestionListActivity.class.getName(), next(page).getComponent().getClassName());
    }

    @Test
    public void recommendHospitalConfirmsThenSendsTheCard() throws Exception {
        Activity page = open("sid_20001", 20001);
        DdPage.clickDrawer(page, "推荐医院");
        assertNotNull(DdPage.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Chaoyang District, Beijing"));
        DdPage.clickInDialog("确定");
        assertTrue(Pages.idleUntil(() -> "推荐医院成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, DdPage.serverInquiry(20001).getAsJsonArray("recommendedHospitals").size());
    }

    @Test
    public void linkButtonOpensItsAction() throws Exception {
        Activity page = open("sid_20001", 20001);
        DdPage.clickDrawer(page, "服务指南");
        // This launch is read from the application's shadow rather than the page's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(webUrl(intent).contains("https://h5.example/doctor-pet/service-guide"));
    }

    /** The button config is read once per process and kept: drop both copies so the next page reads it afresh. */
    private static void forgetButtonConfig() throws Exception {
        // The static manager field is nulled and the cached server entry removed, so both copies
        // are dropped.
        Field manager = ChattingButtonManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        Field cache = BerlinServerConfig.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(BerlinServerConfig.getInstance())).remove("chatConfig/funcItemsConfig");
    }

    @Test
    public void serverTagWithoutBadgeShowsAndWorks() throws Exception {
        // Reads the asset's tags and keeps the last one whose tag is QuickAnswer; if none matches,
        // quickAnswer stays null and the next line throws.
        JsonObject quickAnswer = null;
        try (InputStreamReader r = new InputStreamReader(RuntimeEnvironment.getApplication().getAssets()
                .open("JDHIMFuncItemsConfig.json"), StandardCharsets.UTF_8)) {
            for (JsonElement tag : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("tags")) {
                if ("QuickAnswer".equals(tag.getAsJsonObject().get("tag").getAsString())) {
                    quickAnswer = tag.getAsJsonObject();
                }
            }
        }
        // Dropping "badge" makes this the case of a tag served without one.
        quickAnswer.remove("badge");
        JsonArray tags = new JsonArray();
        tags.add(quickAnswer);
        JsonObject funcItems = new JsonObject();
        funcItems.add("tags", tags);
        // Only the QuickAnswer tag is served under chatConfig, so the asset's other tags, such as
        // 结束问诊, must disappear from the page.
        JsonObject chatConfig = GatewayServer.data().getAsJsonObject("serverConfig").getAsJsonObject("chatConfig");
        chatConfig.add("funcItemsConfig", funcItems);
        // Clearing the caches lets the page opened next read the served config.
        forgetButtonConfig();
        try {
            Activity page = open("sid_20001", 20001);
            assertNotNull(DdPage.find(page.getWindow().getDecorView(), "快捷回复"));
            assertNull("the served tags replace the asset's", DdPage.find(page.getWindow().getDecorView(), "结束问诊"));
            DdPage.click(page, "快捷回复");
            assertTrue(Pages.idleUntil(() -> DdPage.find(page.getWindow().getDecorView(), "Greetings") != null));
        } finally {
            // Removing the served config and clearing the caches again lets later tests read the
            // asset's config once more.
            chatConfig.remove("funcItemsConfig");
            forgetButtonConfig();
        }
    }
}
