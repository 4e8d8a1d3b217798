/*
 * Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): the one place where the chat SDK meets the IM core.
 * By default the Core is the IM core (JDHJimCore over jd.cdyjy.jimcore); setCore replaces it (null: offline, sends fail).
 */
package com.jd.jdh_chat.im;

import com.jd.dh.jdh_im.bean.BaseMessage;

import java.util.Collections;
import java.util.List;

public final class JDHImTransport {
    /** Messages the IM core receives for an open session (may be called on any thread). */
    public interface Listener {
        void onReceived(BaseMessage message);
    }

    /** errorCode 0 = success. */
    public interface Result<T> {
        void onResult(T value, int errorCode, String errorMsg);
    }

    public interface Core {
        /** The signed-in user's IM pin. */
        String myPin();

        void open(String sessionId, String peerPin, String peerApp, Listener listener);

        void close(String sessionId, Listener listener);

        /** Sends the message; the result is the server's time for it. */
        void send(BaseMessage message, Result<Long> result);

        void revoke(BaseMessage message, Result<Long> result);

        /** Up to count messages older than the server message id beforeMid (0 = newest), oldest first. */
        void history(String sessionId, long beforeMid, int count, Result<List<BaseMessage>> result);
    }

    public static final int ERROR_NOT_CONNECTED = -1;
    /** The IM server (or the connection to it) refused the packet. */
    public static final int ERROR_FAILED = 4;

    private static final Core OFFLINE = new Core() {
        @Override
        public String myPin() {
            return null;
        }

        @Override
        public void open(String sessionId, String peerPin, String peerApp, Listener listener) {
        }

        @Override
        public void close(String sessionId, Listener listener) {
        }

        @Override
        public void send(BaseMessage message, Result<Long> result) {
            result.onResult(null, ERROR_NOT_CONNECTED, "IM未连接");
        }

        @Override
        public void revoke(BaseMessage message, Result<Long> result) {
            result.onResult(null, ERROR_NOT_CONNECTED, "IM未连接");
        }

        @Override
        public void history(String sessionId, long beforeMid, int count, Result<List<BaseMessage>> result) {
            result.onResult(Collections.<BaseMessage>emptyList(), 0, null);
        }
    };

    private static volatile Core core = new JDHJimCore();

    private JDHImTransport() {
    }

    public static void setCore(Core c) {
        core = c;
    }

    public static Core core() {
        Core c = core;
        return c == null ? OFFLINE : c;
    }
}
