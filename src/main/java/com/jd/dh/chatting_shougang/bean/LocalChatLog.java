/*
 * Builds a chat-log record from a stored chat message row. The patient fields stay at their
 * defaults until something assigns them.
 */
package com.jd.dh.chatting_shougang.bean;

import androidx.annotation.NonNull;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

public class LocalChatLog {
  public long patientId;
  public int patientGender;
  public String patientAge;
  public String patitentName;
  public long id;
  public String content;
  public String diagId;
  public String sid;
  public long mid;
  public String dateTime;

  /**
   * Copies only the message columns. chatMessages must not be null, because the first field read
   * would throw.
   */
  public LocalChatLog(@NonNull TbChatMessages chatMessages) {
    this.id = chatMessages.id;
    this.content = chatMessages.content;
    this.diagId = chatMessages.diag_id;
    this.sid = chatMessages.sid;
    this.mid = chatMessages.mid;
    this.dateTime = chatMessages.datetime;
  }
}
