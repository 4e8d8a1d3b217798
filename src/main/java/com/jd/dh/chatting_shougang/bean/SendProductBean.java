/*
 * Product data to send: SKU details, diagnosis result, disease list, batch and business ids, and
 * account fields.
 */
package com.jd.dh.chatting_shougang.bean;

import java.util.List;

public class SendProductBean {

    public String skuPic;
    public long skuId;
    public double skuPrice;
    public String skuName;
    public String diagResult;
    public List<Disease> disease;
    public long batchId;
    public long businessId;
    public int accountType;
    public String accountName;
    public String accountPin;
    public String cpsUrl;//医生个人归因链接

    public SendProductBean() {
    }
}
