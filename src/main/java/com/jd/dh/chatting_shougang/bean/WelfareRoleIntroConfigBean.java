/*
 * Pairs the rule key and value entries with floor texts such as the title and button.
 */
package com.jd.dh.chatting_shougang.bean;

import java.util.List;

public class WelfareRoleIntroConfigBean {
    /**
     * 详细信息
     */
    public List<RuleContentInfoBean> ruleContentInfoList;
    /**
     * 按钮文案等配置
     */
    public WelfareRoleIntroFloorsBean floors;
}
