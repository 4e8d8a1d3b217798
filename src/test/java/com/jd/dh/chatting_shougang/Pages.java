package com.jd.dh.chatting_shougang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jd.dh.chatting_shougang.activity.IMProxyActivity;
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.common.tools.network.HttpSettingsUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** What the host does to open the chat pages, for the start and the tests. */
public final class Pages {
    private Pages() {
    }

    /** The seed data's inquiry with this sid. */
    public static JsonObject seedInquiry(String sid) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(
                Pages.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray inquiries = root.getAsJsonArray("inquiries");
        for (int i = 0; i < inquiries.size(); i++) {
            JsonObject inquiry = inquiries.get(i).getAsJsonObject();
            if (sid.equals(inquiry.get("sid").getAsString())) {
                return inquiry;
            }
        }
        throw new IllegalArgumentException(sid);
    }

    /** A push click: IMProxyActivity with the inquiry's sid, patientId and diagId; returns the activity it opens. */
    public static Activity openFromPush(String sid, long diagId, String pushType) {
        JsonObject inquiry = seedInquiry(sid);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), IMProxyActivity.class)
                .putExtra("sid", sid)
                .putExtra("patientId", inquiry.getAsJsonObject("patient").get("patientId").getAsLong())
                .putExtra("diagId", diagId)
                .putExtra("push_type", pushType);
        IMProxyActivity proxy = Robolectric.buildActivity(IMProxyActivity.class, push).setup().get();
        idleUntil(proxy::isFinishing);
        Intent next = shadowOf(proxy).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        return start(next);
    }

    /** Starts the activity an Intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host's way to the SDK chat page: the inquiry from the gateway, then DdChattingActivity. */
    public static Activity openDdChatting(String sid, long diagId) {
        JsonObject inquiry = seedInquiry(sid);
        HashMap<String, Object> params = new HashMap<>();
        params.put("diagId", diagId);
        params.put("sid", sid);
        params.put("patientId", inquiry.getAsJsonObject("patient").get("patientId").getAsLong());
        InquiryDetailEntity detail = HttpSettingsUtils.httpSettingCall("amos_saas_enterDiagBaseInfo", InquiryDetailEntity.class, params)
                .toBlocking().first().getData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.jd.dh.chatting_shougang.chat.DdChattingActivity.class)
                .putExtra("inquiry_detail", detail)
                .putExtra("push_type", (String) null);
        return start(intent);
    }

    /** The text of the chat pages' button (drawer or tag bar) with this tag, as the module's button config names it. */
    public static String buttonText(String tag) {
        try (InputStreamReader r = new InputStreamReader(RuntimeEnvironment.getApplication().getAssets()
                .open("JDHIMFuncItemsConfig.json"), StandardCharsets.UTF_8)) {
            for (com.google.gson.JsonElement b : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("buttons")) {
                if (tag.equals(b.getAsJsonObject().get("tag").getAsString())) {
                    return b.getAsJsonObject().get("text").getAsString();
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(tag);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the step while the requests it starts on Rx's io scheduler wait, then lets them answer and runs what they
     * post to the main looper.
     */
    public static void withAnswersHeld(Runnable step) {
        TestScheduler io = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(s -> io);
        try {
            step.run();
            io.triggerActions();
            idle();
        } finally {
            RxJavaHooks.setOnIOScheduler(null);
        }
    }

    /** Runs the main looper until the condition holds (network and IM answers come from other threads). */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The texts a person sees on the activity's window, in view-tree order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the window into a PNG file. */
    public static void savePng(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
