/* Stand-in for the host app's UserUtils: the login helper's pin (the signed-in doctor's), the app id, a preference key. */
package com.jd.dh.common.utils;

import com.jd.dh.common.user.UserHelper;
import com.jd.dh.common.user.bean.DocInfoEntity;

public class UserUtils {
    /** The host app's numeric id at the gateway; set by the host-app stand-in. */
    public static long APPID;
    public static final String KEY_SEND_INQUIRY_COUNT = "key_send_inquiry_count";

    private static final LoginHelper LOGIN_HELPER = new LoginHelper();

    public static LoginHelper getWJLoginHelper() {
        return LOGIN_HELPER;
    }

    public static class LoginHelper {
        public String getPin() {
            DocInfoEntity doctor = UserHelper.getDoctorInfo();
            return doctor == null ? null : doctor.pin;
        }
    }
}
