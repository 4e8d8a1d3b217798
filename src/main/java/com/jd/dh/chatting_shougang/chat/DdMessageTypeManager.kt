/*
 * Turns incoming chat messages into the pet-consultation display types and builds the matching
 * view holders. formatMessageType runs first. It rewrites JDHChatMessage.messageType in place from
 * the raw value, and for custom cards from the CustomMessage nativeId. It sometimes also rewrites
 * the sender so the bubble lands on the doctor's or the patient's side. getMessageViewHolder then
 * switches on that rewritten type, inflates a left, right or center base layout and wraps it in a
 * card-specific holder. The object keeps no state, and the rewritten messageType is the only link
 * between the two methods.
 */
package com.jd.dh.chatting_shougang.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_AUDIO_RIGHT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_COLLECT_ARCHIVES_RIGHT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_DIAD_LEFT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_DOCTOR_PRODUCT_RIGHT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_DOCTOR_RECOMMEND_RIGHT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_FREE_BAG_RIGHT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_GUID_SUGGESTION_RIGHT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_PATIENT_PRODUCT_CENTER
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_PERFECT_ARCHIVES_RIGHT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_PET_ARCHIVES_INFO_LEFT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_PET_HOUSE_KEEPER_REFERRAL_RIGHT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_RECOMMEND_HOSPITAL_LEFT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_RECOMMEND_HOSPITAL_RIGHT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_REJECT_TRANSFER_LEFT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_TRANSFER_RIGHT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_VIDEO_LEFT
import com.jd.dh.chatting_shougang.chat.DdMessageType.PET_MSG_TYPE_VIDEO_RIGHT
import com.jd.dh.chatting_shougang.chat.card_holder.PetJDHMessageVHVideoLeft
import com.jd.dh.chatting_shougang.chat.card_holder.PetJDHMessageVHVideoRight
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageCenterProduceHolder
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageLeftArchivesInfoHolder
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageLeftDiagHolder
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageLeftRecommendHospitalHolder
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageLeftTransferRejectHolder
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageRightAudioHolder
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageRightDoctorProductHolder
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageRightDoctorRecommendHolder
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageRightFreeBagHolder
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageRightGuidSuggestionHolder
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageRightHouseKeeperReferralHolder
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageRightPerfectArchivesHolder
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageRightRecommendHospitalHolder
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageRightTransferHolder
import com.jd.dh.chatting_shougang.chat.card_holder.PetMessageRightWriteArchivesHolder
import com.jd.dh.common.user.UserHelper
import com.jd.dh.jdh_chat.R
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.dh.uichat_list.adapter.holder.JDHBaseChatMessageViewHolder
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage

/**
 * Both methods read only their arguments and UserHelper.getDoctorInfo(). formatMessageType must
 * run on a message before its type is passed to getMessageViewHolder.
 */
object DdMessageTypeManager {

    /**
     * 该方法中所有涉及sender修改均为修改气泡的显示位置
     */
    fun formatMessageType(jdhChatMessage: JDHChatMessage, inquiryDetailEntity: InquiryDetailEntity) {
        // Only raw types 3, 4, 8, 9, 10, 15 and 16 have branches, and no level has an else branch.
        // Any other value, including an already converted type from 100 to 118, is left as it is,
        // so a second call on the same message changes nothing more.
        when (jdhChatMessage.messageType) {
            // Raw types 3 and 4 keep their value. getMessageViewHolder has no branch for them and
            // returns null.
            3,
            4 -> {
                jdhChatMessage.messageType = jdhChatMessage.messageType
            }
            // Raw type 8 becomes the right-hand audio card (107), and the sender is not changed.
            8 -> {
                jdhChatMessage.messageType = PET_MSG_TYPE_AUDIO_RIGHT

            }
            // Raw type 9 becomes 115 and raw type 10 becomes 116, the left and right video cards.
            9 -> {
                jdhChatMessage.messageType = PET_MSG_TYPE_VIDEO_LEFT

            }
            10 -> {
                jdhChatMessage.messageType = PET_MSG_TYPE_VIDEO_RIGHT

            }

            // Raw type 16 is a custom card whose display type comes from its nativeId, and every
            // branch here yields a _RIGHT type. For example, nativeId "00010025" becomes 105, the
            // doctor product card.
            16 -> {
                // The safe cast gives null when baseMessage is not a CustomMessage, and
                // isNullOrEmpty treats that like an empty nativeId. Such a message keeps raw type
                // 16.
                if ((jdhChatMessage.baseMessage as? CustomMessage)?.nativeId.isNullOrEmpty().not()) {
                    // Matching is exact string equality against CardNativeIdType. A nativeId with
                    // no branch here, such as MSG_KIND_PHONE_INQUIRY, leaves the type at 16.
                    when (((jdhChatMessage.baseMessage as? CustomMessage)?.nativeId)) {
                        CardNativeIdType.MSG_KIND_SEND_PRODUCT -> {
                            jdhChatMessage.messageType = PET_MSG_TYPE_DOCTOR_PRODUCT_RIGHT
                        }
                        CardNativeIdType.MSG_KIND_FREE_BAG -> {
                            jdhChatMessage.messageType = PET_MSG_TYPE_FREE_BAG_RIGHT
                        }
                        CardNativeIdType.MSG_KIND_DOCTOR_PERFECT_ARCHIVES -> {
                            jdhChatMessage.messageType = PET_MSG_TYPE_PERFECT_ARCHIVES_RIGHT
                            // Rewriting the sender to the logged-in doctor's pin moves this bubble
                            // to the doctor's side, as the method's note says. The other branches
                            // under 16 keep the original sender.
                            jdhChatMessage.baseMessage.msgParam.sender = UserHelper.getDoctorInfo().pin
                        }

                        // getMessageViewHolder draws this type (111) with
                        // PetMessageRightWriteArchivesHolder.
                        CardNativeIdType.MSG_KIND_COLLECT_ARCHIVES -> {
                            jdhChatMessage.messageType = PET_MSG_TYPE_COLLECT_ARCHIVES_RIGHT
                        }

                        CardNativeIdType.MSG_KIND_DOCTOR_RECOMMEND -> {
                            jdhChatMessage.messageType = PET_MSG_TYPE_DOCTOR_RECOMMEND_RIGHT
                        }
                        CardNativeIdType.MSG_KIND_HOUSE_KEEPER_REFERRAL -> {
                            jdhChatMessage.messageType = PET_MSG_TYPE_PET_HOUSE_KEEPER_REFERRAL_RIGHT
                        }
                        // The same nativeId is also matched under raw type 15, where it becomes
                        // the left-hand 118 instead of 117.
                        CardNativeIdType.MSG_KIND_RECOMMEND_HOSPITAL -> {
                            jdhChatMessage.messageType = PET_MSG_TYPE_RECOMMEND_HOSPITAL_RIGHT
                        }
                    }
                }
            }
            // Raw type 15 uses the same nativeId lookup and the same fall-through rules as 16. Its
            // branches mix left, right and center types, and three of them rewrite the sender.
            15 -> {
                if ((jdhChatMessage.baseMessage as? CustomMessage)?.nativeId.isNullOrEmpty().not()) {
                    when (((jdhChatMessage.baseMessage as? CustomMessage)?.nativeId)) {
                        CardNativeIdType.MSG_KIND_DOCTOR_GUID_SUGGESTION -> {
                            //问诊导诊卡片
                            jdhChatMessage.messageType = PET_MSG_TYPE_GUID_SUGGESTION_RIGHT
                            // The doctor's pin as sender places this card on the doctor's side.
                            jdhChatMessage.baseMessage.msgParam.sender = UserHelper.getDoctorInfo().pin
                        }
                        CardNativeIdType.MSG_KIND_DIAG -> {
                            //诊断结论卡片
                            jdhChatMessage.messageType = PET_MSG_TYPE_DIAD_LEFT
                            // When the inquiry has no patient, the sender is left unchanged, and
                            // the bubble side follows whoever originally sent the message.
                            inquiryDetailEntity.patient?.let {
                                jdhChatMessage.baseMessage.msgParam.sender = it.pin
                            }
                        }
                        CardNativeIdType.MSG_KIND_TRANSFER_REJECTED -> {
                            //已拒绝转接卡片
                            jdhChatMessage.messageType = PET_MSG_TYPE_REJECT_TRANSFER_LEFT
                            // This is the same patient-side rewrite as the diagnosis card, with
                            // the same fallback when there is no patient.
                            inquiryDetailEntity.patient?.let {
                                jdhChatMessage.baseMessage.msgParam.sender = it.pin
                            }
                        }
                        CardNativeIdType.MSG_KIND_TRANSFER_PRODUCT_DETAILS -> {
                            //商品中心提示，居中显示
                            jdhChatMessage.messageType = PET_MSG_TYPE_PATIENT_PRODUCT_CENTER
                            // Besides the center type, isShowCenter is set on the message itself.
                            // getMessageViewHolder pairs 104 with the center base layout.
                            jdhChatMessage.isShowCenter = true
                        }
                        CardNativeIdType.MSG_KIND_PET_ARCHIVES_INFO -> {
                            // No sender rewrite happens here, so only the type selects the
                            // left-hand archives holder.
                            jdhChatMessage.messageType = DdMessageType.PET_MSG_TYPE_PET_ARCHIVES_INFO_LEFT
                        }
                        CardNativeIdType.MSG_KIND_TRANSFER_WAIT_CONFIRM -> {
                            //发起转接成功后 医生端展示卡片
                            jdhChatMessage.messageType = PET_MSG_TYPE_TRANSFER_RIGHT
                            // Like 102 and 109, this card is given the doctor's pin as sender.
                            jdhChatMessage.baseMessage.msgParam.sender = UserHelper.getDoctorInfo().pin
                        }
                        // Under raw type 15, "00010186" becomes 118 and later uses the left base
                        // layout.
                        CardNativeIdType.MSG_KIND_RECOMMEND_HOSPITAL -> {
                            jdhChatMessage.messageType = PET_MSG_TYPE_RECOMMEND_HOSPITAL_LEFT
                        }
                    }
                }
            }


        }
    }

    /**
     * Expects a type already rewritten by formatMessageType. Each branch inflates the base layout
     * for the card's side and builds the card holder from the inflater, that view and
     * messageController, the same three arguments in every branch.
     */
    fun getMessageViewHolder(inflater: LayoutInflater, parent: ViewGroup, messageType: Int, messageController: JDHChatMessageController): JDHBaseChatMessageViewHolder? {
        var viewHolder: JDHBaseChatMessageViewHolder? = null
        when (messageType) {
            // For example, type 102 inflates jdh_message_item_base_right and gets
            // PetMessageRightGuidSuggestionHolder. In every branch the layout side agrees with the
            // type's _LEFT or _RIGHT suffix, and 104 uses the center layout.
            PET_MSG_TYPE_GUID_SUGGESTION_RIGHT -> {
                //问诊导诊卡片
                val view = inflater.inflate(R.layout.jdh_message_item_base_right, parent, false)
                viewHolder = PetMessageRightGuidSuggestionHolder(inflater, view,
                        messageController)
            }
            PET_MSG_TYPE_DIAD_LEFT -> {
                //问诊结论卡片
                val view = inflater.inflate(R.layout.jdh_message_item_base_left, parent, false)
                viewHolder = PetMessageLeftDiagHolder(inflater, view,
                        messageController)
            }
            PET_MSG_TYPE_REJECT_TRANSFER_LEFT -> {
                //已拒绝转接卡片
                val view = inflater.inflate(R.layout.jdh_message_item_base_left, parent, false)
                viewHolder = PetMessageLeftTransferRejectHolder(inflater, view,
                        messageController)
            }
            PET_MSG_TYPE_PATIENT_PRODUCT_CENTER -> {
                //商品中心提示
                val view = inflater.inflate(R.layout.jdh_message_item_base_center, parent, false)
                viewHolder = PetMessageCenterProduceHolder(inflater, view,
                        messageController)
            }
            PET_MSG_TYPE_DOCTOR_PRODUCT_RIGHT -> {
                //商品卡片
                val view = inflater.inflate(R.layout.jdh_message_item_base_right, parent, false)
                viewHolder = PetMessageRightDoctorProductHolder(inflater, view,
                        messageController)
            }
            PET_MSG_TYPE_AUDIO_RIGHT -> {
                //语音卡片
                val view = inflater.inflate(R.layout.jdh_message_item_base_right, parent, false)
                viewHolder = PetMessageRightAudioHolder(inflater, view,
                        messageController)
            }
            PET_MSG_TYPE_PET_HOUSE_KEEPER_REFERRAL_RIGHT -> {
                //管家推荐卡片
                val view = inflater.inflate(R.layout.jdh_message_item_base_right, parent, false)
                viewHolder = PetMessageRightHouseKeeperReferralHolder(inflater, view,
                        messageController)
            }
            PET_MSG_TYPE_TRANSFER_RIGHT -> {
                //转接确认卡片
                val view = inflater.inflate(R.layout.jdh_message_item_base_right, parent, false)
                viewHolder = PetMessageRightTransferHolder(inflater, view,
                        messageController)
            }
            PET_MSG_TYPE_FREE_BAG_RIGHT -> {
                //福袋
                val view = inflater.inflate(R.layout.jdh_message_item_base_right, parent, false)
                viewHolder = PetMessageRightFreeBagHolder(inflater, view,
                        messageController)
            }
            PET_MSG_TYPE_PERFECT_ARCHIVES_RIGHT -> {
                //完善档案
                val view = inflater.inflate(R.layout.jdh_message_item_base_right, parent, false)
                viewHolder = PetMessageRightPerfectArchivesHolder(inflater, view,
                        messageController)
            }
            PET_MSG_TYPE_COLLECT_ARCHIVES_RIGHT -> {
                //收档卡片
                val view = inflater.inflate(R.layout.jdh_message_item_base_right, parent, false)
                viewHolder = PetMessageRightWriteArchivesHolder(inflater, view,
                        messageController)
            }
            PET_MSG_TYPE_DOCTOR_RECOMMEND_RIGHT -> {
                //医生推荐卡片
                val view = inflater.inflate(R.layout.jdh_message_item_base_right, parent, false)
                viewHolder = PetMessageRightDoctorRecommendHolder(inflater, view,
                        messageController)
            }
            PET_MSG_TYPE_PET_ARCHIVES_INFO_LEFT -> {
                //宠物档案卡片
                val view = inflater.inflate(R.layout.jdh_message_item_base_left, parent, false)
                viewHolder = PetMessageLeftArchivesInfoHolder(inflater, view,
                        messageController)
            }
            // 115 and 116 come only from raw types 9 and 10 in formatMessageType.
            PET_MSG_TYPE_VIDEO_LEFT -> {
                //视频卡片（左侧）
                val view = inflater.inflate(R.layout.jdh_message_item_base_left, parent, false)
                viewHolder = PetJDHMessageVHVideoLeft(inflater, view,
                        messageController)
            }
            PET_MSG_TYPE_VIDEO_RIGHT -> {
                //视频卡片（右侧）
                val view = inflater.inflate(R.layout.jdh_message_item_base_right, parent, false)
                viewHolder = PetJDHMessageVHVideoRight(inflater, view,
                        messageController)
            }
            PET_MSG_TYPE_RECOMMEND_HOSPITAL_RIGHT -> {
                // Passing parent with attachToRoot false gives the inflated root the parent's
                // layout params without adding it to the parent. Every branch makes this same
                // call.
                val view = inflater.inflate(R.layout.jdh_message_item_base_right, parent, false)
                viewHolder = PetMessageRightRecommendHospitalHolder(inflater, view, messageController)
            }
            // Within formatMessageType, 118 is assigned only for nativeId "00010186" arriving with
            // raw type 15.
            PET_MSG_TYPE_RECOMMEND_HOSPITAL_LEFT -> {
                val view = inflater.inflate(R.layout.jdh_message_item_base_left, parent, false)
                viewHolder = PetMessageLeftRecommendHospitalHolder(inflater, view, messageController)
            }

        }
        // Returns null for any type without a branch, such as 100, 101, raw types 3 and 4, or a 15
        // or 16 card whose nativeId went unmatched.
        return viewHolder
    }
}
