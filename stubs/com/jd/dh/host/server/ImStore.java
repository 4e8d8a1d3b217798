/*
 * Stand-in for the host app's IM server: its store. Each session keeps its messages in mid order and
 * its members' pins; history is seeded from /seed.json's "chatHistory" when present.
 */
package com.jd.dh.host.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ImStore {
    static final class Session {
        final List<JsonObject> messages = new ArrayList<>();
        final Set<String> members = new LinkedHashSet<>();
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Map<String, Integer>> shields = new HashMap<>();
    private long lastMid = 1000;

    static String datetime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    synchronized Session session(String sid) {
        return sessions.computeIfAbsent(sid, k -> new Session());
    }

    /** Stores a chat message under a new mid, or returns the stored one when its id is known. */
    synchronized JsonObject add(String sid, JsonObject msg) {
        Session s = session(sid);
        String id = str(msg, "id");
        for (JsonObject m : s.messages) {
            if (id != null && id.equals(str(m, "id"))) return m;
        }
        long now = System.currentTimeMillis();
        msg.addProperty("mid", ++lastMid);
        msg.addProperty("timestamp", now);
        msg.addProperty("datetime", datetime(now));
        s.messages.add(msg);
        addMember(s, str(msg, "from"));
        addMember(s, str(msg, "to"));
        return msg;
    }

    private static void addMember(Session s, String pin) {
        if (pin != null && !pin.isEmpty()) s.members.add(pin);
    }

    synchronized JsonObject find(String sid, String id) {
        Session s = sessions.get(sid);
        if (s != null && id != null) {
            for (JsonObject m : s.messages) {
                if (id.equals(str(m, "id"))) return m;
            }
        }
        return null;
    }

    /** At most count messages newest first: older than startMid (direction 2; startMid <= 0 = newest) or newer (1). */
    synchronized JsonArray page(String sid, long startMid, int count, int direction) {
        Session s = sessions.get(sid);
        JsonArray out = new JsonArray();
        if (s == null || count <= 0) return out;
        List<JsonObject> hit = new ArrayList<>();
        for (JsonObject m : s.messages) {
            long mid = m.get("mid").getAsLong();
            if (direction == 1 ? mid > startMid : startMid <= 0 || mid < startMid) hit.add(m);
        }
        List<JsonObject> pageList = direction == 1 ? hit.subList(0, Math.min(count, hit.size()))
                : hit.subList(Math.max(0, hit.size() - count), hit.size());
        for (int i = pageList.size() - 1; i >= 0; i--) out.add(pageList.get(i).deepCopy());
        return out;
    }

    synchronized void setShield(String pin, String sid, int shield) {
        shields.computeIfAbsent(pin, k -> new HashMap<>()).put(sid, shield);
    }

    synchronized JsonArray shields(String pin) {
        JsonArray out = new JsonArray();
        Map<String, Integer> mine = shields.get(pin);
        if (mine != null) {
            for (Map.Entry<String, Integer> e : mine.entrySet()) {
                JsonObject s = new JsonObject();
                s.addProperty("sessionId", e.getKey());
                JsonObject map = new JsonObject();
                map.addProperty("shield", e.getValue());
                s.add("sessionMap", map);
                out.add(s);
            }
        }
        return out;
    }

    /** Back to the seed data alone: every message sent since is dropped. */
    synchronized void reseed(InputStream in) {
        sessions.clear();
        shields.clear();
        lastMid = 1000;
        seed(in);
    }

    /**
     * Seeds history from the gateway's seed data: "chatHistory" is {sid: [{date, role (1 patient, 2 doctor),
     * type (1 text, 2 image, 4 video), content, imgUrl, videoKey, duration (s)}]}, and each sid's pins come from its entry in "inquiries".
     */
    synchronized void seed(InputStream in) {
        if (in == null) return;
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!root.has("chatHistory") || !root.has("inquiries")) return;
        JsonObject history = root.getAsJsonObject("chatHistory");
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        for (JsonElement ie : root.getAsJsonArray("inquiries")) {
            JsonObject inquiry = ie.getAsJsonObject();
            String sid = str(inquiry, "sid");
            if (!history.has(sid)) continue;
            String patientPin = str(inquiry.getAsJsonObject("patient"), "pin");
            String doctorPin = str(inquiry.getAsJsonObject("doctor"), "pin");
            Session s = session(sid);
            for (JsonElement me : history.getAsJsonArray(sid)) {
                JsonObject m = me.getAsJsonObject();
                boolean fromPatient = m.get("role").getAsInt() == 1;
                boolean image = m.get("type").getAsInt() == 2;
                boolean video = m.get("type").getAsInt() == 4;
                JsonObject body = new JsonObject();
                body.addProperty("type", image ? "image" : video ? "video" : "text");
                body.addProperty("content", str(m, "content"));
                if (image) body.addProperty("url", str(m, "imgUrl"));
                if (video) {
                    body.addProperty("url", str(m, "videoKey"));
                    body.add("duration", m.get("duration"));
                }
                long ts;
                try {
                    ts = format.parse(str(m, "date")).getTime();
                } catch (java.text.ParseException e) {
                    throw new IllegalArgumentException(e);
                }
                JsonObject msg = new JsonObject();
                msg.addProperty("id", "seed-" + sid + "-" + (s.messages.size() + 1));
                msg.addProperty("type", "duo_message");
                msg.addProperty("from", fromPatient ? patientPin : doctorPin);
                msg.addProperty("to", fromPatient ? doctorPin : patientPin);
                msg.addProperty("sid", sid);
                msg.addProperty("mid", ++lastMid);
                msg.addProperty("timestamp", ts);
                msg.addProperty("datetime", datetime(ts));
                msg.add("body", body);
                s.messages.add(msg);
                addMember(s, patientPin);
                addMember(s, doctorPin);
            }
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
