/*
 * Process-wide front for recording voice clips: a lazily created singleton wraps one AudioRecorder
 * built with an AmrEncoder and relays its volume, start and finish events to a single registered
 * listener. Callers register with setAudioRecordControllerThreadListener, then call
 * startRecordAudio and stopRecordAudio, and the finished file path and length arrive through
 * OnFinish. releaseResource releases the recorder and clears the singleton, so the next getInst
 * builds a new controller and recorder.
 */
package com.jd.dh.chatting_shougang.audio;

import com.jd.dh.chatting_shougang.audio.AudioEncoder.AmrEncoder;
import com.jd.dh.common.tools.log.JdLogger;

/**
 * 说明：音频录制控制器
 *
 */

public class AudioRecordController {

    private static final String TAG = "AudioRecordController";

    /**
     * Only one listener is held; setting another replaces it, and while none is set the recorder's
     * events are dropped.
     */
    private OnAudioRecordControllerListener mOnAudioRecordListener = null;

    private AudioRecorder audioRecorder;

    private static volatile AudioRecordController sInstance = null;

    private AudioRecordController() {
        if (audioRecorder == null) {

            try {
                audioRecorder = new AudioRecorder(new AudioRecorder.CallBack() {
                    @Override
                    public void onRefreshVolume(int volume) {

                    }

                    @Override
                    public void volume(int volume) {
                        // Only volume() is forwarded for levels; onRefreshVolume, onError and
                        // recordProgress from the recorder are not passed on here.
                        if (mOnAudioRecordListener != null) {
                            mOnAudioRecordListener.OnRefreshVolume(volume);
                        }
                    }

                    @Override
                    public void onStart() {
                        if (mOnAudioRecordListener != null) {
                            mOnAudioRecordListener.OnStart();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void recordProgress(int progress) {
                    }

                    @Override
                    public void onFinish(String path, int length) {
                        if (mOnAudioRecordListener != null) {
                            mOnAudioRecordListener.OnFinish(path, length);
                        }
                    }
                }, new AmrEncoder());
            } catch (Exception e) {
                JdLogger.e(TAG, ">>> AudioRecordController: " , e);
            }
        }
    }

    /**
     * Double-checked locking on the volatile sInstance: the outer check skips the lock once an
     * instance exists, and the inner check keeps two threads that both got past the outer check
     * from each building one.
     */
    public static AudioRecordController getInst() {
        if (sInstance == null) {
            synchronized (AudioTrackController.class) {
                if (sInstance == null) {
                    sInstance = new AudioRecordController();
                }
            }
        }
        return sInstance;
    }

    public void startRecordAudio() {
        JdLogger.d(TAG, ">>> startRecordAudio() called");
        audioRecorder.startRecord();
    }

    public void stopRecordAudio() {
        JdLogger.d(TAG, ">>> stopRecordAudio() called");
        audioRecorder.stop();
    }

    public void releaseResource() {
        JdLogger.d(TAG, ">>> releaseResource() called");
        sInstance = null;
        audioRecorder.release();
    }

    public interface OnAudioRecordControllerListener {
        void OnRefreshVolume(int volume);
        void OnError(Exception e);
        void OnStart();
        void OnFinish(String fileName, int length);
    }

    public void setAudioRecordControllerThreadListener(OnAudioRecordControllerListener listener) {
        mOnAudioRecordListener = listener;
    }
}
