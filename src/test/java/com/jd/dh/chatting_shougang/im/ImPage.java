package com.jd.dh.chatting_shougang.im;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.adapter.ChattingMessageListAdapter;
import com.jd.dh.chatting_shougang.view.PullToTopLoadListView;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

/** The ListView chat page of the seed's inquiry in progress, as the doctor uses it. */
final class ImPage {
    static final String SID = "sid_20001";
    static final String DOCTOR = "doctor_pin_1001";
    static final String PATIENT = "user_pin_40001";
    static final String NEWEST = "Hello, I am Dr. Lin. Has she eaten anything unusual?";

    private ImPage() {
    }

    /** A push click on the inquiry; returns once its first history page shows. */
    static Activity open() {
        Activity page = Pages.openFromPush(SID, 20001, null);
        Pages.idleUntil(() -> !contents(page).isEmpty());
        return page;
    }

    static ListView list(Activity page) {
        return ((PullToTopLoadListView) page.findViewById(R.id.xplist)).getListView();
    }

    /** What the list holds, top to bottom. */
    static List<TbChatMessages> items(Activity page) {
        ChattingMessageListAdapter adapter = (ChattingMessageListAdapter) list(page).getAdapter();
        List<TbChatMessages> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add((TbChatMessages) adapter.getItem(i));
        }
        return out;
    }

    /** The message texts the list holds, top to bottom. */
    static List<String> contents(Activity page) {
        List<String> out = new ArrayList<>();
        for (TbChatMessages m : items(page)) {
            if (m.content != null && m.mode != 10002) out.add(m.content);
        }
        return out;
    }

    static TbChatMessages item(Activity page, String content) {
        for (TbChatMessages m : items(page)) {
            if (content.equals(m.content)) return m;
        }
        return null;
    }

    /** The row of the message with this text, scrolled into view. */
    static View row(Activity page, String content) {
        ListView list = list(page);
        int pos = items(page).indexOf(item(page, content));
        if (pos < 0) return null;
        list.setSelection(pos);
        Pages.idle();
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** Types the text and taps the send button. */
    static void send(Activity page, String text) {
        ((EditText) page.findViewById(R.id.editTextMiddle)).setText(text);
        Pages.idle();
        page.findViewById(R.id.sendRight).performClick();
    }

    /** Scrolls to the top and drags the list down past the header, as a finger does. */
    static void pullDown(Activity page) {
        list(page).setSelection(0);
        drag(page, 1);
    }

    /** Scrolls to the bottom and drags the list up past the footer. */
    static void pullUp(Activity page) {
        list(page).setSelection(list(page).getCount() - 1);
        drag(page, -1);
    }

    private static void drag(Activity page, int direction) {
        Pages.idle();
        View panel = page.findViewById(R.id.xplist);
        long t = SystemClock.uptimeMillis();
        float x = panel.getWidth() / 2f;
        float y0 = direction > 0 ? 10 : panel.getHeight() - 10;
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int d = 40; d <= 400; d += 40) {
            panel.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, y0 + direction * d, 0));
        }
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y0 + direction * 400, 0));
    }

    /** Taps the view in the dialog whose text is this one; false when the dialog has none. */
    static boolean tapText(Dialog dialog, String text) {
        View v = find(dialog.getWindow().getDecorView(), text);
        boolean tapped = v != null && v.performClick();
        Pages.idle();
        return tapped;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = find(g.getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
