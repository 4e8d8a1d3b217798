/*
 * Defines the display-type integers, 100 to 118, that DdMessageTypeManager writes into
 * JDHChatMessage.messageType and then switches on to choose a view holder. The _LEFT or _RIGHT
 * suffix matches the base layout that type inflates.
 */
package com.jd.dh.chatting_shougang.chat

/**
 * All values sit above every raw type formatMessageType converts (3, 4, 8, 9, 10, 15, 16), so an
 * already converted message matches none of its branches.
 */
object DdMessageType {
    /**
     * 文字消息
     */
    const val PET_MSG_TYPE_TEXT_LEFT = 100

    /**
     * getMessageViewHolder has no branch for 100 or 101 and returns null for them.
     */
    const val PET_MSG_TYPE_TEXT_RIGHT = 101

    /**
     * 问诊导诊消息
     */
    const val PET_MSG_TYPE_GUID_SUGGESTION_RIGHT = 102

    /**
     * 问诊结论
     */
    const val PET_MSG_TYPE_DIAD_LEFT = 103

    /**
     * 医生端商品中心提示
     */
    const val PET_MSG_TYPE_PATIENT_PRODUCT_CENTER = 104

    /**
     * 医生端发送商品
     */
    const val PET_MSG_TYPE_DOCTOR_PRODUCT_RIGHT = 105

    /**
     * 医生端转接确认卡片
     */
    const val PET_MSG_TYPE_TRANSFER_RIGHT = 106

    /**
     * 语音消息
     */
    const val PET_MSG_TYPE_AUDIO_RIGHT = 107

    /**
     * 拒绝转接
     */
    const val PET_MSG_TYPE_REJECT_TRANSFER_LEFT = 108

    /**
     * 完善档案
     */
    const val PET_MSG_TYPE_PERFECT_ARCHIVES_RIGHT = 109

    /**
     * 免费赠送福袋
     */
    const val PET_MSG_TYPE_FREE_BAG_RIGHT = 110

    /**
     * 填写档案卡片
     */
    const val PET_MSG_TYPE_COLLECT_ARCHIVES_RIGHT = 111

    /**
     * 医生推荐卡片
     */
    const val PET_MSG_TYPE_DOCTOR_RECOMMEND_RIGHT = 112

    /**
     * 宠物档案卡片(左侧卡片)
     */
    const val PET_MSG_TYPE_PET_ARCHIVES_INFO_LEFT = 113

    /**
     * 分享管家卡片
     */
    const val PET_MSG_TYPE_PET_HOUSE_KEEPER_REFERRAL_RIGHT = 114

    /**
     * 视频卡片
     */
    const val PET_MSG_TYPE_VIDEO_LEFT = 115
    /**
     * Raw type 10 maps here, and raw type 9 maps to 115.
     */
    const val PET_MSG_TYPE_VIDEO_RIGHT = 116

    /**
     * 推荐到其他医院（右侧）
     */
    const val PET_MSG_TYPE_RECOMMEND_HOSPITAL_RIGHT = 117

    /**
     * 推荐到其他医院（左侧）
     */
    const val PET_MSG_TYPE_RECOMMEND_HOSPITAL_LEFT = 118
}
