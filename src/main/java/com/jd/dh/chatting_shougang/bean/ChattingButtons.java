/*
 * Plain holder for one chat button's tag, text, icon, event id, action, badge, style and rules.
 */
package com.jd.dh.chatting_shougang.bean;

public class ChattingButtons {

    public String tag;
    public String text;
    public IconEntry icon;
    public String eventId;
    public String action;//方案直接为desc 不需要则为空
    public BadgeEntry badge;
    public StyleEntry style;
    public RuleEntry rules;

}
