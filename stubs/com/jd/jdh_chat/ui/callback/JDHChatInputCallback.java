/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): events of the input bar. */
package com.jd.jdh_chat.ui.callback;

import android.text.Editable;

import com.jd.dh.jdh_im.bean.AtUser;

import java.util.ArrayList;

public interface JDHChatInputCallback {
    void onInputMicClicked();

    void onMessageSend(boolean isSendPermission, ArrayList<AtUser> atUsers, Editable content);

    void onEditMaxClicked();

    void onAudioRecodeStart();

    /** The audio switch was tapped: ask for the permission, then call showAudioPanel(). */
    void requestAudioPermission();

    void onAtEntered();
}
