/* Stand-in for the host app's JDAlertDialog: an alert dialog with a title only when one is set. */
package com.jd.dh.common.dialog;

import android.content.Context;

public class JDAlertDialog {
    public static class Builder extends CustomDialog.Builder {
        public Builder(Context context) {
            super(context);
            title = null;
        }
    }
}
