/* Stand-in for the host app's IM core (jimcore): a stored chat message, also the ListView page's list item. */
package jd.cdyjy.jimcore.db.dbtable;

import android.graphics.Bitmap;
import android.view.View;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.inquire.Patient;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpMessageChat;

public class TbChatMessages implements Serializable {
    public long id;
    public String msgid;
    public long mid;
    public long rawMid;
    public int msgType;
    public int mode;
    public String sid;
    public String gid;
    public String from2;
    public String to2;
    public String app;
    public String name;
    public String datetime;
    public String showDatetime;
    public String tipMsg;
    public transient CharSequence smileyMsg;
    public String content;
    public String type;
    public String render;
    public String templateId;
    public String ext;
    public String action;
    public String diag_id;
    public String diag_name;
    public int diag_sex;
    public String diag_age;
    public String diag_case;
    public int diag_service_type;
    public int diag_business_type;
    public String diseasePic;
    public String customJsonData;
    public String latestSession;
    public String rx_id;
    public String medicalRecordsUrl;
    public String physicalDate;
    public String physicalOrg;
    public int packageNum;
    public long expiredTime;
    public int referDiagType;
    public String refTitle;
    public String refContent;
    public String refButtonStr;
    public String doctorReplyList;
    /** 1 sent, 2 sending, 3 read by the other side, 4 failed, 8 attachment uploading. */
    public int state;
    public int attachmentState;
    public String url;
    public String thumbnailUrl;
    public String localPath;
    public String thumbnailPath;
    public int thumbnailWidth;
    public int thumbnailHeight;
    public int showWidth;
    public int showHeight;
    public long duration;
    public long elapse;
    public int progress;
    public int revokeFlag;
    public Patient patient;
    public transient Bitmap imgBit;
    public transient byte[] mFFtData;
    public transient boolean isAudioPlaying;
    public transient View audioAnimation;
    public transient Object upLoadProgressListener;
    public transient boolean checked;
    public transient boolean isGifLoad;

    /** The row for a message sent by this side or received from the server. */
    public static TbChatMessages convertToTbChatMsg(String myPin, BaseMessage m) {
        TbChatMessages t = new TbChatMessages();
        t.msgid = m.id;
        t.mid = m.mid;
        t.rawMid = m.mid;
        t.sid = m.sid;
        t.gid = m.gid;
        t.from2 = m.from;
        t.to2 = m.to;
        t.app = m.fromApp;
        t.datetime = m.datetime != null ? m.datetime : ServerTime.getServerTime();
        boolean mine = myPin != null && myPin.equals(m.from);
        TcpUpMessageChat.Body b = m.mBody instanceof TcpUpMessageChat.Body ? (TcpUpMessageChat.Body) m.mBody : new TcpUpMessageChat.Body();
        t.type = b.type;
        t.content = b.content;
        t.url = b.url;
        t.thumbnailUrl = b.url;
        t.localPath = b.localFilePath;
        t.thumbnailPath = b.thumbnailPath;
        t.ext = b.ext;
        t.thumbnailWidth = b.width;
        t.thumbnailHeight = b.height;
        t.duration = b.duration;
        t.action = b.action;
        t.render = b.render;
        t.templateId = b.templateId;
        t.doctorReplyList = b.doctorReplyList;
        t.patient = b.patient;
        t.diag_id = b.diagId;
        t.revokeFlag = b.revoked ? 1 : 0;
        TcpUpMessageChat.Chatinfo c = b.chatinfo;
        if (c != null) {
            if (c.diagId != null) t.diag_id = c.diagId;
            t.diag_name = c.diagName;
            t.diag_sex = c.diagSex;
            t.diag_age = c.diagAge;
            t.diag_case = c.diagCase;
            t.diag_service_type = c.diagServiceType;
            t.diag_business_type = c.diagBusinessType;
            t.diseasePic = c.diseasePic;
            t.customJsonData = c.customJsonData;
            t.latestSession = c.latestSession;
            t.rx_id = c.rxId;
            t.medicalRecordsUrl = c.medicalRecordsUrl;
            t.physicalDate = c.physicalDate;
            t.physicalOrg = c.physicalOrg;
            t.packageNum = c.packageNum;
            t.expiredTime = c.expiredTime;
            t.referDiagType = c.referDiagType;
            t.refTitle = c.refTitle;
            t.refContent = c.refContent;
            t.refButtonStr = c.refButtonStr;
        }
        t.state = mine && m.mid <= 0 ? (b.messageStatus > 0 ? b.messageStatus : 2) : 1;
        t.msgType = listType(mine, t);
        return t;
    }

    /** The stand-in's own template ids for the prescription and consultation-interrogation cards (the project names none). */
    public static final String RX_CARD = "00010002";
    public static final String INTERROGATION_CARD = "00010003";

    private static int listType(boolean mine, TbChatMessages t) {
        if (t.revokeFlag == 1) return mine ? 45 : 44;
        if ("sys".equals(t.render)) return 0;
        if ("text".equals(t.type)) return mine ? 2 : 7;
        if ("image".equals(t.type)) return mine ? 3 : 8;
        if ("voice".equals(t.type)) return mine ? 4 : 9;
        String tid = t.templateId == null ? "" : t.templateId;
        switch (tid) {
            case "00010001": return mine ? 5 : 10;
            case "00010020": case "00010011": return mine ? 19 : 31;
            case "00010025": return mine ? 35 : 34;
            case "00010013": return 24;
            case "00010055": return 48;
            case "00010016": case "00010017": case "00010019": case "00010021": return mine ? 22 : 23;
            case "00010010": return 20;
            case "00010053": return mine ? 47 : 46;
            case "00010070": return mine ? 15 : 28;
            case RX_CARD: return mine ? 1 : 6;
            case INTERROGATION_CARD: return mine ? 39 : 38;
            default: return 0;
        }
    }

    /** The message to send (again) for this row. */
    public TcpUpMessageChat convertTbMSGToTcpUpChatMessage() {
        TcpUpMessageChat m = new TcpUpMessageChat();
        m.id = msgid;
        m.type = gid != null && !gid.isEmpty() ? TcpUpMessageChat.TYPE_GROUP : TcpUpMessageChat.TYPE_DUO;
        m.from = from2;
        m.fromApp = app;
        m.to = to2;
        m.sid = sid;
        m.gid = gid;
        m.datetime = datetime;
        TcpUpMessageChat.Body b = new TcpUpMessageChat.Body();
        b.type = type;
        b.content = content;
        b.url = url;
        b.localFilePath = localPath;
        b.thumbnailPath = thumbnailPath;
        b.ext = ext;
        b.width = thumbnailWidth;
        b.height = thumbnailHeight;
        b.duration = duration;
        b.action = action;
        b.templateId = templateId;
        b.render = render;
        b.diagId = diag_id;
        b.patient = patient;
        m.mBody = b;
        return m;
    }
}
