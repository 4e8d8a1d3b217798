/*
 * Holds FFT output as a byte array, stored by reference without copying.
 */
package com.jd.dh.chatting_shougang.voiceVisualizer;

public class FFTData {
    public byte[] bytes;

    public FFTData(final byte[] bytes) {
        this.bytes = bytes;
    }
}
