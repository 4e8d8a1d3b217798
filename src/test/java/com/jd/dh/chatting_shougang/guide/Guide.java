package com.jd.dh.chatting_shougang.guide;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.bean.RxDetailBean;
import com.jd.dh.chatting_shougang.guid_suggestion.GuidSuggestionActivity;
import com.jd.dh.common.tools.network.HttpSettingsUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The guidance page opened with the Intent GuidSuggestionActivity.start builds, and the host's parts the tests play. */
final class Guide {
    private Guide() {
    }

    /** The page for the inquiry, once its draft is shown; the controller pauses and resumes it as leaving and coming back do. */
    static ActivityController<GuidSuggestionActivity> open(long diagId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuidSuggestionActivity.class).putExtra("diagId", diagId);
        ActivityController<GuidSuggestionActivity> page = Robolectric.buildActivity(GuidSuggestionActivity.class, intent).setup();
        until(() -> Pages.visibleTexts(page.get()).stream().anyMatch(t -> t.startsWith("宠物主ID")));
        return page;
    }

    /** Leaves the page for a host page and comes back (the draft reloads on resume). */
    static void leaveAndReturn(ActivityController<GuidSuggestionActivity> page, BooleanSupplier shown) {
        page.pause().stop();
        Pages.idle();
        page.restart().resume();
        until(shown);
    }

    /** Idles the main looper, letting frames and animations run, until the condition holds. */
    static boolean until(BooleanSupplier condition) {
        return Pages.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    static long draftId(long diagId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("diagId", diagId);
        params.put("rxType", 6);
        params.put("rxCategory", 1);
        params.put("rxCreateChannel", 3);
        return HttpSettingsUtils.httpSettingCall("amos_saas_saveChsRx", Long.TYPE, params).toBlocking().first().getData();
    }

    /** A guidance written and submitted for the inquiry (as the page does), for the list's tests. */
    static long submitted(long diagId, String diagResult) {
        long id = draftId(diagId);
        HashMap<String, Object> params = new HashMap<>();
        params.put("comprehensiveRxId", id);
        params.put("rxType", 6);
        params.put("diagResult", diagResult);
        HttpSettingsUtils.httpSettingCall("amos_saas_tempSaveChsRx", Boolean.TYPE, params).toBlocking().first();
        params.clear();
        params.put("comprehensiveRxId", id);
        HttpSettingsUtils.httpSettingCall("amos_saas_submitChs", Boolean.TYPE, params).toBlocking().first();
        return id;
    }

    /** The stored guidance with this id (GatewayServer's data). */
    static com.google.gson.JsonObject stored(long rxId) {
        for (com.google.gson.JsonElement e : com.jd.dh.host.server.GatewayServer.data().getAsJsonArray("chsRx")) {
            if (e.getAsJsonObject().get("comprehensiveRxId").getAsLong() == rxId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** What the host's drug-picker web page does: adds catalogue drugs to the draft. */
    static void addDrugs(long rxId, long... drugBusinessIds) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("comprehensiveRxId", rxId);
        params.put("operateType", 1);
        List<HashMap<String, Object>> list = new ArrayList<>();
        for (long id : drugBusinessIds) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("drugBusinessId", id);
            list.add(item);
        }
        params.put("rxDrugSkuParamList", list);
        HttpSettingsUtils.httpSettingCall("amos_saas_operateChsRxDrug", Boolean.TYPE, params).toBlocking().first();
    }

    static RxDetailBean draft(long rxId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("comprehensiveRxId", rxId);
        params.put("tenantType", "PET1000");
        return HttpSettingsUtils.httpSettingCall("jdd_queryComprehensiveRxDetailById", RxDetailBean.class, params)
                .toBlocking().first().getData();
    }

    /** Whether the Intent hands this web address to the host's web view (openApp URI). */
    static boolean opensWeb(Intent intent, String url) throws Exception {
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction())
                && intent.getDataString().startsWith("openApp.jdDoctor://virtual?params=")
                && intent.getDataString().contains("\"url\":\"" + URLEncoder.encode(url, "UTF-8") + "\"");
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = withText(((ViewGroup) root).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
