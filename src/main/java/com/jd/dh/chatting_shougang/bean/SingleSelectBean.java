/*
 * Label and value pair for single-choice pickers, with a factory for the prescribing options.
 */
package com.jd.dh.chatting_shougang.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义单项选择 item bean, 处方可用.
 */
public class SingleSelectBean {

    public String showName;
    public String selectValue;

    public SingleSelectBean() {
    }

    public SingleSelectBean(String showName, String selectValue) {
        this.showName = showName;
        this.selectValue = selectValue;
    }

    /**
     * 开方时可用到的选项
     *
     * @return list
     */
    public static List<SingleSelectBean> getOpenRxSelectBeans() {
        // Builds a new list on each call with three items in fixed order: values "1" and "2" for
        // the two prescribing kinds, then a cancel entry. The cancel entry's empty selectValue is
        // what sets it apart from the two prescribing choices.
        List<SingleSelectBean> selectBeans = new ArrayList<>(3);
        SingleSelectBean selectBean = new SingleSelectBean("成药开方", "1");
        selectBeans.add(selectBean);
        selectBean = new SingleSelectBean("中草药开方", "2");
        selectBeans.add(selectBean);
        selectBean = new SingleSelectBean("取消", "");
        selectBeans.add(selectBean);
        return selectBeans;
    }

}
