/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): name and avatar of a chat member. */
package com.jd.jdh_chat.contact.entry;

public class JDHMemberInfo {
    public String headerUrl;
    public String memberPin;
    public String memberName;
    public int headerResId;
}
