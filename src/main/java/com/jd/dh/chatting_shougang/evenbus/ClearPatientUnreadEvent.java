/*
 * Event object that carries a single sid as a public field.
 */
package com.jd.dh.chatting_shougang.evenbus;

public class ClearPatientUnreadEvent {
    public String sid;

    public ClearPatientUnreadEvent(String sid) {
        this.sid = sid;
    }
}
