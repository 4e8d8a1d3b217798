/* Stand-in for the host app's UserHelper: the signed-in doctor, set by the host-app stand-in. */
package com.jd.dh.common.user;

import android.content.Context;

import com.jd.dh.common.user.bean.DocInfoEntity;

public class UserHelper {
    private static volatile DocInfoEntity doctor;

    public static void setDoctorInfo(DocInfoEntity info) {
        doctor = info;
    }

    public static DocInfoEntity getDoctorInfo() {
        return doctor;
    }

    public static DocInfoEntity getDoctorInfo(Context context) {
        return doctor;
    }
}
