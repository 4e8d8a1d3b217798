package com.jd.dh.chatting_shougang.net;

import com.jd.dh.chatting_shougang.bean.DepartmentHitDTOEntity;
import com.jd.dh.chatting_shougang.bean.DoctorReplyListBean;
import com.jd.dh.chatting_shougang.bean.HistorySidsEntity;
import com.jd.dh.common.net.OldGatewayNetUtil.Function;
import com.jd.dh.common.net.OldGatewayNetUtil.Param;
import com.jd.dh.common.net.bean.BaseGatewayResponse;

import java.util.List;

import rx.Observable;

/**
 * Old-gateway calls of the chat page, created with {@code OldGatewayNetUtil.getInstance().create(ChattingService.class)}.
 * Every reply is a BaseGatewayResponse whose code "0000" means success.
 */
public interface ChattingService {

    /** The patient's earlier session ids with this doctor, oldest first. */
    @Function("chat_queryHistorySessions")
    Observable<BaseGatewayResponse<HistorySidsEntity>> queryHistorySessions(@Param("patientId") String patientId,
                                                                            @Param("tenantType") String tenantType);

    /** Records the doctor's choice in a reply-candidate dialog. */
    @Function("chat_markReply")
    Observable<BaseGatewayResponse<Boolean>> markReply(@Param("diagId") long diagId, @Param("actionCode") String actionCode,
                                                       @Param("tenantType") String tenantType);

    /** The candidate replies for the given action code ("" for the first step). */
    @Function("chat_getReply")
    Observable<BaseGatewayResponse<DoctorReplyListBean>> getReply(@Param("diagId") long diagId, @Param("actionCode") String actionCode,
                                                                  @Param("tenantType") String tenantType);

    /** Pulls the inquiry's prescription into the chat; data is the rxId. Codes 6421 (already bought) and 6402 (no prescription). */
    @Function("chat_saveRx")
    Observable<BaseGatewayResponse<Long>> saveRx(@Param("diagId") String diagId, @Param("patientId") String patientId,
                                                 @Param("rxType") String rxType, @Param("tenantType") String tenantType);

    /** Transfers the inquiry of the order to another doctor. */
    @Function("chat_transformDiag")
    Observable<BaseGatewayResponse<Boolean>> transformDiag(@Param("orderId") long orderId, @Param("sourceDoctorPin") String sourceDoctorPin,
                                                           @Param("msg") String msg, @Param("transferType") int transferType,
                                                           @Param("tenantType") String tenantType);

    /** Extends the inquiry. */
    @Function("chat_delayDiag")
    Observable<BaseGatewayResponse<Boolean>> delayDiag(@Param("diagId") long diagId, @Param("patientPin") String patientPin,
                                                       @Param("tenantType") String tenantType);

    /** The department tree (first level with its second-level departments). */
    @Function("chat_queryHitDepartments")
    Observable<BaseGatewayResponse<List<DepartmentHitDTOEntity>>> queryHitDepartments();
}
