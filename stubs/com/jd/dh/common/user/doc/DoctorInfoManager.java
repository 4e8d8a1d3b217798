/* Stand-in for the host app's doctor-info cache: the signed-in doctor for their pin, else a record holding only the pin. */
package com.jd.dh.common.user.doc;

import android.content.Context;

import com.jd.dh.common.user.UserHelper;
import com.jd.dh.common.user.bean.DocInfoEntity;

public class DoctorInfoManager {
    private static final DoctorInfoManager INSTANCE = new DoctorInfoManager();

    public static DoctorInfoManager getInstance() {
        return INSTANCE;
    }

    public DocInfoEntity getDoctorInfo(Context context, String pin) {
        DocInfoEntity me = UserHelper.getDoctorInfo();
        if (me != null && me.pin != null && me.pin.equals(pin)) {
            return me;
        }
        DocInfoEntity other = new DocInfoEntity();
        other.pin = pin;
        return other;
    }
}
