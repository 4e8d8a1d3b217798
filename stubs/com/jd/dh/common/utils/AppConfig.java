/* Stand-in for the host app's AppConfig: in-memory state shared between screens (contacts by uid, a photo being sent). */
package com.jd.dh.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactInfo;

public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();
    private final Map<String, TbContactInfo> contacts = new ConcurrentHashMap<>();

    public boolean mSendPhoto;
    public String mPhotoPath;
    public TbChatMessages mMessageContent;

    public static AppConfig getInst() {
        return INSTANCE;
    }

    public void putContactInfo(TbContactInfo info) {
        if (info != null && info.uid != null) {
            contacts.put(info.uid, info);
        }
    }

    public TbContactInfo getContactInfo(String uid) {
        return uid == null ? null : contacts.get(uid);
    }
}
