package com.jd.dh.chatting_shougang.net;

import com.jd.dh.chatting_shougang.bean.QueryInquiryCountConfigBean;
import com.jd.dh.chatting_shougang.bean.RequestProcessRemindTask;
import com.jd.dh.chatting_shougang.bean.RequestQueryRemindList;
import com.jd.dh.chatting_shougang.bean.RequestRemindDoctorHelper;
import com.jd.dh.chatting_shougang.bean.RequestSendInquiryCount;
import com.jd.dh.chatting_shougang.bean.ResponseQueryRemindList;
import com.jd.dh.chatting_shougang.bean.WelfareRoleIntroConfigBean;
import com.jd.hdhealth.hdnetwork.HdJsonCommonResponseListener;
import com.jd.hdhealth.hdnetwork.HdJsonRequest;

import java.util.Collections;
import java.util.List;

/**
 * Gateway calls on the hdnetwork stack. Each listener is called on the main thread.
 */
public class ChattingRequestManager {

    /** Remind tasks of a group, by category. */
    public static void queryDoctorRemindList(RequestQueryRemindList request, HdJsonCommonResponseListener<List<ResponseQueryRemindList>> listener) {
        HdJsonRequest.execute("chat_queryDoctorRemindList", request, listener);
    }

    /** Marks the subscribed remind tasks as processed. */
    public static void processRemindTask(RequestProcessRemindTask request, HdJsonCommonResponseListener<Boolean> listener) {
        HdJsonRequest.execute("chat_processRemindTask", request, listener);
    }

    /** Sends a medication reminder to the doctor's helper. */
    public static void remindDoctorHelper(RequestRemindDoctorHelper request, HdJsonCommonResponseListener<Boolean> listener) {
        HdJsonRequest.execute("chat_remindDoctorHelper", request, listener);
    }

    /** Withdraws a prescription. */
    public static void recallPrescription(long rxId, HdJsonCommonResponseListener<Boolean> listener) {
        HdJsonRequest.execute("chat_recallPrescription", Collections.singletonMap("rxId", rxId), listener);
    }

    /** The choices of follow-up question credits and the dialog texts. */
    public static void queryInquiryCount(HdJsonCommonResponseListener<QueryInquiryCountConfigBean> listener) {
        HdJsonRequest.execute("chat_queryInquiryCount", null, listener);
    }

    /** Gives the patient follow-up question credits. */
    public static void sendInquiryPackage(RequestSendInquiryCount request, HdJsonCommonResponseListener<Boolean> listener) {
        HdJsonRequest.execute("chat_sendInquiryPackage", request, listener);
    }

    /** The texts of the welfare rule page. */
    public static void queryRuleinfoConfig(HdJsonCommonResponseListener<WelfareRoleIntroConfigBean> listener) {
        HdJsonRequest.execute("chat_queryRuleinfoConfig", null, listener);
    }
}
