/*
 * Finds flagged words in chat text messages by sending eligible messages to a keyword-matching
 * service, then colors and underlines each match and passes the result to the page helper. init
 * loads the on/off rule and the tip and link styles from server config. onHistoryMessageAdded and
 * onNewMessageAdded filter each message through needCheck, which caches one MessageTextLinkBean
 * per session and timestamp in checkedMessages. The batch checkMessage sends a request and, on a
 * match, setTextLink builds the spans. Each bean's checkState records progress: 0 not yet sent, 1
 * in flight, 3 nothing returned, and 2 treated as already checked. init must run before messages
 * arrive, because checkRule 0 makes needCheck reject every message.
 */
package com.jd.dh.chatting_shougang.textlink;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jd.dh.chatting_shougang.textlink.bean.ChatTextLinkParam;
import com.jd.dh.chatting_shougang.textlink.bean.InspectionKeyWord;
import com.jd.dh.chatting_shougang.textlink.bean.MessageTextLinkBean;
import com.jd.dh.chatting_shougang.textlink.bean.SessionTextLinkBean;
import com.jd.dh.chatting_shougang.textlink.bean.TextLinkConfig;
import com.jd.dh.chatting_shougang.textlink.bean.TipTypeConfig;
import com.jd.dh.common.tools.network.ColorAction;
import com.jd.dh.common.tools.network.ColorResponse;
import com.jd.dh.common.tools.network.ColorResponseHandler;
import com.jd.dh.common.tools.network.HttpSettingsUtils;
import com.jd.dh.common.utils.UserUtils;
import com.jd.dh.jdh_im.bean.BaseMessage;
import com.jd.dh.jdh_im.bean.TextMessage;
import com.jd.framework.json.JDJSONArray;
import com.jd.framework.json.JDJSONObject;
import com.jd.health.berlinlib.tool.serverconfig.BerlinServerConfig;
import com.jd.jdh_chat.im.JDHChatPageHelper;
import com.jd.jdh_chat.ui.helper.JDHMessageItemHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChatTextLinkManager {
    /**
     * Created on the first getInstance call and then shared by every caller, so its maps and cache
     * outlive individual chat pages.
     */
    private static ChatTextLinkManager textLinkManager;

    /**
     * 检测规则，0.不进行特药检测
     */
    private int checkRule = 0;
    /*
     * 文字链接样式配置，按 wordType 索引
     * */
    private final HashMap<Integer, TextLinkConfig> textLinkConfigs = new HashMap<>();
    /*
     * 提示类型配置，按 tipsType 索引
     * */
    private final HashMap<Integer, TipTypeConfig> tipTypeConfigs = new HashMap<>();
    /*
     * 已经检测的消息列表，按 sessionId 分组
     * */
    private HashMap<String, SessionTextLinkBean> checkedMessages = new HashMap<>();

    /**
     * Each request overwrites this field, so destroy can only cancel the most recent request.
     */
    private Subscription getJudgeByKeyWordSubscription = null;

    /**
     * Receives the rendered text; once destroy sets it to null, setTextLink still records results
     * but updates nothing.
     */
    private JDHChatPageHelper pageHelper;

    private ChatTextLinkManager() {
    }

    public static ChatTextLinkManager getInstance() {
        if (textLinkManager == null) {
            textLinkManager = new ChatTextLinkManager();
        }
        return textLinkManager;
    }

    /**
     * @param pageHelper 接口人，通过该接口人来操作UI
     * @param rule       检测规则
     */
    public void init(JDHChatPageHelper pageHelper, int rule) {
        this.pageHelper = pageHelper;
        // The server switch chatConfig/textLink/used defaults to true; when it is false the
        // caller's rule is ignored and checking stays off.
        if (!BerlinServerConfig.getInstance().fetchServerBooleanConfig("chatConfig", "textLink", "used", true)) {
            checkRule = 0;// 配置不进行检验
        } else {
            checkRule = rule;
        }
        JSONObject config = BerlinServerConfig.getInstance().fetchServerConfigData("chatConfig", "textLink");
        if (config != null) {
            TipTypeConfig defaultTipTypeConfig = null;
            // Each of the three config sections is parsed in its own try, so a malformed section
            // leaves the others loaded.
            try {
                //解析默认配置信息
                defaultTipTypeConfig = JDJSONObject.parseObject(config.getJSONObject("tipStyle").toString(), TipTypeConfig.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                //解析各提示类型配置，并用默认配置补全
                List<TipTypeConfig> tipTypeConfigList = JDJSONArray.parseArray(config.getJSONArray("tipTypeStyle").toString(), TipTypeConfig.class);
                // Tip types are stored only when the default tipStyle parsed, since each entry is
                // completed from it; entries with type 0 or below are skipped, and the map is
                // never cleared, so a repeated init only replaces entries of the same type.
                if (tipTypeConfigList != null && tipTypeConfigList.size() > 0 && defaultTipTypeConfig != null) {
                    for (TipTypeConfig tipTypeConfig : tipTypeConfigList) {
                        if (tipTypeConfig != null && tipTypeConfig.type > 0) {
                            tipTypeConfig.fillDefaultParams(defaultTipTypeConfig);
                            tipTypeConfigs.put(tipTypeConfig.type, tipTypeConfig);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                List<TextLinkConfig> textLinkConfigList = JDJSONArray.parseArray(config.getJSONArray("linkStyle").toString(), TextLinkConfig.class);
                if (textLinkConfigList != null && textLinkConfigList.size() > 0) {
                    for (TextLinkConfig textLinkConfig : textLinkConfigList) {
                        // Same rule as the tip types: entries need a positive type, and a later
                        // entry with the same type replaces the earlier one.
                        if (textLinkConfig != null && textLinkConfig.type > 0) {
                            textLinkConfig.resetClickable();
                            textLinkConfigs.put(textLinkConfig.type, textLinkConfig);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cached results in checkedMessages and the style maps are kept, so a later init can re-render
     * already checked messages without a request.
     */
    public void destroy() {
        pageHelper = null;
        checkRule = 0;
        if (getJudgeByKeyWordSubscription != null && !getJudgeByKeyWordSubscription.isUnsubscribed()) {
            getJudgeByKeyWordSubscription.unsubscribe();
        }
    }

    /**
     * 历史消息添加，每满20条发起一次检测
     *
     * @param messages      {@link BaseMessage}列表
     * @param businessParam {@link ChatTextLinkParam}
     * @param rule          大于1时才进行检测
     */
    public void onHistoryMessageAdded(List<BaseMessage> messages, ChatTextLinkParam businessParam, int rule) {
        // This rule is separate from checkRule: messages go out only when this rule is above 1 and
        // needCheck also passes under a non-zero checkRule.
        if (null == messages || messages.size() <= 0 || rule <= 1) return;
        int count = 0;
        List<MessageTextLinkBean> checkTextLinks = new ArrayList<>();
        for (BaseMessage messageBase : messages) {
            MessageTextLinkBean checkTextLink = needCheck(messageBase);
            if (null != checkTextLink) {
                // Setting state 1 makes checkMessage(TextMessage) return null for this bean, so a
                // message that is added again while its request is pending is not sent twice.
                checkTextLink.checkState = 1;
                count++;
                checkTextLinks.add(checkTextLink);
                // Requests go out in batches of 20; for example, 45 eligible messages produce
                // requests of 20, 20 and 5.
                if (count >= 20) {
                    checkMessage(checkTextLinks, businessParam);
                    checkTextLinks = new ArrayList<>();
                    count = 0;
                }
            }
        }
        if (checkTextLinks.size() > 0) {
            checkMessage(checkTextLinks, businessParam);
        }
    }

    /**
     * 新消息添加
     */
    public void onNewMessageAdded(BaseMessage baseMessage, ChatTextLinkParam businessParam) {
        MessageTextLinkBean checkTextLink = needCheck(baseMessage);
        if (null != checkTextLink) {
            checkTextLink.checkState = 1;
            List<MessageTextLinkBean> checkTextLinks = new ArrayList<>();
            checkTextLinks.add(checkTextLink);
            checkMessage(checkTextLinks, businessParam);
        }
    }


    /**
     * Serializes the batch as a msgList JSON string of messageId/content pairs; the HashMap built
     * below is what is passed to the HTTP call.
     */
    private void checkMessage(final List<MessageTextLinkBean> textLinks, ChatTextLinkParam businessParam) {
        JsonObject request = new JsonObject();
        JsonArray msgArray = new JsonArray();
        for (MessageTextLinkBean textLink : textLinks) {
            JsonObject msg = new JsonObject();
            msg.addProperty("messageId", textLink.msgId);
            msg.addProperty("content", textLink.content);
            msgArray.add(msg);
        }
        String msgList = msgArray.toString();
        request.addProperty("msgList", msgList);
        if (null != businessParam) {
            request.addProperty("diagType", businessParam.diagType);
            request.addProperty("businessType", businessParam.businessType);
            request.addProperty("diagId", businessParam.diagId);
            request.addProperty("sid", businessParam.sid);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("msgList", msgList);
        if (null != businessParam) {
            map.put("diagType", businessParam.diagType);
            map.put("businessType", businessParam.businessType);
            map.put("diagId", businessParam.diagId);
            map.put("sid", businessParam.sid);
            // tenantId is added only together with the business fields, so a call without
            // businessParam sends msgList alone.
            map.put("tenantId", "PET1000");
        }
        // The request runs on the io scheduler and results are handled on the main thread, since
        // setTextLink touches the UI through pageHelper.
        getJudgeByKeyWordSubscription = HttpSettingsUtils.httpSettingListCall("JDDAPP_PD_getMatchInfoByKeyWord", InspectionKeyWord.class, map, true, false)
                .flatMap((Func1) new ColorResponseHandler()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs when the subscription ends, including cancellation from destroy;
                        // beans still at 1 go back to 0 so a later add can send them again.
                        for (MessageTextLinkBean textLink : textLinks) {
                            if (textLink != null && textLink.checkState == 1) {
                                textLink.checkState = 0;
                            }
                        }
                    }
                }).subscribe(new Action1<ColorResponse<List<InspectionKeyWord>>>() {
                    @Override
                    public void call(ColorResponse<List<InspectionKeyWord>> response) {
                        // A missing response or missing data counts as a failure: the whole batch
                        // goes back to 0 and can be retried.
                        if (response == null || response.getData() == null) {
                            for (MessageTextLinkBean textLink : textLinks) {
                                textLink.checkState = 0;
                            }
                            return;
                        }
                        List<InspectionKeyWord> keyWords = response.getData();
                        // An empty result marks the whole batch as 3, a state that
                        // checkMessage(TextMessage) never returns, so these messages are not sent
                        // again.
                        if (keyWords.size() == 0) {
                            for (MessageTextLinkBean textLink : textLinks) {
                                textLink.checkState = 3;
                            }
                            return;
                        }
                        for (MessageTextLinkBean textLink : textLinks) {
                            boolean find = false;
                            // Results are matched to beans by messageId, ignoring case, and only
                            // the first matching entry is used.
                            for (InspectionKeyWord tempKey : keyWords) {
                                if (textLink != null && tempKey != null && !TextUtils.isEmpty(tempKey.messageId)
                                        && tempKey.messageId.equalsIgnoreCase(textLink.msgId)) {
                                    find = true;
                                    textLink.setMatchResult(tempKey.tipsType, tempKey.matchInfoDTOList);
                                    setTextLink(textLink);
                                    break;
                                }
                            }
                            // A bean that the response did not mention is recorded as checked with
                            // tip type 0 and no matches.
                            if (textLink != null && !find) {//已经尝试寻找，但是没有找到敏感词
                                textLink.setMatchResult(0, null);
                            }
                        }
                    }
                }, new ColorAction() {
                    @Override
                    public void customCall(int code, @Nullable String errorMessage) {
                        super.customCall(code, errorMessage);
                    }

                    @Override
                    public void afterCall(@NonNull Throwable e) {
                        super.afterCall(e);
                        // On a request error the batch goes back to 0 so the messages can be sent
                        // again.
                        for (MessageTextLinkBean textLink : textLinks) {
                            textLink.checkState = 0;
                        }
                    }
                });
    }

    /**
     * 设置特药
     *
     * @param textLink 文本消息的对象
     */
    private void setTextLink(MessageTextLinkBean textLink) {
        // Nothing is sent to the page unless there is content and at least one matched word.
        if (null != textLink && !TextUtils.isEmpty(textLink.content) && textLink.matchedWordList != null && textLink.matchedWordList.size() > 0) {
            SpannableStringBuilder totalBuilder = new SpannableStringBuilder(textLink.content);
            for (InspectionKeyWord.MatchInfo info : textLink.matchedWordList) {
                setSpan(totalBuilder, info, textLink.content, textLink.tipsType);
            }
            String tip = "";
            // The tip text comes from the config for the bean's tipsType; it is an empty string
            // when there is no config or no text.
            TipTypeConfig tipTypeConfig = tipTypeConfigs.get(textLink.tipsType);
            if (null != tipTypeConfig) {
                tip = TextUtils.isEmpty(tipTypeConfig.text) ? "" : tipTypeConfig.text;
            }
            if (pageHelper != null) {
                pageHelper.updateMessageTextLink(textLink.msgId, totalBuilder, tip);
            }
        }
    }

    /**
     * 设置Span
     */
    private void setSpan(final SpannableStringBuilder totalBuilder, final InspectionKeyWord.MatchInfo info, final String content, final int tipType) {
        if (null == totalBuilder || null == info || TextUtils.isEmpty(content)) return;
        // The style is chosen by the word's wordType; a word with no matching config or empty text
        // leaves the builder unchanged.
        final TextLinkConfig config = textLinkConfigs.get(info.wordType);
        final String word = info.word;
        if (null == config || TextUtils.isEmpty(word)) return;
        //直接使用word在文本中搜索所有出现的位置
        int wordLength = word.length();
        int startIndex = 0;
        int index;
        try {
            do {
                // Each search resumes at the end of the previous hit, so hits never overlap: "ab"
                // in "abab" marks [0,2) and [2,4), but "aa" in "aaa" marks only [0,2).
                index = totalBuilder.toString().indexOf(word, startIndex);
                if (index != -1) {
                    final int startIndexTemp = index;
                    // Color.parseColor throws on an invalid color string; the catch below then
                    // stops marking this word, and spans already set stay in place.
                    int color = Color.parseColor(config.color);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                    startIndex = index + wordLength;
                    totalBuilder.setSpan(colorSpan, startIndexTemp, startIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    if (config.canClick) {
                        UnderlineSpan underLineSpan = new UnderlineSpan();
                        totalBuilder.setSpan(underLineSpan, startIndexTemp, startIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            } while (index != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否需要判断的
     *
     * @param messageBase 消息
     * @return 无需判断返回null，需要判断返回对应的MessageTextLinkBean
     */
    private MessageTextLinkBean needCheck(BaseMessage messageBase) {
        if (null == messageBase) return null;
        if (checkRule == 0) {
            return null;//规则不进行判断
        }
        // The logged-in user's pin is used both to hide messages and to decide whether a
        // single-chat message involves the user.
        String pin = UserUtils.getWJLoginHelper().getPin();
        if (TextUtils.isEmpty(pin)) return null;//pin没有获取到，不进行判断
        if (JDHMessageItemHelper.isHideMessage(messageBase, pin)) return null;//隐藏消息需要隐藏
        // Messages whose msgParam.state is 2 are skipped.
        if (messageBase.msgParam.state == 2) return null;
        if (messageBase instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageBase;
            if (!TextUtils.isEmpty(textMessage.render)
                    && ("tips".equalsIgnoreCase(textMessage.render) || "sys".equalsIgnoreCase(textMessage.render))) {
                return null;//提示消息和系统消息不需要判断
            }
            // Group messages always pass; a single-chat message passes only when the user is the
            // sender, the user is the receiver, or there is no receiver. Both comparisons ignore
            // case.
            if (!TextUtils.isEmpty(messageBase.msgParam.gid)) {
                //有群gid的
            } else if (TextUtils.equals(pin.toLowerCase(), messageBase.msgParam.sender.toLowerCase())) {
                //单聊，发送者是自己
            } else if (TextUtils.isEmpty(messageBase.msgParam.receiver)
                    || TextUtils.equals(pin.toLowerCase(), messageBase.msgParam.receiver.toLowerCase())) {
                //单聊，接收者是自己或者没有接收者
            } else {
                //其他的不需要判断
                return null;
            }
            if (TextUtils.isEmpty(textMessage.content)) return null;
            //该消息需要判断，进行判断
            return checkMessage(textMessage);
        }
        return null;
    }

    /**
     * 消息检查
     * <p>
     * 文本消息类型的
     *
     * @param textMessage 文字消息
     */
    private MessageTextLinkBean checkMessage(TextMessage textMessage) {
        // A bean is created only when the message has a session id, a message id and a non-zero
        // timestamp.
        if (null == textMessage || null == textMessage.msgParam) return null;
        String sessionId = textMessage.msgParam.sessionId;
        String msgId = textMessage.msgParam.msgId;
        long timestamp = textMessage.msgParam.timestamp;
        //这些东西都不能少
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(msgId) || timestamp == 0) return null;
        if (null == checkedMessages) {
            checkedMessages = new HashMap<>();
        }
        SessionTextLinkBean sessionTextLink = checkedMessages.get(sessionId);
        if (null == sessionTextLink) {//该会话还未创建
            sessionTextLink = new SessionTextLinkBean(sessionId);
            checkedMessages.put(sessionId, sessionTextLink);
        }
        // Within a session the cache is looked up by timestamp, not by msgId.
        MessageTextLinkBean messageTextLink = sessionTextLink.getTextLink(timestamp);
        if (null != messageTextLink) {
            // A state-0 bean is returned so it can be sent; a state-2 bean is re-rendered from its
            // stored result without a request; beans at 1 or 3 give null.
            if (messageTextLink.checkState == 0) {
                return messageTextLink;//需要判断，但是消息还没有检验
            } else if (messageTextLink.checkState == 2) {
                setTextLink(messageTextLink);//需要判断，且已经检验了
                return null;
            }
        } else {
            // A new bean is cached before its request is sent, so the checkState changes made
            // later are visible to later lookups.
            messageTextLink = new MessageTextLinkBean(sessionId, msgId, timestamp, textMessage.content);
            sessionTextLink.putTextLink(messageTextLink);
            return messageTextLink;
        }
        return null;
    }

    /**
     * 获取一个session的文本内容
     */
    public ArrayList<String> getSessionText(String sessionId, int firstTime, int lastTime) {
        // Returns null when sessionId is empty or the session has never had a message checked; the
        // time-range filtering is done inside SessionTextLinkBean.
        if (TextUtils.isEmpty(sessionId)) return null;
        ArrayList<String> messages = null;
        if (checkedMessages != null) {
            SessionTextLinkBean sessionTextLink = checkedMessages.get(sessionId);
            if (null != sessionTextLink) {
                messages = sessionTextLink.getSessionWordList(firstTime, lastTime);
            }
        }
        return messages;
    }
}
