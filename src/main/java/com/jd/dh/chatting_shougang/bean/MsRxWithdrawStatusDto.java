/*
 * Pairs an rxId with a withdrawStatus flag, which default to 0 and false.
 */
package com.jd.dh.chatting_shougang.bean;

public class MsRxWithdrawStatusDto {
  public long rxId;
  public boolean withdrawStatus;
}
