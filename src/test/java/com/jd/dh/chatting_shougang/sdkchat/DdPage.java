package com.jd.dh.chatting_shougang.sdkchat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.common.net.GatewayHttp;
import com.jd.dh.host.patient.PatientClient;
import com.jd.jdh_chat.ui.JDHChatView;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** What the doctor does on the SDK chat page: open the function drawer, tap a drawer or tag-bar button. */
final class DdPage {
    private DdPage() {
    }

    static JDHChatView chatView(Activity activity) {
        return activity.findViewById(R.id.activity_dd_chat_view);
    }

    /** The input bar's "+" button, which opens the function drawer. */
    static void openDrawer(Activity activity) {
        ViewGroup inputBar = (ViewGroup) chatView(activity).getChildAt(2);
        inputBar.getChildAt(3).performClick();
        Pages.idle();
    }

    /** Taps the button of the function drawer with this text. */
    static void clickDrawer(Activity activity, String text) {
        openDrawer(activity);
        RecyclerView grid = (RecyclerView) ((ViewGroup) chatView(activity).getChildAt(3)).getChildAt(0);
        for (int i = 0; find(grid, text) == null && i < grid.getAdapter().getItemCount(); i += 4) {
            grid.scrollToPosition(i);
            Pages.idle();
        }
        click(activity, text);
    }

    /** Taps the shown view with this text (or its nearest clickable parent). */
    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view with this text in the latest dialog. */
    static void clickInDialog(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no shown view with text " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Pages.idle();
    }

    /** Sends a card into the session as the IM member with this pin (the doctor's own cards come from the platform). */
    static void card(String fromPin, String toPin, String templateId, String content, Map<String, ?> chatinfo) throws IOException {
        try (PatientClient client = new PatientClient(fromPin)) {
            if (client.sendCard("sid_20001", toPin, templateId, content, chatinfo) < 0) {
                throw new AssertionError("no ack for card " + templateId);
            }
        }
    }

    /** The shown view with this text in the message list, scrolling from the newest message up until one shows it. */
    static View message(Activity activity, String text) {
        RecyclerView list = (RecyclerView) chatView(activity).getChildAt(0);
        for (int i = list.getAdapter().getItemCount() - 1; find(list, text) == null && i >= 0; i--) {
            list.scrollToPosition(i);
            Pages.idle();
        }
        return find(list, text);
    }

    /** The inquiry as the gateway stand-in now stores it. */
    static JsonObject serverInquiry(long diagId) throws IOException {
        Map<String, Object> params = new HashMap<>();
        params.put("diagId", diagId);
        return GatewayHttp.call("amos_saas_enterDiagBaseInfo", params).getAsJsonObject("data");
    }

    static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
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
