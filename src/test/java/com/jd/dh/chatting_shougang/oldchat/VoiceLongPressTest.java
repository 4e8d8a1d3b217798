/*
 * Long-presses message views on the ListView chat page and acts on the popup menu that appears.
 * Copying a text fills the clipboard and shows the copy toast. Pressing the route item on a voice
 * message flips MyInfo.mConfig.listenMode between 1 and 2. longPress returns the latest popup's
 * content view so menu items can be pressed by their labels.
 */
package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;

/** The long-press menu: copy a text, switch a voice message between speaker and earpiece. */
public class VoiceLongPressTest extends StandInCase {

    private static View longPress(Activity page, View view) {
        // performLongClick returns true only if a listener handled the long press, so this asserts
        // the view has a menu at all.
        assertTrue(view.performLongClick());
        Pages.idle();
        // The popup is fetched from Robolectric's application shadow after idling, once the
        // long-press handler has had a chance to show it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup.getContentView();
    }

    @Test
    public void longPressOnATextCopiesIt() {
        Activity page = OldChatButtons.open("sid_20001", 20001);
        View text = OldChatButtons.showRow(page, "Hello, I am Dr. Lin. Has she eaten anything unusual?");
        OldChatButtons.press(longPress(page, text), "复制");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello, I am Dr. Lin. Has she eaten anything unusual?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(page.getString(com.jd.dh.R.string.chatting_copy_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOnAVoiceSwitchesSpeakerAndEarpiece() throws Exception {
        // The voice message is sent before the page opens; its duration of 4 is what the row shows
        // as 4".
        Cards.sendPatientVoice("http://127.0.0.1:1/voice/1.spx", 4);
        Activity page = OldChatButtons.open("sid_20001", 20001);
        View[] seconds = new View[1];
        assertTrue(Pages.idleUntil(() -> (seconds[0] = OldChatButtons.showRow(page, "4\"")) != null));
        // The long press goes to the audio bubble found from the root view, not to the seconds
        // text that was used to locate it.
        View bubble = seconds[0].getRootView().findViewById(com.jd.dh.R.id.chat_message_audio_left_ll);
        int mode = MyInfo.mConfig.listenMode;
        // The menu item names the current mode. For example, with mode 1 the item is 扬声器模式;
        // pressing it sets mode 2, and the next menu offers 听筒模式.
        String label = mode == 1 ? "扬声器模式" : "听筒模式";
        String other = mode == 1 ? "听筒模式" : "扬声器模式";
        View menu = longPress(page, bubble);
        OldChatButtons.press(menu, label);
        assertEquals(mode == 1 ? 2 : 1, MyInfo.mConfig.listenMode);
        // A second long press rebuilds the menu, and it must now show the other label.
        assertNotNull(OldChatButtons.find(longPress(page, bubble), other));
    }
}
