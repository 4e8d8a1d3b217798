/*
 * Keeps two in-memory tables in a lazily created singleton: a shield value per session id, and
 * chat member info keyed by lowercased pin. ChattingDataManager.getSessionStatus fills the shield
 * table, and setSessionStatat can also push a value to the server. Member lookups lowercase the
 * pin before the lookup, matching the keys that resetMembers stores. getInstance uses no locking,
 * and both tables are plain HashMaps.
 */
package com.jd.dh.chatting_shougang.manager;

import android.text.TextUtils;

import com.jd.dh.chatting_shougang.bean.ChatMemberInfo;
import com.jd.dh.common.AppParam;
import com.jd.dh.common.user.bean.DocInfoEntity;
import com.jd.dh.common.user.doc.DoctorInfoManager;
import com.jd.dh.common.utils.UserUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.tcp.ServiceManager;

/**
 * 会话成员信息
 */
public class ChattingMemberInfoHelper {
    private Map<String, ChatMemberInfo> members;

    private Map<String, Integer> shields;

    private static ChattingMemberInfoHelper helper;

    private ChattingMemberInfoHelper() {
        members = new HashMap<>();
        shields = new HashMap<>();
    }

    public static ChattingMemberInfoHelper getInstance() {
        if (helper == null) {
            helper = new ChattingMemberInfoHelper();
        }
        return helper;
    }

    /**
     * 获取会话状态
     *
     * @return
     */
    public int getSessionStatat(String sessionId) {
        // Sessions that were never set report 0.
        if (shields.containsKey(sessionId)) {
            return shields.get(sessionId);
        } else {
            return 0;
        }
    }

    /**
     * 重置设置会话状态
     *
     * @param sessionId
     * @param sessionStatat
     */
    public void setSessionStatat(String sessionId, int sessionStatat,boolean isResetTcpServer) {
        // The local value is updated before the optional server command, so it changes even if
        // that command fails.
        shields.put(sessionId, sessionStatat);
        if (isResetTcpServer) {
            ServiceManager.getInstance().sendSetSessionStatusCommend(sessionId, sessionStatat);
        }
    }

    /**
     * 重置会话成员信息
     *
     * @param infos
     */
    public void resetMembers(List<ChatMemberInfo> infos) {
        // The whole table is replaced. A null list leaves it empty, null entries and empty pins
        // are skipped, and when pins match case-insensitively the last entry wins.
        members.clear();
        if (infos != null) {
            for (ChatMemberInfo info : infos) {
                if (info == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(info.memberPin)) {
                    members.put(info.memberPin.toLowerCase(), info);
                }
            }
        }
    }

    public String getMemberHeaderUrlByPin(String pin) {
        // pin must be non-null because it is lowercased before any check. The fallback to the
        // logged-in doctor's image needs an exact, case-sensitive match with the login pin.
        if (members.containsKey(pin.toLowerCase())) {
            return members.get(pin.toLowerCase()).headerUrl;
        } else {//不在成员中时，若是当前登录医生则取医生头像
            if (!TextUtils.isEmpty(pin) && pin.equals(UserUtils.getWJLoginHelper().getPin())) {
                DocInfoEntity docInfoEntity = DoctorInfoManager.getInstance().getDoctorInfo(AppParam.application,pin);
                if (docInfoEntity != null) {
                    return docInfoEntity.img;
                }
            }
        }
        return null;
    }

    public String getMemberNameByPin(String pin) {
        // An unknown pin gives an empty string rather than null.
        if (members.containsKey(pin.toLowerCase()))
            return members.get(pin.toLowerCase()).memberName;
        else return "";
    }
    /**
     * 通过pin获取成员角色
     */
    public int getMemberTypeByPin(String pin){
        // An unknown pin gives -1.
        if (members.containsKey(pin.toLowerCase()))
            return members.get(pin.toLowerCase()).memberType;
        else return -1;
    }
}
