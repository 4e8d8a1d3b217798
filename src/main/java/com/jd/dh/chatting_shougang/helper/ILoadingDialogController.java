/*
 * Shows a loading dialog with a message and later dismisses it.
 */
package com.jd.dh.chatting_shougang.helper;

import android.content.Context;

public interface ILoadingDialogController {
    void showLoadingDialog(Context context, String msg);

    void dismissLoadingDialog();
}
