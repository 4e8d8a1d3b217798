/* Stand-in for the host app's CustomPromptDialog: the same prompt dialog as CustomDialog. */
package com.jd.dh.common.dialog;

import android.content.Context;

public class CustomPromptDialog {
    public static class Builder extends CustomDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
