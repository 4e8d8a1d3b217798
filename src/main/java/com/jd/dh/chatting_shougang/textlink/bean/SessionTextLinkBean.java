/*
 * Keeps one session's inspected messages in a map keyed by timestamp and sorted newest first.
 * getSessionWordList walks that map to collect distinct matched words of one category, taking the
 * most recent messages first.
 */
package com.jd.dh.chatting_shougang.textlink.bean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

//某个会话的多级审查状态保存
public class SessionTextLinkBean {
    public String sessionId;

    public Map<Long, MessageTextLinkBean> textLinks;

    public SessionTextLinkBean(String sessionId) {
        this.sessionId = sessionId;
        // 按时间戳倒序排列
        textLinks = new TreeMap<>(new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                // Reversing the comparison sorts larger timestamps first. Keys never arrive null
                // from putTextLink, since the timestamp is a primitive long.
                return o2 != null ? o2.compareTo(o1) : 0;
            }
        });
    }

    public void putTextLink(MessageTextLinkBean textLinkBean) {
        // A zero timestamp is treated as unset and skipped. A bean with the same timestamp as an
        // existing one replaces it.
        if (textLinkBean == null || textLinkBean.timestamp == 0)
            return;

        textLinks.put(textLinkBean.timestamp, textLinkBean);
    }

    public MessageTextLinkBean getTextLink(long time) {
        if (textLinks != null && textLinks.containsKey(time))
            return textLinks.get(time);
        else
            return null;
    }

    public ArrayList<String> getSessionWordList(int type, int count) {
        ArrayList<String> wordList = new ArrayList<>();
        if (textLinks == null)
            return wordList;

        // Messages come out newest first, so when the limit cuts the list short, older messages'
        // words are the ones left out.
        for (Long timeLong: textLinks.keySet()) {
            MessageTextLinkBean item = textLinks.get(timeLong);
            if (item != null && item.checkState == 2 && item.matchedWordList != null && item.matchedWordList.size() > 0) {
                for (InspectionKeyWord.MatchInfo word: item.matchedWordList) {
                    if (word == null || word.wordType != type )
                        continue;
                    // Each word appears only once; only the first time it is seen adds it and
                    // counts toward the limit.
                    if (!wordList.contains(word.word)) {
                        wordList.add(word.word);
                        // The check runs only after an add. So count 2 stops after the second
                        // distinct word, while count 0 still returns one word.
                        if (wordList.size() >= count)
                            return wordList;
                    }
                }
            }
        }

        return wordList;
    }
}
