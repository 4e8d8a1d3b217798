/* Stand-in for the host app's IM core (jimcore): a contact row (shown name and avatar of a pin). */
package jd.cdyjy.jimcore.db.dbtable;

import java.io.Serializable;

public class TbContactInfo implements Serializable {
    public String uid;
    public String mShowName;
    public String avatar;
    public String mChatAvatar;
}
