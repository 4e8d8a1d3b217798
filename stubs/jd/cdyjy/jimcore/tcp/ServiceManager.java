/*
 * Stand-in for the host app's IM core (jimcore): the signed-in user's connection to the IM server
 * (HostSettings.imHost/imPort; one JSON packet a line over TCP). Incoming packets are stored first
 * (DbHelper), then handed to the listeners of their session on the main thread.
 */
package jd.cdyjy.jimcore.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jd.dh.host.HostSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownMessageChat;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.protocol.down.message_ack;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpMessageChat;
import jd.cdyjy.jimcore.tcp.protocol.up.set_session_status;

public class ServiceManager {
    /** Gets every packet of one session: TcpDownMessageChat, ack, failure, revoke_message, read_notify. */
    public interface ChatEventListener {
        void onPacket(BaseMessage packet);
    }

    /** One connection per running application: a new application (process) starts a new one. */
    private static ServiceManager instance;
    private final Context app = App.getAppContext();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<ChatEventListener, String> listeners = new ConcurrentHashMap<>();
    private final Map<String, ArrayBlockingQueue<BaseMessage>> pending = new ConcurrentHashMap<>();
    private final List<BaseMessage> awaitingAck = new CopyOnWriteArrayList<>();
    private Socket socket;
    private Writer out;

    public static synchronized ServiceManager getInstance() {
        if (instance == null || instance.app != App.getAppContext()) {
            if (instance != null) {
                instance.listeners.clear();
                instance.sender.shutdown();
                instance.closeQuietly();
            }
            instance = new ServiceManager();
        }
        return instance;
    }

    public void addChatEventListener(String sid, ChatEventListener l) {
        listeners.put(l, sid);
    }

    public void removeChatEventListener(ChatEventListener l) {
        listeners.remove(l);
    }

    public void sendChatMessage(final TcpUpMessageChat msg) {
        if (msg.from == null && MyInfo.mMy != null) {
            msg.from = MyInfo.mMy.pin;
        }
        send(msg);
    }

    public void sendReadMsgNotifyPacket(String to, ArrayList<Long> mids, String sid) {
        long max = 0;
        for (Long mid : mids) max = Math.max(max, mid);
        DbHelper.setRead(sid, max);
        BaseMessage m = packet("read_notify", to, sid);
        m.mid = max;
        send(m);
    }

    public void sendRevokePacket(String to, String deviceId, String uuid, long mid, String sid, boolean isGroup) {
        BaseMessage m = packet("revoke_message", to, sid);
        m.id = uuid;
        m.mid = mid;
        m.gid = isGroup ? sid : null;
        m.fromApp = deviceId;
        send(m);
    }

    public void sendSetSessionStatusCommend(String sessionId, int shield) {
        BaseMessage m = packet("set_session_status", null, sessionId);
        set_session_status.Body b = new set_session_status.Body();
        b.sessionId = sessionId;
        b.sessionMap = new set_session_status.SessionMap();
        b.sessionMap.shield = shield;
        m.mBody = b;
        send(m);
    }

    private static BaseMessage packet(String type, String to, String sid) {
        BaseMessage m = new BaseMessage();
        m.id = UUID.randomUUID().toString();
        m.type = type;
        m.to = to;
        m.sid = sid;
        m.from = MyInfo.mMy != null ? MyInfo.mMy.pin : null;
        m.datetime = ServerTime.getServerTime();
        return m;
    }

    private void send(final BaseMessage m) {
        if (m instanceof TcpUpMessageChat) {
            awaitingAck.add(m);
        }
        sender.execute(() -> {
            try {
                write(m);
            } catch (IOException e) {
                LogUtils.e("ServiceManager", "send " + m.type, e);
                fail(m, "网络连接失败，请稍后重试");
            }
        });
    }

    /** Sends a request after the packets queued before it and waits for its answer; null when none comes. */
    BaseMessage request(String type, Object body, long timeoutMs) {
        BaseMessage req = packet(type, null, null);
        req.mBody = body;
        ArrayBlockingQueue<BaseMessage> q = new ArrayBlockingQueue<>(1);
        pending.put(req.id, q);
        try {
            sender.submit(() -> {
                write(req);
                return null;
            }).get();
            return q.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException e) {
            LogUtils.e("ServiceManager", "request " + type, e);
            return null;
        } finally {
            pending.remove(req.id);
        }
    }

    private synchronized void write(BaseMessage m) throws IOException {
        if (socket == null || socket.isClosed()) {
            connect();
        }
        try {
            out.write(PacketCodec.encode(m) + "\n");
            out.flush();
        } catch (IOException e) {
            closeQuietly();
            throw e;
        }
    }

    private void connect() throws IOException {
        if (HostSettings.imPort <= 0 || MyInfo.mMy == null) {
            throw new IOException("IM server or IM user not set");
        }
        Socket s = new Socket();
        s.connect(new InetSocketAddress(HostSettings.imHost, HostSettings.imPort), 3000);
        socket = s;
        out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        BaseMessage auth = packet("auth", null, null);
        auth.fromApp = MyInfo.mMy.app;
        out.write(PacketCodec.encode(auth) + "\n");
        out.flush();
        Context owner = app;
        Thread reader = new Thread(() -> read(s, owner), "jimcore-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private synchronized void closeQuietly() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }

    private void read(Socket s, Context owner) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    receive(PacketCodec.decode(line));
                }
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.e("ServiceManager", "connection lost", e);
        }
        synchronized (this) {
            if (socket == s) closeQuietly();
        }
        if (owner == app) {
            for (BaseMessage m : awaitingAck) {
                fail(m, "网络连接中断，请稍后重试");
            }
        }
    }

    private void receive(BaseMessage p) {
        if (p.timestamp > 0) {
            ServerTime.sync(p.timestamp);
        }
        ArrayBlockingQueue<BaseMessage> q = p.id == null ? null : pending.get(p.id);
        if (q != null) {
            q.offer(p);
            return;
        }
        String myPin = MyInfo.mMy != null ? MyInfo.mMy.pin : null;
        if (p instanceof TcpDownMessageChat) {
            DbHelper.saveChatMessage(TbChatMessages.convertToTbChatMsg(myPin, p));
        } else if ("ack".equals(p.type) && p.mBody instanceof message_ack.Body) {
            message_ack.Body ack = (message_ack.Body) p.mBody;
            if ("revoke_message".equals(ack.type)) {
                DbHelper.setRevoked(ack.uuid);
            } else {
                DbHelper.updateAck(ack.uuid, ack.mid, ack.datetime);
                removeAwaiting(ack.uuid);
            }
        } else if ("failure".equals(p.type)) {
            failure.Body f = p.mBody instanceof failure.Body ? (failure.Body) p.mBody : null;
            if (f != null && !"revoke_message".equals(f.type)) {
                DbHelper.updateState(p.id, 4);
                removeAwaiting(p.id);
            }
        } else if ("revoke_message".equals(p.type)) {
            DbHelper.setRevoked(p.id);
        } else if ("read_notify".equals(p.type)) {
            DbHelper.setReadByPeer(p.sid, p.mid);
        }
        dispatch(p);
    }

    private void removeAwaiting(String uuid) {
        for (BaseMessage m : awaitingAck) {
            if (m.id != null && m.id.equals(uuid)) awaitingAck.remove(m);
        }
    }

    /** Reports a packet that could not be sent as the server's failure answer would. */
    private void fail(BaseMessage m, String reason) {
        BaseMessage f = new BaseMessage();
        f.type = "failure";
        f.id = m.id;
        f.sid = m.sid;
        f.gid = m.gid;
        f.datetime = ServerTime.getServerTime();
        failure.Body b = new failure.Body();
        b.type = m.type;
        b.msg = reason;
        f.mBody = b;
        receive(f);
    }

    private void dispatch(final BaseMessage p) {
        main.post(() -> {
            for (Map.Entry<ChatEventListener, String> e : listeners.entrySet()) {
                String sid = e.getValue();
                if (sid != null && (sid.equals(p.sid) || sid.equals(p.gid))) {
                    e.getKey().onPacket(p);
                }
            }
        });
    }
}
