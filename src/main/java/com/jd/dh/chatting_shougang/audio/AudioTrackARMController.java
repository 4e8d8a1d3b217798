/*
 * Plays amr voice files through an Android MediaPlayer, as a lazily created singleton that the
 * base class drives on its executor thread. initData stores the path and listener, and
 * doAudioTrackPlay checks the file and wires the listeners before calling prepareAsync. The actual
 * start, completion and error reports then arrive later through MediaPlayer callbacks.
 * stopAudioPlay reports onStop itself and frees the player. The playing flag and file path are
 * static fields of the base class, so this class shares them with the spx controller.
 */
package com.jd.dh.chatting_shougang.audio;

import android.media.MediaPlayer;

import com.jd.dh.chatting_shougang.view.VisualizerView;
import com.jd.dh.common.tools.log.JdLogger;

import java.io.File;
import java.io.IOException;

/**
 * AudioTrackARMController <br>
 * 功能描述: MediaPlayer处理ARM或其它指定编码格式的音讯播放控制器
 * * <p>
 * 使用方法: <br>
 * AudioTrackARMController.getInst().initData() <br>
 * AudioTrackARMController.getInst().audioTrackPlay() <br>
 */

public class AudioTrackARMController extends AudioTrackControllerAbstract {
    private static volatile AudioTrackARMController sInstance = null;
    private MediaPlayer mPlayer;

    private AudioTrackARMController() {
    }

    /**
     * Double-checked locking on the volatile field ensures only one instance is created, even when
     * several threads call this at once.
     */
    public static AudioTrackARMController getInst() {
        if (sInstance == null) {
            synchronized (AudioTrackARMController.class) {
                if (sInstance == null) {
                    sInstance = new AudioTrackARMController();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化播放器数据
     */
    @Override
    public void initData(String mFilePath,
                         VisualizerView visualizerView,
                         OnAudioTrackControllerListener mOnAudioTrackControllerListener) {
        // mFilePath is static in the base class, so this assignment also changes the path that the
        // spx controller and audioTrackPlay compare against.
        AudioTrackARMController.mFilePath = mFilePath;
        this.mOnAudioTrackControllerListener = mOnAudioTrackControllerListener;
    }

    /**
     * 释放播放器资源
     */
    @Override
    public void doReleaseAudioTrackController() {
        // stop is called only while playing; release then frees the player, and nulling it makes
        // the next doAudioTrackPlay build a fresh one.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * doAudioPlay
     */
    @Override
    void doAudioTrackPlay() {
        // The flag is raised before the file check so that audioTrackPlay sees this run as active;
        // every failure path below lowers it again.
        mIsAudioTrackPlaying = true;
        File file = new File(mFilePath);
        if (!file.exists()) {
            mIsAudioTrackPlaying = false;
            JdLogger.d(TAG, "file not exists");
            if (mOnAudioTrackControllerListener != null) {
                mOnAudioTrackControllerListener.onError(new Exception("file not exists"));
            }
            return;
        }
        // A player left from an earlier call is reused; only one that is still playing is replaced
        // with a new one.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        try {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                mPlayer = new MediaPlayer();
                mPlayer.setLooping(false);
            }
            mPlayer.setDataSource(mFilePath);
            // Starting happens here, not in doAudioTrackPlay, because prepareAsync returns before
            // preparation ends; onStart therefore reaches the listener only once the file is
            // ready.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    JdLogger.d(TAG, "MediaPlayer >>> onPrepared");
                    /**MediaPlayer开始播放*/
                    mPlayer.start();
                    JdLogger.d(TAG, "MediaPlayer >>> start");
                    if (mOnAudioTrackControllerListener != null) {
                        mOnAudioTrackControllerListener.onStart();
                    }
                }
            });
            // Returning true marks the error as handled, so MediaPlayer skips the completion
            // callback; with no listener, false lets onCompletion run and report onStop.
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mIsAudioTrackPlaying = false;
                    JdLogger.d(TAG, "MediaPlayer >>> onError");
                    if (mOnAudioTrackControllerListener != null) {
                        mOnAudioTrackControllerListener.onError(new Exception("what=" + what + ", extra=" + extra));
                        return true;
                    }
                    return false;
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mIsAudioTrackPlaying = false;
                    JdLogger.d(TAG, "MediaPlayer >>> onStop");
                    if (mOnAudioTrackControllerListener != null) {
                        mOnAudioTrackControllerListener.onStop(mFilePath);
                    }
                }
            });
            // Asynchronous preparation lets the executor thread return at once instead of blocking
            // until the file is decoded.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            JdLogger.e(TAG, "prepare() failed");
            mIsAudioTrackPlaying = false;
            if (mOnAudioTrackControllerListener != null) {
                mOnAudioTrackControllerListener.onError(e);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            JdLogger.e(TAG, "prepare() failed");
            mIsAudioTrackPlaying = false;
            if (mOnAudioTrackControllerListener != null) {
                mOnAudioTrackControllerListener.onError(e);
            }
        }
    }

    /**
     * 停止播放
     */
    @Override
    public void stopAudioPlay() {
        // An explicit stop produces no completion callback, so onStop is reported here. When
        // AudioTrackPlay's listener releases the controller in response, it nulls mPlayer, and the
        // doReleaseAudioTrackController call below then does nothing.
        mIsAudioTrackPlaying = false;
        JdLogger.d(TAG, ">>> onStop");
        if (mOnAudioTrackControllerListener != null) {
            mOnAudioTrackControllerListener.onStop(mFilePath);
        }
        doReleaseAudioTrackController();
    }
}
