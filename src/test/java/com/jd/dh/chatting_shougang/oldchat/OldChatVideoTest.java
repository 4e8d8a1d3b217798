/*
 * Checks the video-callback drawer button. With camera, audio and phone-state permissions granted,
 * confirming the call dialog shows the callback toast; without them, cancelling ends in a
 * permission-required toast.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OldChatVideoTest extends StandInCase {
    @Test
    public void videoCallAfterConfirmAsksTheServerToCallThePatient() {
        // Only this test grants permissions on the application shadow; the second test grants
        // none, which is what sends it down the denied path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        Activity page = OldChat.open("sid_20001", 20001);
        OldChat.clickDrawer(page, "视频回拨");
        assertTrue(OldChat.dialogShows("是否确认呼叫"));
        OldChat.clickInDialog("确定");
        assertTrue(Pages.idleUntil(() -> "正在为您回拨视频，请稍后".equals(OldChat.toast())));
    }

    @Test
    public void deniedPermissionStartsNoCall() {
        Activity page = OldChat.open("sid_20001", 20001);
        OldChat.clickDrawer(page, "视频回拨");
        OldChat.clickInDialog("取消");
        assertEquals("同意权限之后才能使用此功能", OldChat.toast());
    }
}
