/*
 * Carries one message's keyword inspection result: the message id, a subtype for its tips, and the
 * words that matched.
 */
package com.jd.dh.chatting_shougang.textlink.bean;

import java.util.List;

public class InspectionKeyWord {

    /**
     * One matched word, with its top-level category in wordType; a session's word lists filter on
     * that value.
     */
    public class MatchInfo {
        public String word;
        public int wordType; // 大类
        private String activityUrl;
    }

    public String messageId;
    public int tipsType; // 小类
    public List<MatchInfo> matchInfoDTOList;
}
