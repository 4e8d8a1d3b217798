package com.jd.dh.chatting_shougang.audio;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/** Robolectric's AudioTrack, also hearing 16-bit writes: it counts the samples and their energy, played in real time. */
@Implements(AudioTrack.class)
public class Speaker extends ShadowAudioTrack {
    static volatile long samples;
    static volatile double energy;

    static void reset() {
        samples = 0;
        energy = 0;
    }

    /** Root mean square of what was played. */
    static double rms() {
        return samples == 0 ? 0 : Math.sqrt(energy / samples);
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean isBlocking) {
        double e = 0;
        for (int i = offset; i < offset + size; i++) {
            e += (double) data[i] * data[i];
        }
        synchronized (Speaker.class) {
            samples += size;
            energy += e;
        }
        Voice.sleep(size * 1000L / Voice.RATE);
        return size;
    }
}
