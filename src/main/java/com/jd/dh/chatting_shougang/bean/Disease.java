/*
 * Pairs a disease code (icd) with the disease name as two plain strings.
 */
package com.jd.dh.chatting_shougang.bean;

public class Disease {
    //疾病编码
    public String icd;
    //疾病名称
    public String name;
}
