/*
 * Plain request holder pairing a doctor pin, patient pin and patient id with a list of sids.
 */
package com.jd.dh.chatting_shougang.bean;

import java.util.List;

public class HistorySidsEntity {
    public String doctorPin;
    public String patientUserPin;
    public String patientId;
    public List<String> sids;
}
