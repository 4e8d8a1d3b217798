/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): settings of the input bar. */
package com.jd.jdh_chat.ui.config;

public class JDHInputConfig {
    public int inputEditBgRes;
    public int inputSwitchAudioResId;
    public int inputSwitchKeyboardResId;
    public int inputFunctionOpenResId;
    public int inputFunctionCloseResId;
    public boolean hasAudio = true;
}
