/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): user settings of the chat (voice output). */
package com.jd.jdh_chat.setting;

public class JDHSettingManager {
    public static final int AUDIO_MODE_SPEAKER = 1;
    public static final int AUDIO_MODE_EARPIECE = 2;
    private static final JDHSettingManager INSTANCE = new JDHSettingManager();
    private volatile int audioPlayMode = AUDIO_MODE_SPEAKER;

    public static JDHSettingManager getInstance() {
        return INSTANCE;
    }

    public int getAudioPlayMode() {
        return audioPlayMode;
    }

    public void setAudioPlayMode(int mode) {
        audioPlayMode = mode;
    }
}
