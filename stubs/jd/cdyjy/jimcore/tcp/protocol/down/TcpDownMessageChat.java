/* Stand-in for the host app's IM core (jimcore): a chat message coming from the server. */
package jd.cdyjy.jimcore.tcp.protocol.down;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpMessageChat;

public class TcpDownMessageChat extends BaseMessage {
    public static class Body extends TcpUpMessageChat.Body {
    }
}
