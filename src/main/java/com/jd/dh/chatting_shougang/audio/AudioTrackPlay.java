/*
 * Lets one chat voice item be played and stopped, and turns playback callbacks into UI events for
 * a given ImageView. startPlay picks the singleton controller that matches the file extension and
 * hands it the path, view and a listener. That listener converts start, stop and error callbacks
 * into Handler messages. The Handler delivers them on its looper's thread to the
 * OnAudioTrackPlayListener set by the caller.
 */
package com.jd.dh.chatting_shougang.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.view.VisualizerView;
import com.jd.dh.common.utils.FileUtils;
import com.jd.dh.common.utils.ToastUtils;

/**
 * AudioTrackPlay <br>
 * 功能描述: AudioTrack处理所有格式的音讯播放控制器
 * <p>
 * <p>
 * 使用方法: <br>
 * new AudioTrackPlay(activity, imageView, filePath, visualizerView, mAudioPlayMode) <br>
 * AudioTrackPlay.startPlay() <br>
 * AudioTrackPlay.stopAudioPlay() <br>
 */

public class AudioTrackPlay {

    /**
     * 正常播放模式: 扬声器模式,
     */
    public static int SPEAKER_MODE = 0;
    /**
     * 正常播放模式: 耳机模式,
     */
    public static int HEADSET_MODE = 1;


    public static final int IS_RECORD_THREAD_STOP = 0;
    public static final int IS_RECORD_THREAD_START = 1;
    public static final int IS_RECORD_THREAD_ERROR = -1;

    private static final String TAG = AudioTrackPlay.class.getSimpleName();

    private String mFilePath;
    private ImageView mImageView;
    private VisualizerView mVisualizerView;
    private Context mContext;
    private int mAudioPlayMode = SPEAKER_MODE;

    private AudioTrackControllerAbstract mAudioTrackController = null;

    /**
     * 初始化播放器数据
     */
    public AudioTrackPlay(Context context,
                          View view,
                          String filePath,
                          VisualizerView visualizerView,
                          int audioPlayMode) {
        this.mContext = context;
        this.mFilePath = filePath;
        this.mVisualizerView = visualizerView;
        this.mImageView = (ImageView) view;
        this.mAudioPlayMode = audioPlayMode;


    }

    /**
     * 开始放音
     */
    public void startPlay() {
        // Only the first call builds a controller. onStop releases it but leaves the field set, so
        // later calls return early; only the error path clears the field and allows another play.
        if (mAudioTrackController == null) {
            mAudioTrackController = initAudioTrackControllerByExpandedName();
        } else {
            return;
        }
        if (mAudioTrackController == null) {
            return;
        }
        mAudioTrackController.initData(mFilePath, mVisualizerView, new AudioTrackControllerAbstract.OnAudioTrackControllerListener() {
            @Override
            public void onStart() {
                mPlayThreadMsgHandler.sendEmptyMessage(IS_RECORD_THREAD_START);
            }

            @Override
            public void onStop(String filePath) {
                // The controller's resources are freed before the UI is told playback stopped.
                if (mAudioTrackController != null) {
                    mAudioTrackController.releaseAudioTrackController();
                }

                Message msg = Message.obtain();
                msg.what = IS_RECORD_THREAD_STOP;
                msg.obj = filePath;
                if (mPlayThreadMsgHandler != null) {
                    mPlayThreadMsgHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Exception e) {
                Message msgError = Message.obtain();
                msgError.what = IS_RECORD_THREAD_ERROR;
                // Only the error text travels in the message; the handler below acts on what
                // alone.
                msgError.obj = e.toString();
                mPlayThreadMsgHandler.sendMessage(msgError);
            }
        });
        mAudioTrackController.audioTrackPlay();
    }

    /**
     * 停止放音
     */
    public static void stopAudioPlay() {
        // Both singletons are stopped because the caller does not know which one is active. The
        // amr controller reports onStop to its last listener whenever one is set, even when
        // nothing was playing.
        AudioTrackController.getInst().stopAudioPlay();
        AudioTrackARMController.getInst().stopAudioPlay();
    }

    private AudioTrackControllerAbstract initAudioTrackControllerByExpandedName() {
        // Example: an extension of "spx" selects the Speex controller, and "amr" selects the
        // MediaPlayer one. Any other extension shows a toast and returns the field unchanged,
        // which is still null on the first call, so startPlay stops.
        String expandedName = FileUtils.getExpandedName(mFilePath);
        switch (expandedName) {
            case "spx":
                mAudioTrackController = AudioTrackController.getInst();
                break;
            case "amr":
                mAudioTrackController = AudioTrackARMController.getInst();
                break;
            default:
                ToastUtils.show(mContext, R.string.chatting_voice_unsupported_voice_play_format);
                break;
        }

        return mAudioTrackController;
    }

    /**
     * 播放状态
     */
    private final AudioTrackControllerAbstract.OnAudioTrackControllerListener mPlayThreadListener = new AudioTrackControllerAbstract.OnAudioTrackControllerListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onStop(String filePath) {
        }

        @Override
        public void onError(Exception e) {
        }
    };

    /**
     * This Handler is bound to the looper of the thread that constructs this object, so UI
     * listener calls happen on that thread, not on the playback thread.
     */
    public Handler mPlayThreadMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IS_RECORD_THREAD_STOP:
                    // 停止播放
                    if (mAudioPlayUiListener != null) {
                        mAudioPlayUiListener.onStop(mImageView);
                    }
                    break;

                case IS_RECORD_THREAD_START:
                    // 开始播放
                    if (mAudioPlayUiListener != null) {
                        mAudioPlayUiListener.onStart(mImageView);
                    }
                    break;

                case IS_RECORD_THREAD_ERROR:
                    //播放错误
                    if (mAudioPlayUiListener != null) {
                        mAudioPlayUiListener.onError(mImageView);
                    }
                    // On error, the controller is released and the field cleared, so that a later
                    // startPlay can build one again.
                    if (mAudioTrackController != null) {
                        mAudioTrackController.releaseAudioTrackController();
                        mAudioTrackController = null;
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public OnAudioTrackPlayListener mAudioPlayUiListener;

    public void setOnAudioTrackPlayListener(OnAudioTrackPlayListener audioPlayUiListener) {
        mAudioPlayUiListener = audioPlayUiListener;
    }

    public interface OnAudioTrackPlayListener {

        void onStop(View view);

        void onStart(View view);

        void onError(View view);
    }
}
