package com.jd.dh.chatting_shougang.oldchat;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;

/** Opens the ListView chat page from a push and does what the user does on it. */
final class OldChat {
    private OldChat() {
    }

    static Activity open(String sid, long diagId) {
        Activity page = Pages.openFromPush(sid, diagId, null);
        assertNotNull("no chat page opened", page);
        Pages.idleUntil(() -> find(page.getWindow().getDecorView(), "用户") != null);
        return page;
    }

    /** The first shown TextView with exactly this text, or null. */
    static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Clicks the view that shows this text (or its nearest clickable parent). */
    static void click(Activity page, String text) {
        View view = find(page.getWindow().getDecorView(), text);
        assertNotNull("not shown: " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Pages.idle();
    }

    static void openDrawer(Activity page) {
        if (!page.findViewById(R.id.rl_function_drawer_container).isShown()) {
            page.findViewById(R.id.ib_function_drawer_switch).performClick();
            Pages.idle();
        }
    }

    /** Pages the open drawer's grid line by line as the user swipes; stops when the visitor returns true. */
    private static boolean eachLine(Activity page, java.util.function.Predicate<RecyclerView> visitor) {
        RecyclerView grid = page.findViewById(R.id.gridRecyclerView);
        for (int line = 0; line < grid.getAdapter().getItemCount(); line++) {
            grid.scrollToPosition(line);
            grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
            grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
            Pages.idle();
            if (visitor.test(grid)) {
                return true;
            }
        }
        return false;
    }

    /** The titles of the drawer's buttons, in order (opens the drawer). */
    static java.util.List<String> drawerTitles(Activity page) {
        openDrawer(page);
        java.util.LinkedHashSet<String> titles = new java.util.LinkedHashSet<>();
        eachLine(page, grid -> {
            collect(grid, titles);
            return false;
        });
        return new java.util.ArrayList<>(titles);
    }

    private static void collect(View view, java.util.Set<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Opens the function drawer and clicks its button with this text. */
    static void clickDrawer(Activity page, String text) {
        openDrawer(page);
        if (!eachLine(page, grid -> find(grid, text) != null)) {
            throw new AssertionError("not in the drawer: " + text);
        }
        click(page, text);
    }

    /** Clicks the view with this text in the latest dialog. */
    static void clickInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("not in the dialog: " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Pages.idle();
    }

    /** Whether the latest dialog is showing this text. */
    static boolean dialogShows(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** The shown dialog (any, latest first) that holds this text, or null. */
    static android.app.Dialog dialogWith(String text) {
        java.util.List<android.app.Dialog> shown = new java.util.ArrayList<>(org.robolectric.shadows.ShadowDialog.getShownDialogs());
        java.util.Collections.reverse(shown);
        for (android.app.Dialog d : shown) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
                return d;
            }
        }
        return null;
    }

    /** Clicks the view with this text in whichever shown dialog holds it. */
    static void clickInAnyDialog(String text) {
        android.app.Dialog dialog = dialogWith(text);
        assertNotNull("in no dialog: " + text, dialog);
        View view = find(dialog.getWindow().getDecorView(), text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Pages.idle();
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The web page URL inside an openApp jump Intent. */
    static String webUrl(Intent intent) {
        assertNotNull("nothing started", intent);
        String params = Uri.parse(intent.getDataString()).getQueryParameter("params");
        return JsonParser.parseString(params).getAsJsonObject().get("url").getAsString();
    }
}
