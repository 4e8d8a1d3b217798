/*
 * Holds a hospital recommendation's title, subtitle and jump link as public fields.
 */
package com.jd.dh.chatting_shougang.bean;

/**
 * description 医院推荐
 */
public class RecommendHospitalBean {
    public String title;
    public String subtitle;
    public String jumpUrl;
}
