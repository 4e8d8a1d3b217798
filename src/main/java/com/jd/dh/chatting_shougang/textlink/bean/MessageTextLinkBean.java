/*
 * Records one message's text and the state of its keyword inspection. The state starts at 0 and
 * becomes 2 or 3 once setMatchResult stores the matched words.
 */
package com.jd.dh.chatting_shougang.textlink.bean;

import java.util.List;

//某个消息的多级审查结果状态保存
public class MessageTextLinkBean {
    //消息相关
    public String sessionId;
    public String msgId;
    public long timestamp;
    public String content;
    //审核结果，0新消息，1审核中，2有疑似词，3没有疑似词
    public int checkState;
    //疑似词类型
    public int tipsType;
    public List<InspectionKeyWord.MatchInfo> matchedWordList;

    public MessageTextLinkBean(String sessionId, String msgId, long timestamp, String content) {
        this.sessionId = sessionId;
        this.msgId = msgId;
        this.timestamp = timestamp;
        this.content = content;
        checkState = 0;
    }

    /**
     * An empty or null list counts as no suspect words. The bean then gets state 3, and its list
     * and tipsType are cleared so stale matches are dropped.
     */
    public void setMatchResult(int tipsType, List<InspectionKeyWord.MatchInfo> matchWordList){
        if (matchWordList == null || matchWordList.size() <= 0){
            checkState = 3;
            this.matchedWordList = null;
            this.tipsType = 0;
            return;
        }

        // State 2 is what SessionTextLinkBean.getSessionWordList needs before it reads this bean's
        // words.
        checkState = 2;
        this.matchedWordList = matchWordList;
        this.tipsType = tipsType;
    }
}
