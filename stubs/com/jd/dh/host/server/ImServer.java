/*
 * Stand-in for the host app's IM server, on loopback. One JSON packet a line over TCP:
 * auth {from} -> auth_result; duo_message/chat_message {id, from, to, sid, body} -> ack {body:{type, sid, gid, uuid, mid,
 * datetime}} to the sender, the stored message to the session's other members; pull {body:{sid, startMid, count,
 * direction}} -> pull_result {body:{sid, msgs}}; read_notify {sid, to, mid} -> forwarded; revoke_message {id, sid}
 * -> ack or failure, forwarded; set_session_status / session_status -> session_status_result.
 * post (in this JVM): a message the service posts into a session on a member's behalf, delivered to every member.
 */
package com.jd.dh.host.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jd.dh.host.HostSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ImServer {
    private static final long REVOKE_LIMIT_MS = 2 * 60_000L;
    private static ImServer instance;

    private final ServerSocket serverSocket;
    private final ImStore store = new ImStore();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final Thread acceptor;

    private final class Conn {
        final Socket socket;
        final Writer out;
        volatile String pin;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(JsonObject packet) {
            try {
                out.write(packet + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private ImServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        store.seed(ImServer.class.getResourceAsStream("/seed.json"));
        acceptor = new Thread(this::acceptLoop, "im-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the server once (on HostSettings.imPort, or a free port that it then sets there); returns its port. */
    public static synchronized int start() {
        if (instance == null) {
            try {
                instance = new ImServer(Math.max(0, HostSettings.imPort));
            } catch (IOException e) {
                throw new IllegalStateException("IM server cannot start", e);
            }
            if (HostSettings.imPort == 0) {
                HostSettings.imHost = "127.0.0.1";
                HostSettings.imPort = instance.serverSocket.getLocalPort();
            }
        }
        return instance.serverSocket.getLocalPort();
    }

    /** Stops the server (an outage): its socket and every connection close; start() brings it up again on the same port. */
    public static synchronized void stop() {
        if (instance != null) {
            try {
                instance.serverSocket.close();
            } catch (IOException ignored) {
            }
            for (Conn c : instance.conns) {
                c.close();
            }
            try {
                instance.acceptor.join(5000); // the port is free once the accepting thread has left accept()
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            instance = null;
        }
    }

    /** Restarts the store from the seed data, as a fresh server would have it. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.store.reseed(ImServer.class.getResourceAsStream("/seed.json"));
        }
    }

    /**
     * Posts a message into the session as the service does on a member's behalf (the card after a gateway action):
     * stored under a new mid and delivered to every member's connections, the sender's own included.
     * Returns its mid, or 0 when the server is not running.
     */
    static synchronized long post(String sid, String from, String to, JsonObject body) {
        if (instance == null) return 0;
        JsonObject m = new JsonObject();
        m.addProperty("id", UUID.randomUUID().toString());
        m.addProperty("type", "duo_message");
        m.addProperty("from", from);
        m.addProperty("to", to);
        m.addProperty("sid", sid);
        m.add("body", body);
        JsonObject stored = instance.store.add(sid, m);
        instance.deliver(sid, null, stored);
        return stored.get("mid").getAsLong();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Conn c = new Conn(serverSocket.accept());
                conns.add(c);
                Thread t = new Thread(() -> serve(c), "im-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Conn c) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    handle(c, JsonParser.parseString(line).getAsJsonObject());
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
        c.close();
    }

    private void handle(Conn c, JsonObject p) {
        String type = ImStore.str(p, "type");
        if ("auth".equals(type)) {
            c.pin = ImStore.str(p, "from");
            JsonObject body = new JsonObject();
            body.addProperty("code", c.pin == null ? 1 : 0);
            c.send(reply(p, "auth_result", body));
            return;
        }
        if (c.pin == null) {
            c.send(failure(p, "请先登录"));
            return;
        }
        p.addProperty("from", c.pin);
        String sid = ImStore.str(p, "sid");
        if ("duo_message".equals(type) || "chat_message".equals(type)) {
            if (sid == null) {
                c.send(failure(p, "缺少会话"));
                return;
            }
            boolean known = store.find(sid, ImStore.str(p, "id")) != null;
            JsonObject stored = store.add(sid, p);
            c.send(ack(stored, type, ImStore.str(stored, "id")));
            if (!known) deliver(sid, c.pin, stored);
        } else if ("pull".equals(type)) {
            JsonObject q = p.getAsJsonObject("body");
            String psid = ImStore.str(q, "sid");
            JsonObject body = new JsonObject();
            body.addProperty("sid", psid);
            body.add("msgs", store.page(psid, q.get("startMid").getAsLong(), q.get("count").getAsInt(), q.get("direction").getAsInt()));
            c.send(reply(p, "pull_result", body));
        } else if ("read_notify".equals(type)) {
            deliverTo(ImStore.str(p, "to"), p);
        } else if ("revoke_message".equals(type)) {
            revoke(c, p, sid);
        } else if ("set_session_status".equals(type)) {
            JsonObject b = p.getAsJsonObject("body");
            store.setShield(c.pin, ImStore.str(b, "sessionId"), b.getAsJsonObject("sessionMap").get("shield").getAsInt());
        } else if ("session_status".equals(type)) {
            JsonObject body = new JsonObject();
            body.add("sessions", store.shields(c.pin));
            c.send(reply(p, "session_status_result", body));
        } else {
            c.send(failure(p, "未知的消息类型"));
        }
    }

    private void revoke(Conn c, JsonObject p, String sid) {
        JsonObject target = store.find(sid, ImStore.str(p, "id"));
        String error = target == null ? "消息不存在"
                : !c.pin.equals(ImStore.str(target, "from")) ? "只能撤回自己发送的消息"
                : System.currentTimeMillis() - target.get("timestamp").getAsLong() > REVOKE_LIMIT_MS ? "消息发送已超过2分钟，无法撤回"
                : null;
        if (error != null) {
            c.send(failure(p, error));
            return;
        }
        target.getAsJsonObject("body").addProperty("revoked", true);
        c.send(ack(p, "revoke_message", ImStore.str(p, "id")));
        deliver(sid, c.pin, p);
    }

    private void deliver(String sid, String senderPin, JsonObject packet) {
        for (String pin : store.session(sid).members) {
            if (!pin.equals(senderPin)) deliverTo(pin, packet);
        }
    }

    private void deliverTo(String pin, JsonObject packet) {
        for (Conn c : conns) {
            if (pin != null && pin.equals(c.pin)) c.send(packet);
        }
    }

    private static JsonObject reply(JsonObject request, String type, JsonElement body) {
        JsonObject r = new JsonObject();
        r.addProperty("id", ImStore.str(request, "id"));
        r.addProperty("type", type);
        r.addProperty("sid", ImStore.str(request, "sid"));
        r.addProperty("timestamp", System.currentTimeMillis());
        r.add("body", body);
        return r;
    }

    private static JsonObject ack(JsonObject of, String ackedType, String uuid) {
        JsonObject b = new JsonObject();
        b.addProperty("type", ackedType);
        b.addProperty("sid", ImStore.str(of, "sid"));
        b.addProperty("gid", ImStore.str(of, "gid"));
        b.addProperty("uuid", uuid);
        if (of.has("mid")) b.add("mid", of.get("mid"));
        String datetime = of.has("timestamp") ? ImStore.datetime(of.get("timestamp").getAsLong()) : ImStore.datetime(System.currentTimeMillis());
        b.addProperty("datetime", datetime);
        JsonObject r = reply(of, "ack", b);
        r.addProperty("gid", ImStore.str(of, "gid"));
        r.addProperty("datetime", datetime);
        return r;
    }

    private static JsonObject failure(JsonObject of, String msg) {
        JsonObject b = new JsonObject();
        b.addProperty("type", ImStore.str(of, "type"));
        b.addProperty("msg", msg);
        JsonObject r = reply(of, "failure", b);
        r.addProperty("gid", ImStore.str(of, "gid"));
        return r;
    }
}
