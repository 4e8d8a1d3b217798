/*
 * Counts question-and-answer rounds in a consultation. A round opens with a patient message and
 * closes with a reply from this side. The round state alternates between ROUND_START and
 * ROUND_HALF. init seeds the remaining, total and period values from TimeLimitRestInfo, then
 * recounts local messages newer than the server's lastMid, so rounds closed only on the device are
 * subtracted as well. onPatientMsg and onDoctorMsg advance the state afterwards. A synthetic
 * TbChatMessages entry whose tip reads "第N次对话" is added to, or removed from, the adapter's items
 * according to diagPeriod and the counts. The listener gets the remaining count whenever a round
 * closes or init runs.
 */
package com.jd.dh.chatting_shougang.helper;

import android.text.TextUtils;

import com.jd.dh.chatting_shougang.bean.TimeLimitRestInfo;
import com.jd.dh.chatting_shougang.view.UIUtilMessageList;

import java.util.List;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;

public class DiagnoseRoundHandler {

    public static int ROUND_START = 0;//开始一轮(到患者提问前)
    public static int ROUND_HALF = 1;//一轮一半(患者发消息后,到医生回复前)

    /**
     * 当前轮数
     * 轮数的显示规则为：患者的每次消息为一轮开始，直到医生有回复或者互动结束为止
     */
    public int showRound = 0;

    /**
     * 总轮数，接口返回
     */
    public int totalRound;

    /**
     * 剩余对话轮数。
     * 具体为：
     * 1、以患者为起始，第一次到医生结束为一轮，再次患者起始，医生结束，轮数累加。
     * 2、医生消息，患者连续发消息，轮数不加，直到患者这次发消息结束，后续只加医生的消息
     * 3、仅文本、图片、语音消息计入轮数
     */
    public int resetRound;
    /**
     * 诊间服务阶段
     * 1：展示轮数消息，2：移除轮数消息
     */
    public int diagPeriod;

    /**
     * This is the single synthetic round message. It is created lazily, reused while it stays in
     * the list, and set to null when it is removed.
     */
    public TbChatMessages roundStateMsg;

    public int roundState;//轮数消息有2种渲染：一种是开始新的一轮等待提问，一种是新的一轮患者已经提问等待回复

    private OnDiagnoseRoundListener listener;

    public TimeLimitRestInfo timeLimitRestInfo;

    public interface OnDiagnoseRoundListener {
        void onOneRounds(int remainTimes); // 轮数更新时回调剩余轮数

        void onNoTimes();          // 对话完成
    }

    public void onPatientMsg(UIUtilMessageList uiUtilMessageList) {
        // Only a patient message that opens a round raises showRound. If showRound is 2 in
        // ROUND_START, a patient message gives 3, and a second patient message before a reply
        // leaves it at 3.
        if (roundState == ROUND_START) {
            roundState = ROUND_HALF;
            showRound++;
        }
        updateRoundMsg(uiUtilMessageList);
    }

    public void onDoctorMsg(UIUtilMessageList uiUtilMessageList) {
        // A reply in ROUND_HALF closes the round and uses up one remaining round. A reply in
        // ROUND_START changes no counts.
        if (roundState == ROUND_HALF) {
            roundState = ROUND_START;
            resetRound--;
            checkState();
        }
        updateRoundMsg(uiUtilMessageList);
    }

    public void addTimes(int old) {
        // This only adds to resetRound. It neither notifies the listener nor updates the round
        // message.
        resetRound += old;
    }


    /**
     * 根据历史消息计算轮数
     * 轮数的显示规则为：患者的每次消息为一轮开始，直到医生有回复或者互动结束为止
     */
    public void init(UIUtilMessageList uiUtilMessageList, TimeLimitRestInfo timeLimitRestInfo) {
        this.timeLimitRestInfo = timeLimitRestInfo;
        //接口给轮数
        this.resetRound = timeLimitRestInfo.restTime;
        // diagPeriod must be set before handleRoundStateMsg and updateRoundMsg run, since both
        // branch on it.
        this.diagPeriod = timeLimitRestInfo.diagPeriod;
        totalRound = timeLimitRestInfo.totalTime;
        //最新消息的类型
        if ("p".equals(timeLimitRestInfo.lastReplyRole)) {
            // A lastReplyRole of "p" starts the count in ROUND_HALF. Any other value, including
            // null, starts in ROUND_START.
            this.roundState = ROUND_HALF;
        } else {
            this.roundState = ROUND_START;
        }
        List<Object> list = uiUtilMessageList.getAdapter().items();
        if (list != null && list.size() > 0) {
            long lastMid = timeLimitRestInfo.lastMid;
            // Starting index at the list size skips the scan when lastMid is 0 or the role is
            // empty, which leaves maxCalculateIndex at 0.
            int index = list.size();
            int s = roundState;
            int maxCalculateIndex = 0;
            if (lastMid != 0 && !TextUtils.isEmpty(timeLimitRestInfo.lastReplyRole)) {
                index = 0;
                while (index < list.size()) {
                    Object o = list.get(index);
                    if (o instanceof TbChatMessages) {
                        TbChatMessages tbChatMessages = (TbChatMessages) o;
                        if (isEffectMsg(tbChatMessages)) {//这里只判断几个重要类型
                            // Only messages newer than the server's lastMid are counted, because
                            // the server's restTime already reflects the older ones.
                            if (tbChatMessages.mid > lastMid) {//大于网络返回的最新id的消息，都应该计算到总数里面
                                if (CoreCommonUtils.isRightMsg(tbChatMessages)) {
                                    //如果是我发出的消息（可能是医生、也可能是营销人员等，这样都记为1）
                                    if (s == ROUND_HALF) {
                                        //一轮一半，则变为一轮
                                        s = ROUND_START;
                                        // maxCalculateIndex counts rounds closed on the device.
                                        // With restTime 5, totalTime 10 and role "p", newer
                                        // messages mine, patient's, mine give 2. resetRound
                                        // becomes 3, the state ends as ROUND_START and showRound
                                        // becomes 7.
                                        maxCalculateIndex++;
                                    }
                                } else {
                                    //如果是对方发出的消息
                                    if (s == ROUND_START) {
                                        //如果是新的一轮，则变为一轮一半
                                        s = ROUND_HALF;
                                    }

                                }
                            }
                        }
                    }
                    index++;
                }
            }
            resetRound = resetRound - maxCalculateIndex;
            roundState = s;
            if (roundState == ROUND_START) {
                showRound = totalRound - resetRound;
            } else {
                // A round left half-open is counted as the one in progress, hence the +1. The
                // trace above ending in ROUND_HALF would give 10-3+1 = 8.
                showRound = totalRound - resetRound + 1;
            }
        }
        // The round message is added or removed before the listener hears the new count; the list
        // is told at once, as a layout pass may come before the caller's next notify.
        handleRoundStateMsg(uiUtilMessageList);
        uiUtilMessageList.notifyDataSetChanged();
        checkState();
    }

    /**
     * 处理计算轮数历史消息
     * 1 判断是否需要上屏；2 如果不需要就直接清除；3 如果需要则检查历史是否有，没有主动添加
     */
    private void handleRoundStateMsg(UIUtilMessageList uiUtilMessageList) {
        // In period 1 the message is shown only while showRound > 0 and resetRound > 0. Period 2
        // always removes it, and any other period leaves the list unchanged.
        if (diagPeriod == 1) {
            boolean hasShowRound = showRound > 0;
            boolean hasFreeCount = resetRound > 0;
            // 剩余轮数 或 显示轮数 为空，直接移除轮数消息
            if (!hasShowRound || !hasFreeCount) {
                removeRoundStateMsg(uiUtilMessageList);
            } else {
                addRoundStateMsg(uiUtilMessageList);
            }
        } else if (diagPeriod == 2) {
            removeRoundStateMsg(uiUtilMessageList);
        }
    }

    public void removeRoundMsgAndNotify(UIUtilMessageList uiUtilMessageList) {
        // Unlike removeRoundStateMsg, this goes through the adapter's remove instead of items(),
        // and it clears the reference even when the message was not in the list.
        if (roundStateMsg != null) uiUtilMessageList.getAdapter().remove(roundStateMsg);
        roundStateMsg = null;
    }

    /**
     * 检查展示轮数状态
     */
    private void checkState() {
        //最新计算出来的轮数返回
        if (listener != null) {
            // onNoTimes fires on every check while resetRound is at or below 0, not only the first
            // time. For example, one remaining round closed by a reply gives onOneRounds(0) and
            // then onNoTimes.
            listener.onOneRounds(resetRound);
            if (resetRound <= 0) {
                listener.onNoTimes();
            }
        }

    }


    /**
     * 是否为需要统计到轮数的类型
     *
     * @param entity
     * @return true 需要统计到轮数
     */
    public boolean isEffectMsg(TbChatMessages entity) {
        // Only text, image and voice types count toward rounds; any other type is ignored.
        if ("text".equals(entity.type) || "image".equals(entity.type) || "voice".equals(entity.type)) {
            return true;
        }
        return false;
    }

    /**
     * 创建轮数消息
     *
     * @return
     */
    public TbChatMessages createRoundStateMsg() {
        if (roundStateMsg == null) {
            TbChatMessages tbChatMessages = new TbChatMessages();
            tbChatMessages.msgType = 26;
            // Long.MAX_VALUE as mid places the synthetic message above any real message id.
            tbChatMessages.mid = Long.MAX_VALUE;
            tbChatMessages.datetime = "2099-08-12 10:33:45";
            setRoundMsgStateTip(tbChatMessages);
            roundStateMsg = tbChatMessages;
        }
        return roundStateMsg;
    }


    /**
     * 设置轮数的显示文案
     *
     * @param tbChatMessages
     */
    private void setRoundMsgStateTip(TbChatMessages tbChatMessages) {
        if (tbChatMessages == null) return;
        int times = resetRound;
        // With resetRound at 0, an existing tip is left as it was. showRound 3 with resetRound 2
        // gives "第3次对话".
        if (times != 0) {
            tbChatMessages.tipMsg = "第" + showRound + "次对话";
        }

    }

    /**
     * 更新轮数消息状态
     *
     * @param uiUtilMessageList
     */
    public void updateRoundMsg(UIUtilMessageList uiUtilMessageList) {
        // Outside period 1 this returns at once, so in period 2 the message is removed only by
        // init.
        if (diagPeriod != 1) {
            return;
        }
        handleRoundStateMsg(uiUtilMessageList);
        if (roundStateMsg != null) {
            if (diagPeriod == 1) {
                setRoundMsgStateTip(roundStateMsg);
                // The list is re-sorted after a possible add so the synthetic message moves to its
                // ordered place.
                uiUtilMessageList.sortChatMessage();
            }
        }

        uiUtilMessageList.notifyDataSetChanged();
    }


    /**
     * 移除轮数消息
     */
    private void removeRoundStateMsg(UIUtilMessageList uiUtilMessageList) {
        if (roundStateMsg != null) {
            // If the message is not in the list, the reference is kept and reused by the next add.
            if (uiUtilMessageList.getAdapter().items().contains(roundStateMsg)) {
                uiUtilMessageList.getAdapter().items().remove(roundStateMsg);
                roundStateMsg = null;
            }
        }
    }

    /**
     * 添加轮数消息
     */
    private void addRoundStateMsg(UIUtilMessageList uiUtilMessageList) {
        TbChatMessages tbChatMessages = createRoundStateMsg();
        // The contains check stops the same synthetic message from being added twice.
        if (!uiUtilMessageList.getAdapter().items().contains(tbChatMessages)) {
            uiUtilMessageList.getAdapter().items().add(tbChatMessages);
        }
    }

    public void onSendWelfare() {
    }

    /**
     * 获取剩余轮数
     *
     * @return 剩余轮数
     */
    public int getRemainFreeWelfareTimes() {
        return resetRound;
    }

    public void setOnDiagnoseRoundListener(OnDiagnoseRoundListener listener) {
        this.listener = listener;
    }

}
