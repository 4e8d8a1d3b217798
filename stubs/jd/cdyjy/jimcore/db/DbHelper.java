/*
 * Stand-in for the host app's IM core (jimcore): its message and contact store, in Android's SQLite.
 * A message row keeps its look-up columns plus the whole TbChatMessages as JSON.
 */
package jd.cdyjy.jimcore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactInfo;

public class DbHelper extends SQLiteOpenHelper {
    private static final String MSG = "chat_messages";
    private static final String CONTACT = "contacts";
    private static final Gson GSON = new Gson();
    private static DbHelper sInstance;

    private interface Edit {
        void apply(TbChatMessages row);
    }

    private final Context context;

    private DbHelper(Context context, String name) {
        super(context, name, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + MSG + " (msgid TEXT PRIMARY KEY, sid TEXT, mid INTEGER, from_pin TEXT,"
                + " is_read INTEGER DEFAULT 0, datetime TEXT, data TEXT)");
        db.execSQL("CREATE INDEX idx_msg_sid ON " + MSG + " (sid, mid)");
        db.execSQL("CREATE TABLE " + CONTACT + " (uid TEXT PRIMARY KEY, show_name TEXT, avatar TEXT, chat_avatar TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static synchronized SQLiteDatabase db() {
        if (sInstance == null || sInstance.context != App.getAppContext()) {
            String pin = MyInfo.mMy != null ? MyInfo.mMy.pin : "anonymous";
            sInstance = new DbHelper(App.getAppContext(), "jimcore_" + pin + ".db");
        }
        return sInstance.getWritableDatabase();
    }

    private static String myPin() {
        return MyInfo.mMy != null ? MyInfo.mMy.pin : "";
    }

    /** Inserts or replaces the row; a row already read stays read, local files stay known. */
    public static synchronized void saveChatMessage(TbChatMessages msg) {
        if (msg == null || msg.msgid == null) {
            return;
        }
        TbChatMessages old = getMsg(msg.msgid);
        boolean read = myPin().equals(msg.from2);
        if (old != null) {
            read |= isRead(msg.msgid);
            if (msg.localPath == null) msg.localPath = old.localPath;
            if (msg.thumbnailPath == null) msg.thumbnailPath = old.thumbnailPath;
            if (msg.state != 3 && old.state == 3) msg.state = 3;
        }
        ContentValues v = values(msg);
        v.put("is_read", read ? 1 : 0);
        db().insertWithOnConflict(MSG, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static ContentValues values(TbChatMessages msg) {
        ContentValues v = new ContentValues();
        v.put("msgid", msg.msgid);
        v.put("sid", msg.sid);
        v.put("mid", msg.mid);
        v.put("from_pin", msg.from2);
        v.put("datetime", msg.datetime);
        v.put("data", GSON.toJson(msg));
        return v;
    }

    private static boolean isRead(String msgid) {
        try (Cursor c = db().rawQuery("SELECT is_read FROM " + MSG + " WHERE msgid = ?", new String[]{msgid})) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    public static TbChatMessages getMsg(String msgid) {
        if (msgid == null) {
            return null;
        }
        try (Cursor c = db().rawQuery("SELECT data FROM " + MSG + " WHERE msgid = ?", new String[]{msgid})) {
            return c.moveToFirst() ? GSON.fromJson(c.getString(0), TbChatMessages.class) : null;
        }
    }

    /** The session's stored messages with mids, oldest first. */
    public static List<TbChatMessages> getMessages(String sid) {
        List<TbChatMessages> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT data FROM " + MSG + " WHERE sid = ? ORDER BY mid", new String[]{sid})) {
            while (c.moveToNext()) {
                list.add(GSON.fromJson(c.getString(0), TbChatMessages.class));
            }
        }
        return list;
    }

    /** The highest mid of the other side's unread messages in the session, or 0. */
    public static long getUnreadMaxMid(String sid) {
        try (Cursor c = db().rawQuery("SELECT MAX(mid) FROM " + MSG + " WHERE sid = ? AND is_read = 0 AND from_pin <> ?",
                new String[]{sid, myPin()})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** Marks the other side's messages up to maxMid as read by this side. */
    public static void setRead(String sid, long maxMid) {
        ContentValues v = new ContentValues();
        v.put("is_read", 1);
        db().update(MSG, v, "sid = ? AND mid <= ? AND from_pin <> ?", new String[]{sid, String.valueOf(maxMid), myPin()});
    }

    /** Marks this side's messages up to maxMid as read by the other side (state 3). */
    public static synchronized List<TbChatMessages> setReadByPeer(String sid, long maxMid) {
        List<TbChatMessages> changed = new ArrayList<>();
        for (TbChatMessages m : getMessages(sid)) {
            if (m.mid > 0 && m.mid <= maxMid && myPin().equals(m.from2) && m.state == 1) {
                m.state = 3;
                saveChatMessage(m);
                changed.add(m);
            }
        }
        return changed;
    }

    private static synchronized void edit(String msgid, Edit edit) {
        TbChatMessages row = getMsg(msgid);
        if (row != null) {
            edit.apply(row);
            db().update(MSG, values(row), "msgid = ?", new String[]{msgid});
        }
    }

    public static void updateMsg(final TbChatMessages m) {
        if (m != null && m.msgid != null) {
            db().update(MSG, values(m), "msgid = ?", new String[]{m.msgid});
        }
    }

    public static void updateMsg2(final TbChatMessages m) {
        edit(m.msgid, row -> {
            row.state = m.state;
            row.attachmentState = m.attachmentState;
            row.url = m.url;
        });
    }

    public static void updateMsg3(final TbChatMessages m) {
        edit(m.msgid, row -> {
            row.state = m.state;
            row.attachmentState = m.attachmentState;
            row.elapse = m.elapse;
        });
    }

    public static void updateMsgContent(final TbChatMessages m) {
        edit(m.msgid, row -> {
            row.content = m.content;
            row.url = m.url;
        });
    }

    public static void updateMsgLocalFile(final TbChatMessages m) {
        edit(m.msgid, row -> {
            row.localPath = m.localPath;
            row.attachmentState = m.attachmentState;
        });
    }

    public static void updateMsgThumbnailFile(final TbChatMessages m) {
        edit(m.msgid, row -> {
            row.thumbnailPath = m.thumbnailPath;
            row.thumbnailWidth = m.thumbnailWidth;
            row.thumbnailHeight = m.thumbnailHeight;
            row.showWidth = m.showWidth;
            row.showHeight = m.showHeight;
        });
    }

    public static void updateMsgAttachmentStatus(String msgid, final int state) {
        edit(msgid, row -> row.attachmentState = state);
    }

    /** The server's ack: the message got its mid and time. */
    public static void updateAck(String msgid, final long mid, final String datetime) {
        edit(msgid, row -> {
            row.mid = mid;
            row.rawMid = mid;
            if (datetime != null) row.datetime = datetime;
            if (row.state != 3) row.state = 1;
        });
    }

    public static void updateState(String msgid, final int state) {
        edit(msgid, row -> row.state = state);
    }

    public static void setRevoked(String msgid) {
        edit(msgid, row -> {
            row.revokeFlag = 1;
            row.msgType = myPin().equals(row.from2) ? 45 : 44;
        });
    }

    public static void saveContactInfo(TbContactInfo info) {
        ContentValues v = new ContentValues();
        v.put("uid", info.uid);
        v.put("show_name", info.mShowName);
        v.put("avatar", info.avatar);
        v.put("chat_avatar", info.mChatAvatar);
        db().insertWithOnConflict(CONTACT, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static TbContactInfo getContactInfo(String uid) {
        if (uid == null) {
            return null;
        }
        try (Cursor c = db().rawQuery("SELECT uid, show_name, avatar, chat_avatar FROM " + CONTACT + " WHERE uid = ?", new String[]{uid})) {
            if (!c.moveToFirst()) {
                return null;
            }
            TbContactInfo info = new TbContactInfo();
            info.uid = c.getString(0);
            info.mShowName = c.getString(1);
            info.avatar = c.getString(2);
            info.mChatAvatar = c.getString(3);
            return info;
        }
    }
}
