/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): the members whose names and avatars the list shows. */
package com.jd.jdh_chat.contact;

import com.jd.jdh_chat.contact.entry.JDHMemberInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JDHMemberManager {
    private static final JDHMemberManager INSTANCE = new JDHMemberManager();
    private final Map<String, JDHMemberInfo> members = new HashMap<>();

    public static JDHMemberManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setMemberInfo(List<JDHMemberInfo> infos) {
        for (JDHMemberInfo info : infos) {
            if (info != null && info.memberPin != null) {
                members.put(info.memberPin.toLowerCase(Locale.ROOT), info);
            }
        }
    }

    public synchronized JDHMemberInfo getMemberInfo(String pin) {
        return pin == null ? null : members.get(pin.toLowerCase(Locale.ROOT));
    }
}
