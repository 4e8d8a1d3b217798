/*
 * Implements a press-and-hold voice recording button: touch events start, cancel or stop recording
 * through the shared AudioRecordController and report to an OnAudioRecordListener. Controller
 * callbacks are wrapped into Messages, so the handler, not the controller, calls the listener.
 * Recording starts 500 ms after an accepted ACTION_DOWN. A repeating one-second POLL_OVERTIME
 * message then runs the counting runnable until the 60-second limit stops recording. A listener
 * must be set before the first touch, since every path calls it without a null check.
 */
package com.jd.dh.chatting_shougang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.jd.dh.chatting_shougang.audio.AudioRecordController;
import com.jd.dh.chatting_shougang.audio.AudioTrackController;
import com.jd.dh.chatting_shougang.audio.AudioTrackPlay;
import com.jd.dh.common.tools.log.JdLogger;
import com.jd.dh.common.utils.ToastUtils;

import java.io.File;

public class AudioRecordButton extends AppCompatImageView {


    private final String TAG = "TAG-AUDIO";
    /**
     * Touch Y relative to this view's top; a finger at or above it, 100 px above the view, means
     * cancel.
     */
    private final int Y_AXIS_MOVE_BOUNDARY = -100;
    /**
     * Set from finger position on MOVE and UP; read by the STOP message to choose between
     * OnSuccess and deleting the file.
     */
    private Boolean isCancelRecordAudio = false;
    /**
     * True after an UP within 1 s of the last start; later MOVE events are then ignored until the
     * next accepted DOWN.
     */
    private Boolean isRecordTimeTooShort = false;
    /**
     * Minimum seconds, as reported by the controller, for a recording to reach OnSuccess.
     */
    private final int MIN_AUDIO_MESSAGE_DURATION = 1;
    /**
     * Time in ms of the last accepted ACTION_DOWN; a DOWN or UP within 1000 ms of it counts as too
     * short.
     */
    private Long lastRecordAudioStartTime = 0L;
    /**
     * Y of the previous touch event, so the cancel tip changes only when the boundary is crossed.
     */
    private float Y_AXIS_MOVE_LAST_POSITION;

    //AudioRecordButton 按住说话的按钮
    public OnAudioRecordListener onAudioRecordButtonListener;

    private final int MSG_AUDIO_RECORD_START = 1;
    private final int MSG_AUDIO_RECORD_REFRESH_VOLUME = 17;
    private final int MSG_AUDIO_RECORD_STOP = 2;
    private final int MSG_AUDIO_RECORD_ERROR = 3;
    private final int MSG_AUDIO_RECORD_POLL_OVERTIME = 4;
    private final int MSG_AUDIO_RECORD_STOP_RECORD_DALY = 5;
    private final int MSG_AUDIO_RECORD_START_COUNT = 6;

    public static final int MAX_AUDIO_MESSAGE_DURATION = 60;
    /**
     * Seconds counted since START_COUNT; reset to 0 there and when the limit is reached.
     */
    private int audioRecordTimeCount = 0;

    /**
     * Runs once per POLL_OVERTIME tick. When fewer than 10 seconds remain it also reports the
     * seconds left, e.g. count 50 becomes 51 and gives OnCountDown(9). The tick after the count
     * reaches 60 resets it and stops recording.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (audioRecordTimeCount < MAX_AUDIO_MESSAGE_DURATION) {
                audioRecordTimeCount++;
                if (MAX_AUDIO_MESSAGE_DURATION - audioRecordTimeCount < 10) {
                    onAudioRecordButtonListener.OnCountDown(MAX_AUDIO_MESSAGE_DURATION - audioRecordTimeCount);
                }
                onAudioRecordButtonListener.OnRecordCountDown(audioRecordTimeCount);
            } else {
                audioRecordTimeCount = 0;
                stopRecordAudioMessage();
            }

        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Arrives 500 ms after an accepted DOWN, unless an UP or a too-quick press removed
                // it through STOP_RECORD_DALY first.
                case MSG_AUDIO_RECORD_START:
                    startRecordAudioMessage();
                    onAudioRecordButtonListener.OnStartCount();
                    break;
                case MSG_AUDIO_RECORD_REFRESH_VOLUME:
                    JdLogger.d(TAG, "handleMessage: MSG_AUDIO_RECORD_REFRESH_VOLUME: ");
                    int volume = msg.arg1;
                    onAudioRecordButtonListener.OnRefreshVolume(volume);
                    break;
                case MSG_AUDIO_RECORD_STOP:
                    handler.removeMessages(MSG_AUDIO_RECORD_POLL_OVERTIME);
                    handler.removeCallbacks(runnable);

                    String filePath = (String) msg.obj;
                    int audioDuration = msg.arg1;
                    // Delivered only when at least 1 second long and not cancelled. Otherwise the
                    // file is deleted, and OnCancel or OnFail fires only if the file existed.
                    if (MIN_AUDIO_MESSAGE_DURATION <= audioDuration && isCancelRecordAudio == false) {
                        onAudioRecordButtonListener.OnSuccess(filePath, audioDuration);
                    } else {
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                            if (isCancelRecordAudio) {
                                onAudioRecordButtonListener.OnCancel();
                                 ToastUtils.showShort(getContext(), "发送已取消");
                            } else if (MIN_AUDIO_MESSAGE_DURATION > audioDuration) {
                                String msgStr = "语音时间太短";
                                onAudioRecordButtonListener.OnFail(msgStr);
                                ToastUtils.showShort(getContext(), "语音时间太短");
                            }
                        }
                    }
                    break;
                case MSG_AUDIO_RECORD_ERROR:
                    handler.removeMessages(MSG_AUDIO_RECORD_POLL_OVERTIME);
                    handler.removeCallbacks(runnable);
                    Exception mExc = (Exception) msg.obj;
                    onAudioRecordButtonListener.OnFail(mExc.toString());
                    break;
                // Clears any pending tick, runs the counter now and schedules the next tick a
                // second later, forming a 1 s loop.
                case MSG_AUDIO_RECORD_POLL_OVERTIME:

                    handler.removeMessages(MSG_AUDIO_RECORD_POLL_OVERTIME);
                    handler.removeCallbacks(runnable);

                    handler.post(runnable);
                    handler.sendEmptyMessageDelayed(MSG_AUDIO_RECORD_POLL_OVERTIME, 1000);
                    break;
                // Sent by every UP and by a DOWN within 1 s of the last start. Drops a pending
                // START and the counter, then asks the controller to stop.
                case MSG_AUDIO_RECORD_STOP_RECORD_DALY:
                    handler.removeMessages(MSG_AUDIO_RECORD_STOP_RECORD_DALY);
                    handler.removeMessages(MSG_AUDIO_RECORD_START);
                    handler.removeMessages(MSG_AUDIO_RECORD_POLL_OVERTIME);
                    handler.removeCallbacks(runnable);
                    onAudioRecordButtonListener.OnFail("语音时间太短");
                    stopRecordAudioMessage();
                    break;
                case MSG_AUDIO_RECORD_START_COUNT:
                    //防止开启录音轮询
                    handler.removeMessages(MSG_AUDIO_RECORD_POLL_OVERTIME);
                    handler.removeCallbacks(runnable);
                    //开始计时
                    handler.sendEmptyMessageDelayed(MSG_AUDIO_RECORD_POLL_OVERTIME, 1000);
                    // Reset here, so the first tick a second later raises the count to 1.
                    audioRecordTimeCount = 0;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Turns controller callbacks into handler messages; a finish carries the path in obj and the
     * seconds in arg1.
     */
    private AudioRecordController.OnAudioRecordControllerListener audioRecordControllerListener = new AudioRecordController.OnAudioRecordControllerListener() {

        @Override
        public void OnStart() {
            handler.sendEmptyMessage(MSG_AUDIO_RECORD_START_COUNT);
        }

        @Override
        public void OnRefreshVolume(int volume) {
            Message msg = Message.obtain();
            msg.what = MSG_AUDIO_RECORD_REFRESH_VOLUME;
            msg.arg1 = volume;
            handler.sendMessage(msg);
        }

        @Override
        public void OnFinish(String audioPath, int second) {
            Message msg = Message.obtain();
            msg.what = MSG_AUDIO_RECORD_STOP;
            msg.arg1 = second;
            msg.obj = audioPath;
            handler.sendMessage(msg);
        }

        @Override
        public void OnError(Exception mExc) {
            Message msg = Message.obtain();
            msg.what = MSG_AUDIO_RECORD_ERROR;
            msg.obj = mExc;
            handler.sendMessage(msg);
        }

    };

    public AudioRecordButton(Context context) {
        super(context);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reported on every DOWN, including one rejected as too soon.
                onAudioRecordButtonListener.OnStart();
                AudioTrackPlay.stopAudioPlay();
                // A press within 1000 ms of the last accepted start is turned into a stop, and
                // lastRecordAudioStartTime keeps its old value.
                if (System.currentTimeMillis() - lastRecordAudioStartTime < 1000) {
                    handler.sendEmptyMessage(MSG_AUDIO_RECORD_STOP_RECORD_DALY);
                } else {
                    lastRecordAudioStartTime = System.currentTimeMillis();
                    isRecordTimeTooShort = false;
                    // Playback is stopped and the track controller released before recording is
                    // scheduled.
                    AudioTrackController.getInst().releaseAudioTrackController();
                    // The delay lets an UP that comes sooner remove this START message through
                    // STOP_RECORD_DALY.
                    handler.sendEmptyMessageDelayed(MSG_AUDIO_RECORD_START, 500);
                    Y_AXIS_MOVE_LAST_POSITION = event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRecordTimeTooShort) {
                    break;
                }
                // Acts only on a crossing: from below -100 to at or above it sets cancel and shows
                // the tip; moving back hides it. E.g. previous -50, now -120 shows the tip; a
                // following -130 changes nothing.
                if (event.getY() <= Y_AXIS_MOVE_BOUNDARY) {
                    if (Y_AXIS_MOVE_LAST_POSITION > Y_AXIS_MOVE_BOUNDARY) {
                        isCancelRecordAudio = true;
                        onAudioRecordButtonListener.OnShowCancelTip();
                    }
                } else {
                    if (Y_AXIS_MOVE_LAST_POSITION <= Y_AXIS_MOVE_BOUNDARY) {
                        isCancelRecordAudio = false;
                        onAudioRecordButtonListener.OnHideCancleTip();
                    }
                }
                Y_AXIS_MOVE_LAST_POSITION = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A release within 1 s of the last start clears the cancel flag, so the result
                // counts as too short, not cancelled. Otherwise the release position alone decides
                // cancel.
                if (System.currentTimeMillis() - lastRecordAudioStartTime < 1000) {
                    onAudioRecordButtonListener.OnFail("语音时间太短");
                    isCancelRecordAudio = false;
                    isRecordTimeTooShort = true;
                } else {
                    isRecordTimeTooShort = false;
                    if (event.getY() <= Y_AXIS_MOVE_BOUNDARY) {
                        isCancelRecordAudio = true;
                    } else {
                        isCancelRecordAudio = false;
                    }
                }
                // Removing first keeps at most one stop request queued.
                handler.removeMessages(MSG_AUDIO_RECORD_STOP_RECORD_DALY);
                handler.sendEmptyMessage(MSG_AUDIO_RECORD_STOP_RECORD_DALY);
                Y_AXIS_MOVE_LAST_POSITION = event.getY();
                break;

            default:
                break;
        }

        // Consumes every event so MOVE and UP keep arriving after DOWN.
        return true;
    }

    private void startRecordAudioMessage() {
        // The controller is shared, so its listener is set again on each start to send callbacks
        // to this button.
        AudioRecordController.getInst().setAudioRecordControllerThreadListener(audioRecordControllerListener);
        AudioRecordController.getInst().startRecordAudio();
    }

    private void stopRecordAudioMessage() {
        AudioRecordController.getInst().stopRecordAudio();
    }

    /**
     * Releases the shared controller's resources for the owner of this button.
     */
    public void releaseAudioResource() {
        AudioRecordController.getInst().releaseResource();
    }

    /**
     * OnStart, OnShowCancelTip, OnHideCancleTip and the too-short OnFail come straight from touch
     * handling; the rest come through the handler.
     */
    public interface OnAudioRecordListener {
        void OnStartCount();

        void OnShowCancelTip();

        void OnHideCancleTip();

        void OnStart();

        void OnRecordCountDown(int time);

        void OnCountDown(int countDown);

        void OnRefreshVolume(int progress);

        void OnSuccess(String filePath, int second);

        void OnFail(String reason);

        void OnCancel();
    }

    /**
     * Must run before the first touch; with no listener, the first DOWN throws on OnStart.
     */
    public void setOnAudioRecordButtonListener(
            OnAudioRecordListener onAudioRecordButtonListener) {
        this.onAudioRecordButtonListener = onAudioRecordButtonListener;
    }

}
