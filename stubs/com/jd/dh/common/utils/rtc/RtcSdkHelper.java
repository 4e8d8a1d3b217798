/* Stand-in for the host app's RTC SDK helper. The call pages and the RTC SDK belong to the host and are not here, so no call is ever going on. */
package com.jd.dh.common.utils.rtc;

public class RtcSdkHelper {
    private static final RtcSdkHelper INSTANCE = new RtcSdkHelper();

    public static RtcSdkHelper getInstance() {
        return INSTANCE;
    }

    public boolean isCalling() {
        return false;
    }
}
