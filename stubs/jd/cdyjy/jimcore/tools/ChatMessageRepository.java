/* Stand-in for the host app's IM core (jimcore): finds messages of a session that never reached the local store. */
package jd.cdyjy.jimcore.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.MessagePullManager;
import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownMessageChat;
import jd.cdyjy.jimcore.tcp.protocol.down.pull_result;

public class ChatMessageRepository {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface ChatMessagePullListener {
        void onPullMessageSuccess(List<TbChatMessages> messages);

        void onPullMessageFailure(Throwable t);
    }

    /**
     * Pulls the newest {@code limit} messages (older than {@code beforeMid} if given) on a worker thread,
     * stores them, and reports on that thread the ones the store did not hold yet, oldest first. Only messages
     * newer than the session's oldest stored one can be lost; older ones are history not yet paged in.
     */
    public void asyncPullHistoryMessage(final String sid, final String myPin, final String to, final Long beforeMid,
                                        final int limit, final ChatMessagePullListener listener) {
        EXECUTOR.execute(() -> {
            pull_result.Body body = MessagePullManager.getInstance().getMessages(sid,
                    beforeMid == null ? -1 : beforeMid, limit, MessagePullManager.DIRECTION_OLDER);
            if (body == null || body.msgs == null) {
                listener.onPullMessageFailure(new IllegalStateException("no answer from the IM server"));
                return;
            }
            long oldest = Long.MAX_VALUE;
            for (TbChatMessages stored : DbHelper.getMessages(sid)) {
                if (stored.mid > 0) oldest = Math.min(oldest, stored.mid);
            }
            List<TbChatMessages> lost = new ArrayList<>();
            for (TcpDownMessageChat m : body.msgs) {
                if (m.mid > oldest && DbHelper.getMsg(m.id) == null) {
                    TbChatMessages row = TbChatMessages.convertToTbChatMsg(myPin, m);
                    DbHelper.saveChatMessage(row);
                    lost.add(0, row);
                }
            }
            listener.onPullMessageSuccess(lost);
        });
    }
}
