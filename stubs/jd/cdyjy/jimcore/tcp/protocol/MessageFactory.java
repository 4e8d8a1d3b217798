/* Stand-in for the host app's IM core (jimcore): builds list items that are not messages. */
package jd.cdyjy.jimcore.tcp.protocol;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

public class MessageFactory {
    public static final int MODE_TIME = 10002;

    /** The time header shown above {@code msg}. */
    public static TbChatMessages createTimeMsg(TbChatMessages msg) {
        TbChatMessages time = new TbChatMessages();
        time.mode = MODE_TIME;
        time.msgType = 12;
        time.msgid = "time_" + msg.msgid;
        time.sid = msg.sid;
        time.mid = msg.mid;
        time.datetime = msg.datetime;
        time.showDatetime = msg.datetime == null ? "" : msg.datetime.substring(0, Math.min(16, msg.datetime.length()));
        return time;
    }
}
