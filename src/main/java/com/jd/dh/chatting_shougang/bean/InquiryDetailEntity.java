/*
 * Carries one inquiry's details as Gson reads them from JSON: status, ids (sid, mid, gid, orderId,
 * diagId, gdiagId), the patient and doctor, chat limits, prescribing flags and many status codes.
 * Most fields carry @Expose with an explicit key. Some fields (enableRecommend, businessData,
 * patientImg and the plain ints and strings near the end) have no @Expose, so a Gson restricted to
 * exposed fields never fills them. Field initializers (delpStatus 1, diagEndButtonStatus 2)
 * survive only while the JSON omits the key. Java serialization of this object also needs Patient,
 * LabelDTO and TimeLimitRestInfo to be Serializable.
 */
package com.jd.dh.chatting_shougang.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class InquiryDetailEntity implements Serializable {
    /***
     * 问诊状态 0等待开始,1进行中,2已结束,3已取消 4待处理退款 5已退款 6退款已取消
     */
    @Expose
    @SerializedName("inquiryStatus")
    public int inquiryStatus;
    /***
     * 问诊的sid
     */
    @Expose
    @SerializedName("sid")
    public String sid;

    /**
     * Read as a long under the key venderId.
     */
    @Expose
    @SerializedName("venderId")
    public long venderId;

    /***
     * 问诊id
     */
    @Expose
    @SerializedName("mid")
    public long mid;
    /***
     * 问诊id
     */
    @Expose
    @SerializedName("gid")
    public String gid;

    /***
     * 订单id
     */
    @Expose
    @SerializedName("orderId")
    public long orderId;


    /***
     * 会诊（心悸和基层有此字段）
     */
    @Expose
    @SerializedName("gdiagTitle")
    public String gdiagTitle;

    /***
     * 会诊单id
     */
    @Expose
    @SerializedName("gdiagId")
    public long gdiagId;

    /***
     * 问诊时长
     */
    @Expose
    @SerializedName("timeoutSecond")
    public int timeoutSecond;
    /***
     * 这次是否发消息可以延时。1是0否
     */

    @Expose
    @SerializedName("hasDelayDiag")
    public int hasDelayDiag;
    /***
     * 患者是否主动取消 0否  1是
     */
    @Expose
    @SerializedName("cancelStatus")
    public int cancelStatus;
    /**
     * Nested patient object read from the patient key.
     */
    @Expose
    @SerializedName("patient")
    public Patient patient;
    /**
     * Nested Doctor; its rxStu reads key rxAuth or rxStu, unlike this class's own rxStu, which
     * reads rxStu only.
     */
    @Expose
    @SerializedName("doctor")
    public Doctor doctor;

    /**
     * Kept as the raw string from the JSON; nothing here decodes it.
     */
    @Expose
    @SerializedName("doctorPinBase64")
    public String doctorPinBase64;
    /***
     * 取得进入的其他会话列表(同一个患者 同一个医生,并且含义日期不超过三个月;根据sid去查询mysql,如果当前是问诊新开启的对应取消的id)
     * 这里可以取到已经发消息的历史,然后提供相关的接口取消这些历史的处方
     */
    @Expose
    @SerializedName("imScrollList")
    public List<LabelDTO> imScrollList;

    /**
     * Same element type as imScrollList, read from its own key.
     */
    @Expose
    @SerializedName("imScrollListFix")
    public List<LabelDTO> imScrollListFix;

    /***
     *是否需要加载历史会话id,用来控制显示历史聊天记录的列表项
     */
    @Expose
    @SerializedName("needLoadOtherSid")
    public boolean needLoadOtherSid;
    /***
     * 聊天连接标记 0正常 1限制单边（病人，医生-）2限制双边（病人+，医生+）
     */
    @Expose
    @SerializedName("imLimitType")
    public int imLimitType;

    /***
     * 是否可以开药：0不可以，1可以
     */
    @SerializedName("enableRx")
    public int enableRx;

    /**
     * Has no annotations, so it is filled only by a Gson that maps every field by name.
     */
    public int enableRecommend;
    /***
     * 判断医生是否发起过聊天记录：1发起过，0未发起
     */
    @Expose
    @SerializedName("doctorHasChat")
    public int doctorHasChat;
    /***
     * 判断问诊来源：0客户端 1工作台 2智补
     */
    @Expose
    @SerializedName("source")
    public int source;
    /***
     * 开启问诊 : 1，非开启问诊 : 0
     */
    @Expose
    @SerializedName("chatType")
    public int chatType;

    // 问诊是否可以结束
    @Expose
    @SerializedName("enableDiagEnd")
    public int enableDiagEnd;

    /**
     * Read as an int from rxType, with no conversion.
     */
    @Expose
    @SerializedName("rxType")
    public int rxType;

    /**
     * Read as an int from openRxAuthType, with no conversion.
     */
    @Expose
    @SerializedName("openRxAuthType")
    public int openRxAuthType;

    /**
     * 开药状态
     */
    @Expose
    @SerializedName("rxStu")
    public int rxStu;
    /**
     * A long, unlike the String gid and sid identifiers.
     */
    @Expose
    @SerializedName("diagId")
    public long diagId;
    /**
     * Read as an int from diagType, with no conversion.
     */
    @Expose
    @SerializedName("diagType")
    public int diagType;
    /**
     * Read as an int from interrogationReferral, with no conversion.
     */
    @Expose
    @SerializedName("interrogationReferral")
    public int interrogationReferral;

    /**
     * Boolean, so it stays false when the key is absent.
     */
    @Expose
    @SerializedName("messageWithdraw")
    public boolean messageWithdraw;

    /**
     * 是否有续问信息
     */
    @Expose
    @SerializedName("hasRx")
    public int hasRx;
    //开单状态描述
    @Expose
    @SerializedName("diagStuDesc")
    public String diagStuDesc;

    /**
     * Boxed Long, so it stays null rather than 0 when the key is absent; it is private and has no
     * accessor in this class.
     */
    @Expose
    @SerializedName("midOfRequestDiag")
    private Long midOfRequestDiag;// 开单是从检验建议拉起的，且发生在问诊未结束，这里记录translationId
    /**
     * String counterpart to midOfRequestDiag, read from sidOfRequestDiag.
     */
    @Expose
    @SerializedName("sidOfRequestDiag")
    public String sidOfRequestDiag;

    /**
     * Kept as a string, not an int like the other type codes.
     */
    @Expose
    @SerializedName("tenantType")
    public String tenantType;

    @Expose
    @SerializedName("teamId")
    public String teamId;

    /**
     * Read as an int from channel, with no conversion.
     */
    @Expose
    @SerializedName("channel")
    public int channel;

    /**
     * Numeric status; diagStuDesc holds the matching text.
     */
    @Expose
    @SerializedName("diagStu")
    public int diagStu;


    /**
     * Read as an int from serviceType, with no conversion.
     */
    @Expose
    @SerializedName("serviceType")
    public int serviceType;

    /**
     * No annotation; holds a raw string.
     */
    public String businessData;

    // 接单超时时间
    @Expose
    @SerializedName("replyLimitNumbers")
    public int replyLimitNumbers;

    /**
     * Read as an int from businessType, with no conversion.
     */
    @Expose
    @SerializedName("businessType")
    public int businessType;

    /**
     * 随访相关
     */
    @Expose
    @SerializedName("chronicTaskReminderUnReadCategoryStatus")
    public int chronicTaskReminderUnReadCategoryStatus;

    /**
     * Count that goes with chronicTaskReminderUnReadCategoryStatus.
     */
    @Expose
    @SerializedName("chronicTaskReminderUnReadCategoryNum")
    public int chronicTaskReminderUnReadCategoryNum;

    /**
     * Text label read from chronicTaskReminderLaunchName.
     */
    @Expose
    @SerializedName("chronicTaskReminderLaunchName")
    public String chronicTaskReminderLaunchName;


    /**
     * Read as an int from scaleStatus, with no conversion.
     */
    @Expose
    @SerializedName("scaleStatus")
    public int scaleStatus;

    /**
     * Read as an int from surveyStatus, with no conversion.
     */
    @Expose
    @SerializedName("surveyStatus")
    public int surveyStatus;
    /**
     * This field and the three below have no annotations, so they are filled only by a Gson that
     * maps every field by name.
     */
    public int quitDoctorTestServerStatus;
    public int endDoctorTestServerStatus;
    public int doctorTestServiceSummaryStatus;
    public int selfScaleStatus; //0为灰色，1为绿色，2为消失

    /**
     * No annotation; defaults to 0.
     */
    public int patientArticleStatus;

    /**
     * The initializer keeps 1 only when the key is absent; an explicit 0 from the server overrides
     * it.
     */
    @Expose
    @SerializedName("delpStatus")
    public int delpStatus = 1; // 0-不进入延迟收单--流程与原逻辑相同，1-进入延迟收单--发消息会提示切特诊/普诊--默认是1  查询会诊单等接口会进入延迟收单判断 此时返回0


    /**
     * 轮询接口返回
     */
    @Expose
    @SerializedName("hasTextUnFinished")
    public boolean hasTextUnFinished;  // 是否有未发送的文字
    /**
     * Likewise, 2 holds only when the key is missing.
     */
    @Expose
    @SerializedName("diagEndButtonStatus")
    public int diagEndButtonStatus = 2; // 结束问诊按钮状态：1：可点击，2：置灰，3：不显示 ，默认val=2

    //问诊倒计时返回信息
    @Expose
    @SerializedName("timeLimitRestInfo")
    public TimeLimitRestInfo timeLimitRestInfo;

    /**
     * No annotation; stays null unless set by name mapping or by other code.
     */
    public String patientImg;
    //视频回拨状态，0：没呼叫，1:呼叫中，2：呼叫结束
    @Expose
    @SerializedName("videoCallbackStatus")
    public int videoCallbackStatus;

    //语音回拨状态，0：没呼叫，1:呼叫中，2：呼叫结束
    @Expose
    @SerializedName("phoneCallbackStatus")
    public int phoneCallbackStatus;

    /**
     * This and the fields below carry no annotations; they default to 0, false or null.
     */
    public int businessScene;
    public int doctorSummaryListStatus; // 2: archive and summary entries in the bottom bar
    public boolean afterDiagnose; // follow-up period: the status shows the free-bag count
    /**
     * Plain string with no annotation.
     */
    public String recommendPetHospitalTipsInfo;
    /**
     * Plain string with no annotation.
     */
    public String recommendPetHospitalPatientAddressInfo;

}
