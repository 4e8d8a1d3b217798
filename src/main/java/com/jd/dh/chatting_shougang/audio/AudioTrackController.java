/*
 * Plays Speex spx files by decoding them frame by frame and streaming the PCM into an AudioTrack,
 * with a VisualizerView linked for animation. initData creates the decoder and stores the view and
 * listener. doAudioTrackPlay runs on the base class's executor thread and performs the whole
 * playback there. It reads the header, builds the track, then loops read, decode and write until
 * the file ends or stopAudioPlay clears the shared flag. Whatever the outcome, it closes the file,
 * resets the view on its UI thread and reports onStop.
 */
package com.jd.dh.chatting_shougang.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.jd.dh.chatting_shougang.view.VisualizerView;
import com.jd.dh.common.tools.log.JdLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import jd.cdyjy.commonlib.Speex;

/**
 * AudioTrackController <br>
 * 功能描述: AudioTrack处理spx格式的音讯播放控制器
 * * <p>
 * 使用方法: <br>
 * AudioTrackController.getInst().initData() <br>
 * AudioTrackController.getInst().audioTrackPlay() <br>
 */

public class AudioTrackController extends AudioTrackControllerAbstract {
    private static volatile AudioTrackController sInstance = null;
    private AudioTrack mAudioTrack = null;
    private Speex mSpeex = null;
    private VisualizerView mVisualizerView;//自定义录音的动画效果

    private AudioTrackController() {
    }

    public static AudioTrackController getInst() {
        if (sInstance == null) {
            synchronized (AudioTrackController.class) {
                if (sInstance == null) {
                    sInstance = new AudioTrackController();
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
        AudioTrackController.mFilePath = mFilePath;
        // A new decoder is created and initialised on every initData call, because
        // doReleaseAudioTrackController closes the previous one.
        mSpeex = new Speex();
        mSpeex.init();

        this.mVisualizerView = visualizerView;
        this.mOnAudioTrackControllerListener = mOnAudioTrackControllerListener;
    }

    /**
     * 释放播放器资源
     */
    @Override
    public void doReleaseAudioTrackController() {
        // The track is stopped and released only if it was successfully initialised. A failure is
        // logged and tried once more, and a second failure is only logged.
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            try {
                mAudioTrack.stop();
                mAudioTrack.release();
            } catch (IllegalStateException e) {
                JdLogger.e(TAG, ">>> releaseAudioTrackController: " + e);
                try {
                    mAudioTrack.stop();
                    mAudioTrack.release();
                } catch (IllegalStateException e1) {
                    JdLogger.e(TAG, ">>> releaseAudioTrackController: " + e1);
                }
            }
        }
        if (mSpeex != null) {
            try {
                mSpeex.close();
            } catch (Exception e) {
                JdLogger.e(TAG, ">>> releaseAudioTrackController: " + e);
            }
        }
    }

    /**
     * doAudioPlay
     */
    @Override
    public void doAudioTrackPlay() {
        mIsAudioTrackPlaying = true;

        FileInputStream fis = null;
        Long tsLong_1 = System.currentTimeMillis();
        // onStart fires before the file check, so a missing file yields onStart followed by
        // onError.
        if (mOnAudioTrackControllerListener != null) {
            mOnAudioTrackControllerListener.onStart();
        }
        if (!new File(mFilePath).exists()) {
            mIsAudioTrackPlaying = false;
            JdLogger.d(TAG, "file not exists");
            // The view is reset through post because this method runs on the executor thread, not
            // the view's UI thread.
            mVisualizerView.post(new Runnable() {
                @Override
                public void run() {
                    mVisualizerView.release();
                    mVisualizerView.setEnabled(false);
                }
            });
            if (mOnAudioTrackControllerListener != null) {
                mOnAudioTrackControllerListener.onError(new Exception("file not exists"));
            }
            return;
        }
        Speex.SpeexHeader origHeader = null;
        try {
            fis = new FileInputStream(new File(mFilePath));
            //读取文件头
            byte[] origOggBuffer = new byte[Speex.SpeexHeader.getSize()];
            Arrays.fill(origOggBuffer, (byte) 0);
            fis.read(origOggBuffer, 0, origOggBuffer.length);
            origHeader = Speex.SpeexHeader.copySpeexHeader(origOggBuffer);
            // reserved1 in the header gives the encoded frame length; each loop pass reads exactly
            // that many bytes as one frame.
            int frameSize = origHeader.reserved1;
            // The minimum buffer is sized for the header's sample rate as mono 16-bit PCM. In
            // stream mode, write blocks until the track has room, which paces the loop to playback
            // speed.
            int minBufferSize = AudioTrack.getMinBufferSize(origHeader.rate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                    origHeader.rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize, AudioTrack.MODE_STREAM);

            //自定义音频播放动画效果
            mVisualizerView.link(mAudioTrack);

            mAudioTrack.play();

            byte[] buf = new byte[frameSize];
            // The flag is checked once per frame, so stopAudioPlay takes effect after the current
            // frame is written. A short final read is still decoded, with the rest of the frame
            // buffer left as zeros.
            while (mIsAudioTrackPlaying) {
                Arrays.fill(buf, (byte) 0);
                int iResult = fis.read(buf, 0, frameSize);
                if (iResult <= 0) {
                    mIsAudioTrackPlaying = false;
                    break;
                }

                // decode fills up to 1024 samples and returns the count, and only that many
                // samples are written to the track.
                short[] decData = new short[1024];
                int decSize = mSpeex.decode(buf, frameSize, decData);
                mAudioTrack.write(decData, 0, decSize);
            }
            JdLogger.d(TAG, ">>> run: while stopped");
        } catch (Exception e) {
            JdLogger.e(TAG, ">>> run: " + e);
            mVisualizerView.post(new Runnable() {
                @Override
                public void run() {
                    mVisualizerView.release();
                    mVisualizerView.setEnabled(false);
                }
            });
            if (mOnAudioTrackControllerListener != null) {
                mOnAudioTrackControllerListener.onError(e);
            }
        }
        // This block runs after both the normal and the error path, so every playback ends with
        // the file closed and onStop reported.
        try {
            if (fis != null) {
                fis.close();
            }
            mVisualizerView.post(new Runnable() {
                @Override
                public void run() {
                    mVisualizerView.release();
                    mVisualizerView.setEnabled(false);
                }
            });
            if (mOnAudioTrackControllerListener != null) {
                JdLogger.d(TAG, ">>> onStop");
                mOnAudioTrackControllerListener.onStop(mFilePath);
            }
        } catch (Exception e) {
            JdLogger.e(TAG, ">>> run: " + e);
            if (mOnAudioTrackControllerListener != null) {
                mOnAudioTrackControllerListener.onError(e);
            }
        }
        Long tsLong_2 = System.currentTimeMillis();
        if (origHeader != null) {
            long duration = (tsLong_2 - tsLong_1) / 1000;
            int modes = origHeader.reserved2;
        }
    }

    /**
     * 停止播放
     */
    @Override
    public void stopAudioPlay() {
        // Only the flag is cleared. The decode loop on the executor thread exits, and that run
        // closes the file and reports onStop itself.
        mIsAudioTrackPlaying = false;
    }
}
