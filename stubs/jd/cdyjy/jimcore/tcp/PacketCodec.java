/* Stand-in for the host app's IM core (jimcore): packets to and from their JSON lines. */
package jd.cdyjy.jimcore.tcp;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownMessageChat;
import jd.cdyjy.jimcore.tcp.protocol.down.auth_result;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.protocol.down.message_ack;
import jd.cdyjy.jimcore.tcp.protocol.down.pull_result;
import jd.cdyjy.jimcore.tcp.protocol.down.session_status_result;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpMessageChat;

final class PacketCodec {
    static final Gson GSON = new Gson();

    private PacketCodec() {
    }

    static String encode(BaseMessage m) {
        JsonObject raw = m.mBody instanceof TcpUpMessageChat.Body ? ((TcpUpMessageChat.Body) m.mBody).chatinfoJson : null;
        if (raw == null) {
            return GSON.toJson(m);
        }
        JsonObject tree = GSON.toJsonTree(m).getAsJsonObject();
        tree.getAsJsonObject("body").add("chatinfo", raw);
        return GSON.toJson(tree);
    }

    static BaseMessage decode(String line) {
        return decode(JsonParser.parseString(line).getAsJsonObject());
    }

    static BaseMessage decode(JsonObject o) {
        String type = o.has("type") ? o.get("type").getAsString() : "";
        JsonElement body = o.remove("body");
        boolean chat = "duo_message".equals(type) || "chat_message".equals(type);
        BaseMessage m = GSON.fromJson(o, chat ? TcpDownMessageChat.class : BaseMessage.class);
        if (body == null || !body.isJsonObject()) {
            return m;
        }
        JsonObject b = body.getAsJsonObject();
        if (chat) {
            JsonElement info = b.remove("chatinfo");
            TcpDownMessageChat.Body cb = GSON.fromJson(b, TcpDownMessageChat.Body.class);
            if (info != null && info.isJsonObject()) {
                cb.chatinfoJson = info.getAsJsonObject();
                try {
                    cb.chatinfo = GSON.fromJson(info, TcpUpMessageChat.Chatinfo.class);
                } catch (RuntimeException e) {
                    cb.chatinfo = null;
                }
            }
            m.mBody = cb;
        } else if ("ack".equals(type)) {
            m.mBody = GSON.fromJson(b, message_ack.Body.class);
        } else if ("failure".equals(type)) {
            m.mBody = GSON.fromJson(b, failure.Body.class);
        } else if ("auth_result".equals(type)) {
            m.mBody = GSON.fromJson(b, auth_result.Body.class);
        } else if ("session_status_result".equals(type)) {
            m.mBody = GSON.fromJson(b, session_status_result.Body.class);
        } else if ("pull_result".equals(type)) {
            JsonArray msgs = b.has("msgs") ? b.remove("msgs").getAsJsonArray() : new JsonArray();
            pull_result.Body pr = GSON.fromJson(b, pull_result.Body.class);
            pr.msgs = new ArrayList<>();
            for (JsonElement e : msgs) {
                pr.msgs.add((TcpDownMessageChat) decode(e.getAsJsonObject()));
            }
            m.mBody = pr;
        } else {
            m.mBody = b;
        }
        return m;
    }
}
