/*
 * Key and value strings of one rule entry.
 */
package com.jd.dh.chatting_shougang.bean;

public class RuleContentInfoBean {
    /**
     * 醫生福利明细
     */
    public String key;
    /**
     * 具体内容
     */
    public String val;

    public RuleContentInfoBean() {}

    /**
     * The argument order is val then key, the opposite of the field order.
     */
    public RuleContentInfoBean(String val, String key) {
        this.val = val;
        this.key = key;
    }
}
