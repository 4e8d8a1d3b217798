/* Stand-in for the host app's IM core (jimcore): a chat message that this side sends. */
package jd.cdyjy.jimcore.tcp.protocol.up;

import java.io.Serializable;
import java.util.UUID;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.inquire.Patient;

public class TcpUpMessageChat extends BaseMessage {
    public static final String TYPE_DUO = "duo_message";
    public static final String TYPE_GROUP = "chat_message";

    /** Content of a chat message; also the body of {@link jd.cdyjy.jimcore.tcp.protocol.down.TcpDownMessageChat}. */
    public static class Body implements Serializable {
        /** text, image, voice, or custom (a card with a templateId). */
        public String type;
        public String content;
        public String url;
        public transient String localFilePath;
        public transient String thumbnailPath;
        public String ext;
        public int width;
        public int height;
        public long duration;
        public String action;
        public int limitType;
        public int diagStu;
        public String tenantType;
        public transient int messageStatus;
        public String doctorPin;
        public long venderId;
        public String diagId;
        public Patient patient;
        public String templateId;
        public String render;
        public String doctorReplyList;
        public boolean revoked;
        public Chatinfo chatinfo;
        /** The card data as it is on the wire (all its keys and JSON types); when set, it is what is sent. */
        public transient com.google.gson.JsonObject chatinfoJson;
    }

    /** Card data of a message. */
    public static class Chatinfo implements Serializable {
        public int patientSex;
        public Boolean isVideoUrl;
        public String diagId;
        public String diagName;
        public int diagSex;
        public String diagAge;
        public String diagCase;
        public int diagServiceType;
        public int diagBusinessType;
        public String diseasePic;
        public String customJsonData;
        public String latestSession;
        public String rxId;
        public String medicalRecordsUrl;
        public String physicalDate;
        public String physicalOrg;
        public int packageNum;
        public long expiredTime;
        public int referDiagType;
        public String refTitle;
        public String refContent;
        public String refButtonStr;
    }

    public static class Builder {
        private final TcpUpMessageChat msg = new TcpUpMessageChat();
        private final Body body = new Body();

        public Builder() {
            msg.type = TYPE_DUO;
            msg.mBody = body;
            if (MyInfo.mMy != null) {
                msg.from = MyInfo.mMy.pin;
                msg.fromApp = MyInfo.mMy.app;
            }
        }

        public Builder setContent(String v) { body.content = v; return this; }
        public Builder setTo(String v) { msg.to = v; return this; }
        public Builder setSid(String v) { msg.sid = v; return this; }
        public Builder setFrom(String v) { msg.from = v; return this; }
        public Builder setDoctorPin(String v) { body.doctorPin = v; return this; }
        public Builder setType(String v) { body.type = v; return this; }
        public Builder setAction(String v) { body.action = v; return this; }
        public Builder setTenantType(String v) { body.tenantType = v; return this; }
        public Builder setDiagId(String v) { body.diagId = v; return this; }
        public Builder setLimitType(int v) { body.limitType = v; return this; }
        public Builder setDiagStu(int v) { body.diagStu = v; return this; }
        public Builder setMessageStatus(int v) { body.messageStatus = v; return this; }
        public Builder setWidth(int v) { body.width = v; return this; }
        public Builder setHeight(int v) { body.height = v; return this; }
        public Builder setDuration(long v) { body.duration = v; return this; }
        public Builder setVenderId(long v) { body.venderId = v; return this; }
        public Builder setPatient(Patient v) { body.patient = v; return this; }
        public Builder setLocalFilePath(String v) { body.localFilePath = v; return this; }
        public Builder setThumbnailPath(String v) { body.thumbnailPath = v; return this; }
        public Builder setExt(String v) { body.ext = v; return this; }

        public TcpUpMessageChat create() {
            msg.id = UUID.randomUUID().toString();
            msg.datetime = ServerTime.getServerTime();
            msg.timestamp = System.currentTimeMillis();
            return msg;
        }
    }
}
