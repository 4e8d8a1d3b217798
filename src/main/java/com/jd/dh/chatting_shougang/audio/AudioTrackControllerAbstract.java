/*
 * Base for the spx and amr playback controllers. It owns one static single-thread executor and the
 * static playing flag and file paths shared by both subclasses. audioTrackPlay decides whether a
 * request stops the current playback or queues a new run of the subclass's doAudioTrackPlay.
 * Subclasses supply data setup, playback, stopping and resource release, and report progress
 * through OnAudioTrackControllerListener.
 */
package com.jd.dh.chatting_shougang.audio;

import android.text.TextUtils;

import com.jd.dh.chatting_shougang.view.VisualizerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AudioTrackControllerAbstract <br>
 * 功能描述: AudioTrack处理录音播放控制器抽象
 * * <p>
 */

public abstract class AudioTrackControllerAbstract {
    private static volatile AudioTrackControllerAbstract sInstance = null;
    /**
     * With a single thread, queued plays run strictly one after another, so a new file starts only
     * after the previous doAudioTrackPlay returns.
     */
    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * The flag is volatile because callers write it while the executor thread's playback loop
     * reads it.
     */
    protected static volatile boolean mIsAudioTrackPlaying = false;
    /**
     * This holds the path of the last queued play, so that a second request for the same file can
     * be recognised as a stop.
     */
    private static String mLastFilePath = null;
    protected static String mFilePath = null;

    public final String TAG = this.getClass().getSimpleName();

    protected OnAudioTrackControllerListener mOnAudioTrackControllerListener = null;

    /**
     * 初始化播放器数据
     */
    abstract void initData(String mFilePath,
                           VisualizerView visualizerView,
                           OnAudioTrackControllerListener mOnAudioTrackControllerListener);

    /**
     * 释放播放器资源
     */
    abstract void doReleaseAudioTrackController();

    /**
     * doAudioPlay
     */
    abstract void doAudioTrackPlay();

    /**
     * 停止播放
     */
    abstract void stopAudioPlay();

    /**
     * 释放资源
     */
    public void releaseAudioTrackController() {
        // The flag is cleared first so that a running spx decode loop ends before its resources
        // are released.
        mIsAudioTrackPlaying = false;
        doReleaseAudioTrackController();

        sInstance = null;
    }

    public void audioTrackPlay() {
        // Example: while a.spx plays, requesting a.spx again only stops it. Requesting b.spx
        // clears the flag, waits 100 ms for the running loop to notice, then queues b.spx.
        if (mIsAudioTrackPlaying) {
            mIsAudioTrackPlaying = false;
            if (!TextUtils.isEmpty(mLastFilePath) && !TextUtils.isEmpty(mFilePath)) {
                if (mFilePath.equals(mLastFilePath)) {
                    mIsAudioTrackPlaying = false;
                    stopAudioPlay();
                    return;
                }
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!mIsAudioTrackPlaying) {
            // The path is recorded before queueing so that the next call can compare against it.
            mLastFilePath = mFilePath;
            mExecutor.execute(new AudioTrackPlayRunnable());
        }
    }

    class AudioTrackPlayRunnable implements Runnable {
        @Override
        public void run() {
            doAudioTrackPlay();
        }
    }

    public interface OnAudioTrackControllerListener {
        void onStart();

        void onStop(String filePath);

        void onError(Exception e);
    }
}
