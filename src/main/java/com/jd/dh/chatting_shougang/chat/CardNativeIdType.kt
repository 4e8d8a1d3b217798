/*
 * Holds the nativeId strings that custom chat cards carry. DdMessageTypeManager.formatMessageType
 * compares a CustomMessage's nativeId against these constants by exact string equality to pick a
 * display type. Most values are eight digits, which the KDoc writes as a four-digit group plus a
 * four-digit code.
 */
package com.jd.dh.chatting_shougang.chat

/**
 * The raw message type can decide the side for the same nativeId. MSG_KIND_RECOMMEND_HOSPITAL
 * becomes the right-hand card under raw type 16 and the left-hand card under raw type 15. A
 * nativeId that formatMessageType has no branch for, such as MSG_KIND_PHONE_INQUIRY, leaves the
 * raw type unchanged.
 */
object CardNativeIdType {
    /**
     * 0001 + 0060
     * 医生端小结建议卡片
     */
    const val MSG_KIND_DOCTOR_GUID_SUGGESTION = "00010060"

    /**
     * 0001 + 0070
     * 医生端福袋卡片
     */
    const val MSG_KIND_FREE_BAG = "00010070";

    /**
     * 0001 + 0075
     * 医生端管家推荐卡片
     */
    const val MSG_KIND_HOUSE_KEEPER_REFERRAL = "00010075";

    /**
     * 0001 + 0055
     * 视频邀请提醒
     */
    const val MSG_KIND_VIDEO_CALL_REMINDER = "00010055";

    /**
     * 0001 + 0053
     * 互动视频状态更新卡片
     */
    const val MSG_KIND_VIDEO_CALL_STATUS = "00010053";

    /**
     * 0001 + 0001
     * 问诊诊断卡片
     */
    const val MSG_KIND_DIAG = "00010001"

    /**
     * 0001+0012
     * "视频中诊断"对应的卡片
     */
    const val MSG_KIND_VIDEO_DIAG = "00010012";

    /**
     * 0001+0010
     * 转接后，"已接转接聊天记录" 对应的卡片
     */
    const val MSG_KIND_TRANSFER_CHAT_HISTORY = "00010010";

    /**
     * 0001+0011
     * "已拒转接病例" 对应的卡片
     */
    const val MSG_KIND_TRANSFER_REJECTED = "00010011";

    /**
     * 0001+0020
     * "发起转接" 后，等待确认转接的卡片
     */
    const val MSG_KIND_TRANSFER_WAIT_CONFIRM = "00010020";

    /**
     * 0001+0013
     * "转接详情" 卡片
     */
    const val MSG_KIND_TRANSFER_PRODUCT_DETAILS = "00010013";

    /**
     * 001004
     * 收到转接
     */
    const val MSG_KIND_TRANSFER_RECEIVE = "001004";

    /**
     * 0001+0025
     * 医生端发出的商品卡片
     */
    const val MSG_KIND_SEND_PRODUCT = "00010025";

    /**
     * 0001+0186
     * 推荐到其他医院 给患者/医生端
     */
    const val MSG_KIND_RECOMMEND_HOSPITAL = "00010186";

    /**
     * 0001+0006
     * 端内电话问诊
     */
    const val MSG_KIND_PHONE_INQUIRY = "00010006";

    /**
     * 0001 + 0073
     * 医生推荐卡片
     */
    const val MSG_KIND_DOCTOR_RECOMMEND = "00010073"

    /**
     * 1001+0027
     * 完善档案卡片
     */
    const val MSG_KIND_DOCTOR_PERFECT_ARCHIVES = "10010027";

    /**
     * 1001+0127
     * 收档卡片
     */
    const val MSG_KIND_COLLECT_ARCHIVES = "10010127";

    /**
     * 1001+0128
     * 宠物档案信息卡片
     */
    const val MSG_KIND_PET_ARCHIVES_INFO = "10010128";
}
