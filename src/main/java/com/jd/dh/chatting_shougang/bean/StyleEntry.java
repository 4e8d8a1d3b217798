/*
 * Raw style values for a drawn label, with sizes as floats and colors as unparsed strings.
 */
package com.jd.dh.chatting_shougang.bean;

public class StyleEntry {

  public float fontSize;
  public float cornerRadius;
  public float height;
  public float borderWidth;
  public String bgColor;
  public String textColor;
  public String borderColor;

  @Override
  public String toString() {
    // Lists the fields in a different order than they are declared; a null color prints as "null".
    return "StyleEntry[" +
        "bgColor = " + bgColor +
        ", textColor = " + textColor +
        ", fontSize = " + fontSize +
        ", borderColor = " + borderColor +
        ", borderWidth = " + borderWidth +
        ", cornerRadius = " + cornerRadius +
        ", height = " + height +
        "]";
  }
}
