/*
 * Opens the SDK chat page, taps the drawer entry that shows the chat-history sheet, and follows
 * the sheet's video and picture rows into JDHPicPreViewActivity. Each opened intent is checked for
 * one PicBean at position 0, then started to check its VideoView address or its page counter. A
 * second test turns the screen and expects a new sheet dialog showing rows.
 */
package com.jd.dh.chatting_shougang.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.host.HostSettings;
import com.jd.dh.picture_viewer.bean.PicBean;
import com.jd.dh.picture_viewer.preview.JDHPicPreViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The chat-history sheet's picture and video rows open the host's picture viewer and player. */
public class HistorySheetMediaTest extends StandInCase {

    @Test
    public void pictureRowOpensTheViewerAndVideoRowItsPlayer() {
        Activity page = Pages.openDdChatting("sid_20001", 20001);
        FileServerMedia.clickDrawer(page, "聊天记录");
        List<View> videos = new ArrayList<>();
        // shown appends to videos on each poll, so the list may hold repeats; only its first entry
        // is used.
        assertTrue(Pages.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && !FileServerMedia.shown(sheet(), R.id.videoLayout, videos).isEmpty()));
        videos.get(0).performClick();
        Intent player = opened();
        assertTrue(item(player).isVideo());
        assertEquals("files/video/mimi_40001.mp4", item(player).getVideoUrl());
        // Passing View.NO_ID collects the shown views without an id; the VideoView is then picked
        // out of them.
        List<View> shown = FileServerMedia.shown(Pages.start(player).getWindow().getDecorView(), View.NO_ID, new ArrayList<>());
        shown.removeIf(v -> !(v instanceof VideoView));
        // The player prefixes the row's relative video path with HostSettings.fileUrl.
        assertEquals(HostSettings.fileUrl + "files/video/mimi_40001.mp4", shadowOf((VideoView) shown.get(0)).getVideoURIString());

        RecyclerView rows = sheet().findViewById(R.id.chat_history_dialog_rv);
        List<View> pictures = new ArrayList<>();
        // Scrolls up 100 px at a time, at most ten times, until a picture row shows above the
        // video row.
        for (int i = 0; i < 10 && FileServerMedia.shown(rows, R.id.bottom_dialog_history_content_iv, pictures).isEmpty(); i++) {
            rows.scrollBy(0, -100);
            Pages.idle();
        }
        // Exactly one picture row must be shown.
        assertEquals(1, pictures.size());
        pictures.get(0).performClick();
        Intent viewer = opened();
        assertEquals("https://img.example/pet/vomit_40001.jpg", item(viewer).getUrl());
        // A single picture shows the counter 1/1.
        assertTrue(Pages.visibleTexts(Pages.start(viewer)).contains("1/1"));
    }

    @Test
    public void sheetIsStillShownAfterTheScreenTurns() {
        Activity page = Pages.openDdChatting("sid_20001", 20001);
        FileServerMedia.clickDrawer(page, "聊天记录");
        Dialog before = ShadowDialog.getLatestDialog();
        // The landscape qualifier plus recreate rebuilds the page; the sheet must come back as a
        // new dialog, not the old one, with rows laid out.
        RuntimeEnvironment.setQualifiers("+land");
        page.recreate();
        assertTrue(Pages.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ((RecyclerView) sheet().findViewById(R.id.chat_history_dialog_rv)).getChildCount() > 0));
    }

    /**
     * Takes the next activity started anywhere in the application and checks that it is the
     * preview activity opened at position 0.
     */
    private static Intent opened() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JDHPicPreViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("pos", -1));
        return intent;
    }

    /**
     * Exactly one item is handed to the viewer.
     */
    private static PicBean item(Intent intent) {
        ArrayList<PicBean> data = intent.getParcelableArrayListExtra("data");
        assertEquals(1, data.size());
        return data.get(0);
    }

    /**
     * Always reads the latest dialog, so it follows the sheet after a recreate.
     */
    private static View sheet() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
