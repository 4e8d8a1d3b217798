package com.jd.dh.chatting_shougang.oldchat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Opens the ListView chat page from the push start and presses its buttons as the doctor would. */
final class OldChatButtons {
    private OldChatButtons() {
    }

    static Activity open(String sid, long diagId) {
        Activity page = Pages.openFromPush(sid, diagId, null);
        assertNotNull(page);
        assertTrue(Pages.idleUntil(() -> Pages.visibleTexts(page).size() > 3));
        return page;
    }

    /** Scrolls the message list to its newest row, as the doctor would. */
    static void scrollToBottom(Activity page) {
        android.widget.ListView list = findList(page.getWindow().getDecorView());
        assertNotNull(list);
        list.setSelection(list.getCount() - 1);
        Pages.idle();
    }

    /** Scrolls the message list up from its newest row until a row shows the text; returns that view. */
    static View showRow(Activity page, String text) {
        android.widget.ListView list = findList(page.getWindow().getDecorView());
        for (int i = list.getCount() - 1; i >= 0; i--) {
            list.setSelection(i);
            Pages.idle();
            View hit = find(list, text);
            if (hit != null && hit.isShown()) {
                return hit;
            }
        }
        return null;
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView hit = findList(((ViewGroup) view).getChildAt(i));
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Opens the function drawer and presses the button with this title. */
    static void pressDrawerButton(Activity page, String title) {
        page.findViewById(R.id.ib_function_drawer_switch).performClick();
        Pages.idle();
        View drawer = page.findViewById(R.id.rv_function_drawer);
        for (int swipe = 0; swipe < 10 && find(drawer, title) == null; swipe++) {
            View grid = drawer.findViewById(R.id.gridRecyclerView);
            grid.scrollBy(grid.getWidth(), 0);
            Pages.idle();
        }
        press(drawer, title);
    }

    /** Presses the button with this title in the tag bar above the input. */
    static void pressTag(Activity page, String title) {
        press(page.findViewById(R.id.chatting_tags_layout), title);
    }

    /** Clicks the clickable view that holds the text (the list cell, the card part). */
    static void press(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            assertTrue("nothing clickable holds " + text, parent instanceof View);
            view = (View) parent;
        }
        view.performClick();
        Pages.idle();
    }

    /** The window of the dialog shown last (AlertDialog, DialogFragment, bottom sheet). */
    static View latestDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** The web page the project handed to the host: the url inside the openApp URI of the Intent. */
    static String webUrl(android.content.Intent intent) throws Exception {
        assertNotNull("no page started", intent);
        String uri = intent.getDataString();
        String prefix = "openApp.jdDoctor://virtual?params={\"category\":\"jump\",\"des\":\"m\",\"url\":\"";
        assertTrue(uri, uri.startsWith(prefix) && uri.endsWith("\"}"));
        return java.net.URLDecoder.decode(uri.substring(prefix.length(), uri.length() - 2), "UTF-8");
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = find(group.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
