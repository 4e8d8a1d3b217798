/*
 * Covers the drawer button that pulls the inquiry's prescription. A normal pull ends in a success
 * dialog. A pull after the prescription was recalled on the server shows exactly one
 * no-prescription dialog. Closing the page while the answer is outstanding lets no error reach
 * RxJava's global error hook.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.activity.ChattingActivity;
import com.jd.dh.chatting_shougang.activity.IMProxyActivity;
import com.jd.dh.common.tools.network.HttpSettingsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import rx.plugins.RxJavaHooks;

public class OldChatLoadPrescriptionTest extends StandInCase {
    @Test
    public void loadPrescriptionSendsTheInquirysPrescription() {
        Activity page = OldChat.open("sid_20001", 20001);
        OldChat.clickDrawer(page, "拉取处方");
        assertTrue(Pages.idleUntil(() -> OldChat.dialogShows("发送成功")));
    }

    @Test
    public void withdrawnPrescriptionShowsOneNoPrescriptionDialog() {
        Activity page = OldChat.open("sid_20001", 20001);
        // Recalls prescription 50001 through the app's own HTTP layer and blocks until it answers,
        // so the pull that follows finds no prescription.
        HttpSettingsUtils.httpSettingCall("chat_recallPrescription", Boolean.class,
                Collections.singletonMap("rxId", 50001L)).toBlocking().first();
        OldChat.clickDrawer(page, "拉取处方");
        assertTrue(Pages.idleUntil(() -> !noRxDialogs().isEmpty()));
        // One more idle pass after the first dialog appears lets any duplicate dialog show before
        // they are counted.
        Pages.idle();
        List<Dialog> shown = noRxDialogs();
        assertEquals(1, shown.size());
        assertTrue(OldChat.find(shown.get(0).getWindow().getDecorView(), "处方不存在") != null);
    }

    /** The page closes while the prescription is still being fetched: its late answer raises no error. */
    @Test
    public void closingThePageBeforeThePrescriptionComesBackRaisesNoError() {
        // The page is opened by hand through the proxy activity instead of OldChat.open, so the
        // test holds the ActivityController it needs to pause, stop and destroy it.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), IMProxyActivity.class)
                .putExtra("sid", "sid_20001").putExtra("patientId", 40001L).putExtra("diagId", 20001L);
        IMProxyActivity proxy = Robolectric.buildActivity(IMProxyActivity.class, push).setup().get();
        Pages.idleUntil(proxy::isFinishing);
        ActivityController<ChattingActivity> controller = Robolectric.buildActivity(ChattingActivity.class,
                shadowOf(proxy).getNextStartedActivity()).setup();
        Activity page = controller.get();
        Pages.idleUntil(() -> OldChat.find(page.getWindow().getDecorView(), "用户") != null);
        List<Throwable> errors = new ArrayList<>();
        // Collects every error sent to RxJava's global hook; the finally block resets the hooks so
        // later tests get the default handler back.
        RxJavaHooks.setOnError(errors::add);
        try {
            Pages.withAnswersHeld(() -> {
                OldChat.clickDrawer(page, "拉取处方");
                page.finish();
                controller.pause().stop().destroy();
            });
        } finally {
            RxJavaHooks.reset();
        }
        assertEquals(Collections.emptyList(), errors);
    }

    /**
     * Searches all shown dialogs, not just the latest, for still-showing ones whose layout holds
     * norx_ok, so a second copy is not missed.
     */
    private static List<Dialog> noRxDialogs() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.norx_ok) != null).collect(Collectors.toList());
    }
}
