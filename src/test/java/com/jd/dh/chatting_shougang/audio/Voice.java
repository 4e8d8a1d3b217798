/*
 * Helpers the voice tests share for driving the chat page's audio. They feed the microphone, build
 * Speex and AMR files for the patient to upload, fake touches and permission answers, and move the
 * main looper. idleFor advances Robolectric's paused main-looper clock. sleep waits in real time,
 * which is how Speaker and the microphone source pace audio.
 */
package com.jd.dh.chatting_shougang.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import jd.cdyjy.commonlib.Speex;

/** The microphone, the user's finger and the patient's recordings for the voice tests. */
final class Voice {
    /**
     * Sample rate in Hz used by the tone, the Speex encoding and Speaker's pacing. For example,
     * 320 samples take 320 * 1000 / 8000 = 40 ms.
     */
    static final int RATE = 8000;

    private Voice() {
    }

    /** The microphone hears a 440 Hz tone, delivered at the pace a real one would. */
    static void toneMicrophone() {
        // The sample counter lives in the source and persists across reads, so consecutive buffers
        // continue one unbroken sine wave.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    // Sleeping for the buffer's duration makes the recorder's reads return no
                    // faster than real audio would.
                    Thread.sleep(sizeInShorts * 1000L / RATE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < sizeInShorts; i++) {
                    // An amplitude of 8000 stays well inside the short range of ±32767.
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / RATE));
                }
                return sizeInShorts;
            }
        });
    }

    /** A touch on the view at y (view coordinates). */
    static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at the view's horizontal center, with meta state 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The user scrolls the chat list to its newest message. */
    static void scrollToEnd(Activity page) {
        ListView list = find(page.getWindow().getDecorView(), ListView.class);
        // This requires the page to hold a ListView with an adapter. Running the looper for 50 ms
        // afterwards lets the new rows lay out.
        list.setSelection(list.getAdapter().getCount() - 1);
        idleFor(50);
    }

    /**
     * Depth-first, pre-order search that includes the root itself; it returns the first match or
     * null.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A Speex (.spx) file of the tone, as the host's recorder writes it: the 80-byte header, then the frames. */
    static byte[] speexTone(int seconds) {
        Speex speex = new Speex();
        speex.init();
        int frame = speex.getEncodeFrameSize();
        short[] pcm = new short[frame];
        byte[] encoded = new byte[frame];
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        long n = 0;
        // Integer division drops any samples left over after the last whole frame, and n keeps the
        // sine continuous across frames.
        for (int f = 0; f < seconds * RATE / frame; f++) {
            for (int i = 0; i < frame; i++) {
                pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n++ / RATE));
            }
            // encode returns how many bytes it wrote into encoded, and only those bytes are kept.
            frames.write(encoded, 0, speex.encode(pcm, frame, encoded));
        }
        byte[] header = new byte[Speex.SpeexHeader.getSize()];
        // The header records the rate, one channel and the total frame byte count, so it can only
        // be built after every frame is encoded.
        speex.creatSpeexHeader(RATE, 1, frames.size(), header);
        byte[] out = Arrays.copyOf(header, header.length + frames.size());
        System.arraycopy(frames.toByteArray(), 0, out, header.length, frames.size());
        return out;
    }

    /** An AMR-NB file's bytes: its magic line, then (here) silence frames of mode 7. */
    static byte[] amrFile(int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] magic = "#!AMR\n".getBytes();
        out.write(magic, 0, magic.length);
        // An AMR frame covers 20 ms, so there are 50 per second, each a 1-byte header plus 31
        // bytes. For 3 seconds that is 150 frames, giving 6 + 150 * 32 = 4806 bytes.
        for (int i = 0; i < seconds * 50; i++) {
            out.write(0x3C);
            out.write(new byte[31], 0, 31);
        }
        return out.toByteArray();
    }

    /** The system's answer to the activity's last permission request: every permission gets this result. */
    static void answerPermissions(Activity page, ShadowActivity.PermissionsRequest request, int result) {
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Calls Activity's hidden dispatch method by reflection with the platform's result extras.
        // This makes onRequestPermissionsResult run as it would after the system dialog.
        ReflectionHelpers.callInstanceMethod(Activity.class, page, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The file the stand-in file server stores at this URL (it serves plain HTTP only). */
    static byte[] download(String url) throws Exception {
        // The URL is rewritten from https to http before the download is opened.
        try (InputStream in = new URL(url.replaceFirst("^https://", "http://")).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read reports no more bytes, appending each chunk.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Returns null when the packet has no body member.
     */
    static JsonObject body(JsonObject packet) {
        return packet.getAsJsonObject("body");
    }

    /**
     * May return null if the proxy opens no page.
     */
    static Activity page() {
        return com.jd.dh.chatting_shougang.Pages.openFromPush("sid_20001", 20001, null);
    }
}
