/*
 * A rule string with its string parameters.
 */
package com.jd.dh.chatting_shougang.bean;

import java.util.List;

public class RuleEntry {

  public String rule;

  /**
   * 数字， 开方时间
   */
  public List<String> params;
}
