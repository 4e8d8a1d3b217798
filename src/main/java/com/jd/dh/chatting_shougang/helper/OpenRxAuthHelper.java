/*
 * Sends a prescription-authority code to exactly one listener callback. Null, 0 and unknown codes
 * deny access, 1 and 2 open prescription writing, and 3 asks the user to choose.
 */
package com.jd.dh.chatting_shougang.helper;

/**
 * 开处方权限控制
 */

public class OpenRxAuthHelper {

    /**
     * The listener must not be null, because every branch calls it.
     */
    public static void handleRxAuth(Integer rxAuth, RxAuthListener listener) {
        if (rxAuth == null || rxAuth == 0) {
            listener.noAuth();
            return;
        }
        if (rxAuth == 1 || rxAuth == 2) {
            listener.navWritePrescription(rxAuth);
        }else if (rxAuth == 3) {
            listener.showMultiAuthSelect();
        }else {
            listener.noAuth();
        }
    }

    public interface RxAuthListener{
        void noAuth();
        void navWritePrescription(int rxAuth);
        void showMultiAuthSelect();
    }

}
