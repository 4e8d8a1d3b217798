/*
 * Searches the page's view tree depth first, in child order, and looks only at views that are
 * shown, matching either by class or by exact trimmed text. On top of these searches it types and
 * sends text, lists the texts of the latest dialog, starts the page again with a changed copy of
 * its Intent, and reads the inquiry extra.
 */
package com.jd.dh.chatting_shougang.sdkchat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.chatting_shougang.Pages;

/** Finding the SDK chat page's views as a person would: by what they show. */
final class ImPageViews {
    private ImPageViews() {
    }

    static <T extends View> T first(View root, Class<T> type) {
        // The root is checked before its children, so the first shown match in pre-order wins;
        // list() therefore returns the first shown RecyclerView under the decor.
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = first(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView withText(View root, String text) {
        // The text must match exactly after trimming; a substring does not count. The method
        // returns null when no shown view matches.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    static boolean shows(Activity a, String text) {
        // This is a whole-string membership check on the page's visible texts, not a substring
        // search.
        return Pages.visibleTexts(a).contains(text);
    }

    /** Types the text into the input bar and taps 发送. */
    static void send(Activity a, String text) {
        // The first shown EditText under the decor is used as the input bar.
        first(decor(a), EditText.class).setText(text);
        withText(decor(a), "发送").performClick();
        Pages.idle();
    }

    /** The texts of the latest dialog shown, or an empty list. */
    static java.util.List<String> dialogTexts() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.List<String> out = new java.util.ArrayList<>();
        // A dismissed or absent dialog yields an empty list rather than null.
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, java.util.List<String> out) {
        // Empty texts are skipped, and texts are added untrimmed, unlike in withText.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The same page opened again by the host with its Intent changed (extras, inquiry fields). */
    static Activity reopen(Activity page, java.util.function.Consumer<android.content.Intent> change) {
        // The Intent is copied, so the change affects only the new start and not page.getIntent().
        android.content.Intent intent = new android.content.Intent(page.getIntent());
        change.accept(intent);
        return Pages.start(intent);
    }

    static com.jd.dh.chatting_shougang.bean.InquiryDetailEntity inquiry(android.content.Intent intent) {
        // The cast fails if the extra holds another type, and the result is null when the extra is
        // absent.
        return (com.jd.dh.chatting_shougang.bean.InquiryDetailEntity) intent.getSerializableExtra("inquiry_detail");
    }

    static RecyclerView list(Activity a) {
        return first(decor(a), RecyclerView.class);
    }
}
