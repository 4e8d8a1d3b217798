/* Stand-in for the host app's QiPaFactory: hands an outgoing chat packet to the IM core's connection. */
package com.jd.dh.common.core;

import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpMessageChat;

public class QiPaFactory {
    public static void sendChatPacket(BaseMessage packet) {
        if (packet instanceof TcpUpMessageChat) {
            ServiceManager.getInstance().sendChatMessage((TcpUpMessageChat) packet);
        }
    }
}
