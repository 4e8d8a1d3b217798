/* Stand-in for the host app's IM core (jimcore): synchronous requests for history pages and session states. */
package jd.cdyjy.jimcore.tcp;

import com.google.gson.JsonObject;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.pull_result;
import jd.cdyjy.jimcore.tcp.protocol.down.session_status_result;

public class MessagePullManager {
    /** Pull messages older than the start mid (startMid <= 0: the newest ones). */
    public static final int DIRECTION_OLDER = 2;
    /** Pull messages newer than the start mid. */
    public static final int DIRECTION_NEWER = 1;
    private static final long TIMEOUT_MS = 10_000;
    private static final MessagePullManager INSTANCE = new MessagePullManager();

    public static MessagePullManager getInstance() {
        return INSTANCE;
    }

    /** A page of at most count messages of the session, newest first; null when the server does not answer. */
    public pull_result.Body getMessages(String sid, long startMid, int count, int direction) {
        JsonObject q = new JsonObject();
        q.addProperty("sid", sid);
        q.addProperty("startMid", startMid);
        q.addProperty("count", count);
        q.addProperty("direction", direction);
        BaseMessage r = ServiceManager.getInstance().request("pull", q, TIMEOUT_MS);
        return r != null && r.mBody instanceof pull_result.Body ? (pull_result.Body) r.mBody : null;
    }

    public session_status_result.Body getSessionStatus() {
        BaseMessage r = ServiceManager.getInstance().request("session_status", null, TIMEOUT_MS);
        return r != null && r.mBody instanceof session_status_result.Body ? (session_status_result.Body) r.mBody : null;
    }
}
