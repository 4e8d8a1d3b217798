/*
 * Tests for the drawer buttons and tag bar of the ListView chat page on session sid_20001 and
 * inquiry 20001. Each test opens the page through OldChatButtons and presses a control by its
 * label. It then checks the intent started, a dialog's text, a toast, or inquiry fields read back
 * from the gateway through inquiry. Actions that change the inquiry are checked on the gateway's
 * data, not only on the screen.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.common.tools.network.HttpSettingsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The drawer and tag-bar actions of the ListView chat page that end in a host page or a gateway call. */
public class DrawerAndTagButtonsTest extends StandInCase {

    /**
     * Calls the gateway API amos_saas_enterDiagBaseInfo with diagId and blocks for its first
     * result, so tests can read inquiry fields before and after an action.
     */
    private static InquiryDetailEntity inquiry(long diagId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("diagId", diagId);
        return HttpSettingsUtils.httpSettingCall("amos_saas_enterDiagBaseInfo", InquiryDetailEntity.class, params)
                .toBlocking().first().getData();
    }

    @Test
    public void transferPicksAnotherDepartmentAndEndsTheInquiry() {
        Activity page = OldChatButtons.open("sid_20001", 20001);
        OldChatButtons.pressDrawerButton(page, "转诊");
        assertTrue(Pages.idleUntil(() -> OldChatButtons.find(OldChatButtons.latestDialog(), "选择科室") != null));
        View picker = OldChatButtons.latestDialog();
        // The first department only raises the toast checked next and leaves the picker open; the
        // second is then confirmed with the OK button.
        OldChatButtons.press(picker, "Small animal medicine");
        assertEquals("同科室不允许转诊", ShadowToast.getTextOfLatestToast());
        OldChatButtons.press(picker, "Pet surgery");
        picker.findViewById(R.id.bottom_dialog_single_ok).performClick();
        // Waits for the page to show 已结束, then checks that the gateway's diagStu is 13.
        assertTrue(Pages.idleUntil(() -> Pages.visibleTexts(page).contains("已结束")));
        assertEquals(13, inquiry(20001).diagStu);
    }

    @Test
    public void finishDiagOpensTheHostsReasonPage() {
        Activity page = OldChatButtons.open("sid_20001", 20001);
        OldChatButtons.pressTag(page, "结束问诊");
        // The tag starts its page at once, so the intent is read without waiting.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // diagId, serviceType, inquiryStatus and diagType are compared with fixed values for
        // inquiry 20001.
        assertEquals("jingdong://bundle-dhapp/BaseActivityHandleWithReason", next.getDataString());
        assertEquals(20001L, next.getLongExtra("diagId", 0));
        assertEquals(1, next.getIntExtra("serviceType", 0));
        assertEquals(1, next.getIntExtra("inquiryStatus", -1));
        assertEquals(10001, next.getIntExtra("diagType", 0));
    }

    @Test
    public void freePackageGivesTheChosenFollowUpCredits() {
        Activity page = OldChatButtons.open("sid_20001", 20001);
        // Reads the count first so the check is relative, e.g. 2 before gives 7 after.
        int before = inquiry(20001).replyLimitNumbers;
        OldChatButtons.pressDrawerButton(page, "赠送追问");
        assertTrue(Pages.idleUntil(() -> OldChatButtons.find(OldChatButtons.latestDialog(), "赠送追问包") != null));
        View sheet = OldChatButtons.latestDialog();
        androidx.recyclerview.widget.RecyclerView grid = sheet.findViewById(R.id.rv_count);
        // The sheet shows three options; the third, at index 2, must add 5 credits, as the last
        // assertion checks.
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(2).performClick();
        // Idles so the selection is applied before the confirm press.
        Pages.idle();
        OldChatButtons.press(sheet, "确认赠送");
        assertTrue(Pages.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(before + 5, inquiry(20001).replyLimitNumbers);
    }

    @Test
    public void remindHelperSendsTheTypedReminder() {
        Activity page = OldChatButtons.open("sid_20001", 20001);
        OldChatButtons.pressDrawerButton(page, "提醒助理");
        View input = OldChatButtons.latestDialog();
        View submit = input.findViewById(R.id.tv_submit);
        // Submit stays disabled while the input is empty and enables once text is typed.
        assertFalse(submit.isEnabled());
        ((EditText) input.findViewById(R.id.et_input)).setText("Please call about the new food");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertTrue(Pages.idleUntil(() -> OldChatButtons.find(OldChatButtons.latestDialog(), "提醒成功") != null));
    }

    @Test
    public void surveyOpensItsWebPageThroughTheOpenAppUri() throws Exception {
        Activity page = OldChatButtons.open("sid_20001", 20001);
        OldChatButtons.pressDrawerButton(page, "随访问卷");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // webUrl takes the page address out of the intent; patientId 40001 and sid come from the
        // session.
        assertEquals("https://h5.example/app/follow_up_list?patientId=40001&sid=sid_20001", OldChatButtons.webUrl(next));
    }

    @Test
    public void sendArticleOpensTheHostsArticlePage() {
        Activity page = OldChatButtons.open("sid_20001", 20001);
        OldChatButtons.pressDrawerButton(page, "发送文章");
        Intent next = shadowOf(page).getNextStartedActivity();
        // The extras are strings, including articleStatus "3", and the two flags are booleans
        // defaulting to false, so both must be set.
        assertEquals("jingdong://bundle-sufferingArticles/SufferingArticlesActivity", next.getDataString());
        assertEquals("40001", next.getStringExtra("patientId"));
        assertEquals("sid_20001", next.getStringExtra("sid"));
        assertEquals("3", next.getStringExtra("articleStatus"));
        assertTrue(next.getBooleanExtra("hideMyTabBanner", false));
        assertTrue(next.getBooleanExtra("hidePubArticleBt", false));
    }
}
