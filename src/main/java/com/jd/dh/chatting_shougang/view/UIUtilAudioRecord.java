/*
 * Drives the on-screen state of a hold-to-talk voice recorder and routes audio output by the
 * proximity sensor. Callbacks from the recording button are turned into Handler messages, and the
 * handler field redraws the button label, button background, indicator panel, timer and microphone
 * image for each recording stage on the main looper. A finished recording's path and length go on
 * to the SendVoiceMessageProxy. A separate sensor listener switches between earpiece and
 * speakerphone as the phone nears or leaves the ear. Callers must run initView before any
 * recording callback or handler message, and initSensorEvent before registerSensorEvent, since
 * both fill the fields that later code reads without null checks.
 */
package com.jd.dh.chatting_shougang.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.audio.AudioRecordController;
import com.jd.dh.chatting_shougang.audio.AudioTrackController;
import com.jd.dh.chatting_shougang.utils.toast.KbActivityToast;
import com.jd.dh.chatting_shougang.utils.toast.KbWinowToast;
import com.jd.dh.common.tools.log.JdLogger;
import com.jd.dh.common.utils.CommonUtil;
import com.jd.dh.common.utils.ToastUtils;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 语音相关界面管理
 */
public class UIUtilAudioRecord {
    /**
     * Log tag used by every log call in the handler and in refreshVolume.
     */
    private String TAG = UIUtilAudioRecord.class.getSimpleName();

    //接近感应器对象
    private SensorManager mSensorManager;
    /**
     * Proximity sensor from getDefaultSensor, filled by initSensorEvent; its maximum range is the
     * threshold that tells "far" from "near".
     */
    private Sensor mSensor;
    /**
     * Listener built in initSensorEvent and handed to register and unregister, so the same
     * instance must be used for both calls.
     */
    private SensorEventListener mSensorEventListener;
    //音频管理对象
    private AudioManager mAudioManager;
    //是否处在通话模式
    private boolean mInCallMode = false;
    /**
     * 按住说话按钮
     */
    private AudioRecordButton mButtonAudioRecord;
    /**
     * Layout around the record button whose background is swapped between the normal and the
     * enabled selector as recording starts, moves or stops.
     */
    private View mButtonAudioRecordView;
    /**
     * 语音录制时的指示面板
     */
    private View mAudioRecordIndicatorView;
    //中间麦克风指示图片
    private ImageView mAudioRecordIndicatorMicroPhoneView;
    //取消指示界面
    private TextView mAudioRecordIndicatorTipTextView;
    /**
     * Label on the record button, rewritten by each recording stage to show the next action the
     * user can take.
     */
    private TextView mAudioRecordButtonTextView;
    //录音时间提示Textview
    private TextView mAudioRecordIndicatorTimeTipTextView;
    //音量过小提示view
    private View mAudioPlayValueTooDownView;
    //音频录制过程中界面状态记录
    private int lastAudioRecordIndicatorState = -1;
    //录音中，麦克风音量动画
    private AnimationDrawable animationDrawable;
    //耳机模式View
    private View mIconEarplugFlag;
    //语音消息发送接口
    private SendVoiceMessageProxy mPFSendVoiceMessage;
    //activity对象
    private Activity mActivity;

    /**
     * Must run on the main thread. The handler field is created during construction with the
     * no-argument Handler constructor, so it binds to the constructing thread's looper, and the
     * thread check makes sure that looper is the main one.
     */
    public UIUtilAudioRecord(Activity activity, SendVoiceMessageProxy pfSendVoiceMessage) {
        // Throws before any field is kept, so an object built on another thread never comes back
        // to the caller.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalThreadStateException("UIUtilAudioRecord # the should only be created by the main thread.");
        }
        if (activity == null) {
            throw new NullPointerException("UIUtilAudioRecord # null object ref in constructor for activity");
        }
        // Required because OnSuccess calls the proxy with no null check.
        if (pfSendVoiceMessage == null) {
            throw new NullPointerException("UIUtilAudioRecord # null object ref in constructor for pfSendVoiceMessage");
        }
        mActivity = activity;
        mPFSendVoiceMessage = pfSendVoiceMessage;
    }

    /**
     * 语音消息发送接口
     */
    public interface SendVoiceMessageProxy {
        /**
         * Receives the file path and length of a recording that finished successfully; it is
         * called from the button's OnSuccess callback.
         */
        public void sendVoiceMessage(String audioPath, int audioLen);
    }

    /**
     * 开始录音
     */
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_START_MSG = 2;
    /**
     * 取消录音
     */
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_CANCEL_MSG = 3;
    /**
     * 结束录音
     */
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_FINISH_MSG = 4;
    /**
     * 录音失败
     */
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_ERROR_MSG = 5;
    /**
     * 提示用户松开手指，取消录音
     */
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_SHOW_CANCEL_TIP_MSG = 6;
    /**
     * 提示用户继续按住，则发送语音
     */
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_HIDE_CANCEL_TIP_MSG = 7;
    /**
     * 距离录音结束还有多少秒
     */
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_TEN_SECOND_COUNTDOWN = 8;
    /**
     * 录音计时
     */
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_TIME_COUNTDOWN = 9;

    /**
     * 播放语音时，音量太小提示
     */
    public static final int MSG_UPDATE_UI_AUDIO_PLAY_AUDIO_VALUE_TOO_DOWN = 10;

    /**
     * 录音时，音量刷新
     */
    public static final int MSG_VOICE_REFRESH_VOLUME = 107;

    /**
     *开始录音的时候
     */
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_TIME_START_COUNTDOWN = 15;

    /**
     * Posted to itself with a three second delay by the too-quiet case, so the notice hides on its
     * own.
     */
    public static final int MSG_VOICE_DISMISS = 16;

    //切换耳机模式
    public void setEarplugMode(boolean isOn) {
        // Needs initView to have run first; before that mIconEarplugFlag is null.
        if (isOn) {
            mIconEarplugFlag.setVisibility(View.VISIBLE);
        } else {
            mIconEarplugFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the too-quiet notice at once. A dismiss message that is already queued still arrives
     * later and finds the view already gone.
     */
    public void shutPlayVolumeView() {
        //关闭音量过小提示
        if (mAudioPlayValueTooDownView != null
                && mAudioPlayValueTooDownView.isShown()) {
            mAudioPlayValueTooDownView.setVisibility(View.GONE);
        }
    }

    /**
     * Short toast on the activity, used only for the missing-permission notice.
     */
    private void showMsg(String msg) {
        ToastUtils.showShort(mActivity,msg);
    }

    /**
     * 初始化View
     * @param mRegion 包含录音相关控件的根View
     */
    public void initView(View mRegion) {
        // Every view lookup below must succeed on mRegion. The handler dereferences these fields
        // without checks, except for the too-quiet notice view.
        mIconEarplugFlag = mRegion.findViewById(R.id.icon_earplug_gray);
        // The earpiece icon starts hidden until setEarplugMode(true) shows it.
        mIconEarplugFlag.setVisibility(View.GONE);
        mButtonAudioRecordView = mRegion.findViewById(R.id.audioRecordLayout);
        mButtonAudioRecord = (AudioRecordButton) mRegion.findViewById(R.id.audioRecordButton);
        // Each button callback only posts a message, so all view changes happen on the handler's
        // looper no matter which thread raises the callback.
        mButtonAudioRecord.setOnAudioRecordButtonListener(new AudioRecordButton.OnAudioRecordListener() {

            @Override
            public void OnSuccess(String audioPath, int mAudioLen) {
                // The UI reset is queued while the proxy below runs at once on the calling thread,
                // so the message is sent before the reset is drawn.
                handler.sendEmptyMessage(MSG_UPDATE_UI_AUDIO_RECORD_FINISH_MSG);
                mPFSendVoiceMessage.sendVoiceMessage(audioPath, mAudioLen);
            }

            @Override
            public void OnFail(String errMsg) {
                // The error message carries no text; errMsg is not shown to the user.
                handler.sendEmptyMessage(MSG_UPDATE_UI_AUDIO_RECORD_ERROR_MSG);
            }

            @Override
            public void OnShowCancelTip() {
                // Raised when the finger moves into the cancel area; the handler shows the red
                // "release to cancel" tip and stops the microphone animation.
                handler.sendEmptyMessage(MSG_UPDATE_UI_AUDIO_RECORD_SHOW_CANCEL_TIP_MSG);
            }

            @Override
            public void OnCancel() {
                // Resets the button and hides the panel the same way a finished recording does,
                // but nothing is sent.
                handler.sendEmptyMessage(MSG_UPDATE_UI_AUDIO_RECORD_CANCEL_MSG);
            }

            @Override
            public void OnStart() {
                // Without the RECORD_AUDIO permission only a toast appears and the start message
                // is never posted, so the button keeps its idle label.
                if (CommonUtil.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                    handler.sendEmptyMessage(MSG_UPDATE_UI_AUDIO_RECORD_START_MSG);
                } else {
                    showMsg("您未开启本机语音操作权限，请开启权限后再操作");
                }
            }

            @Override
            public void OnHideCancleTip() {
                // Raised when the finger moves back out of the cancel area; the handler restores
                // the normal tip and restarts the animation.
                handler.sendEmptyMessage(MSG_UPDATE_UI_AUDIO_RECORD_HIDE_CANCEL_TIP_MSG);
            }

            @Override
            public void OnCountDown(int after) {
                // The seconds remaining go in arg1; the handler puts them straight into the tip
                // text.
                Message msg = new Message();
                msg.what = MSG_UPDATE_UI_AUDIO_RECORD_TEN_SECOND_COUNTDOWN;
                msg.arg1 = after;
                handler.sendMessage(msg);
            }

            @Override
            public void OnRecordCountDown(int count) {
                // Elapsed seconds go in arg1; the handler formats them as 00:SS.
                Message msg = new Message();
                msg.what = MSG_UPDATE_UI_AUDIO_RECORD_TIME_COUNTDOWN;
                msg.arg1 = count;
                handler.sendMessage(msg);
            }

            @Override
            public void OnRefreshVolume(int level) {
                // The raw volume level goes in arg1; refreshVolume maps it to one of seven images.
                Message msg = new Message();
                msg.what = MSG_VOICE_REFRESH_VOLUME;
                msg.arg1 = level;
                handler.sendMessage(msg);
            }

            @Override
            public void OnStartCount() {
                // Marks the start of timing; the handler shows 00:00 and starts the microphone
                // animation.
                handler.sendEmptyMessage(MSG_UPDATE_UI_AUDIO_RECORD_TIME_START_COUNTDOWN);

            }

        });
        mAudioRecordIndicatorView = mRegion.findViewById(R.id.chatting_activity_audio_record_rl);
        mAudioRecordIndicatorMicroPhoneView = (ImageView) mRegion.findViewById(R.id.chatting_activity_audio_record_middle_iv);
        mAudioRecordIndicatorTipTextView = (TextView) mRegion.findViewById(R.id.chatting_activity_audio_record_tip_tv);
        mAudioRecordButtonTextView = (TextView) mRegion.findViewById(R.id.audioRecordTips);
        mAudioRecordIndicatorTimeTipTextView = (TextView) mRegion.findViewById(R.id.chatting_activity_audio_record_time_tv);
        // Only this view is checked for null in the handler, so a layout without the too-quiet
        // notice still works.
        mAudioPlayValueTooDownView = mRegion.findViewById(R.id.mutedNoticeLayout);
    }

    /**
     * 初始化语音对象
     *
     * @param isPlaying 语音面板是否播放
     */
    public void initSensorEvent(final boolean isPlaying) {
        /**
         * 接近感应器监听类
         */
        mSensorEventListener = new SensorEventListener() {
            // Runs on the sensor thread set up by registerListener. A reading at or above the
            // sensor's maximum range counts as "far"; anything below counts as "near".
            @Override
            public void onSensorChanged(SensorEvent event) {
                //根据距离感应器是否发生了变化，触发更多不同操作
                //和最大量程比较，判断是否处于通话模式
                if (event.values[0] >= mSensor.getMaximumRange()) {
                    // Far branch: with no config loaded nothing changes, so audio stays in
                    // whatever mode it was last set to.
                    if (MyInfo.mConfig != null) {
                        // A listenMode of 1 keeps the earpiece on even when the phone is away from
                        // the ear.
                        if (1 == MyInfo.mConfig.listenMode) {
                            mAudioManager.setSpeakerphoneOn(false);
                            mAudioManager.setMode(AudioManager.MODE_IN_CALL);

                        } else if (mInCallMode) {
                            // Cleared before the playing check, so the switch-back runs once per
                            // near-to-far change and later far readings do nothing.
                            mInCallMode = false;
                            //正在播放语音时，切换到扬声器模式并提示
                            if (isPlaying) {
                                // Only while a voice is playing is the route moved back to the
                                // speaker, along with a toast that says so.
                                mAudioManager.setSpeakerphoneOn(true);
                                mAudioManager.setMode(AudioManager.MODE_NORMAL);

                                KbActivityToast kbActivityToast = new KbActivityToast(mActivity, KbWinowToast.Type.BUTTON);
                                kbActivityToast.setAnimations(KbWinowToast.Animations.FADE);
                                // The toast stays for 2750 ms, can be swiped away, and uses the
                                // speaker icon with the switch-to-speaker text.
                                kbActivityToast.setDuration(2750);
                                kbActivityToast.setBackground(KbWinowToast.Background.GRAY);
                                kbActivityToast.setTextSize(18);
                                kbActivityToast.setSwipeToDismiss(true);
                                kbActivityToast.setText(mActivity.getString(R.string.chatting_voice_switch_speak_mode));
                                kbActivityToast.setIcon(R.drawable.chatting_tips_speaker);
                                kbActivityToast.show();
                            }
                        }
                    }
                } else {
                    //靠近时切换为听筒模式
                    mAudioManager.setSpeakerphoneOn(false);
                    // Near branch: any reading below the maximum range forces the earpiece and
                    // call mode, whatever the configured listen mode.
                    mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                    // Records that the earpiece route was set by proximity, which the far branch
                    // needs before it switches back.
                    mInCallMode = true;
                }
            }

            // Accuracy changes are ignored; only distance readings matter.
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        //得到默认的音频管理对象，单例
        mAudioManager = (AudioManager) mActivity.getSystemService(
                Context.AUDIO_SERVICE);
        //得到接近感应器对象，单例
        mSensorManager = (SensorManager) mActivity.getSystemService(
                Context.SENSOR_SERVICE);
        //得到接近感应器
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * 方法描述 注册感应
     */
    public void registerSensorEvent() {
        // Before initSensorEvent the manager is null and nothing is registered.
        if (mSensorManager != null) {
            // Any exception thrown while registering is caught and dropped, so the call never
            // fails the caller.
            try {
                //注册接近感应器监听
                mSensorManager.registerListener(mSensorEventListener, mSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 方法描述 注销感应
     */
    public void unregisterSensorEvent() {
        // Must receive the same listener instance that was registered; before initSensorEvent
        // nothing happens.
        if (mSensorManager != null) {
            try {
                mSensorManager.unregisterListener(mSensorEventListener);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Releases the shared recording and playback controllers. The sensor listener is removed
     * separately through unregisterSensorEvent.
     */
    public void myDestroy() {
        //释放录音资源
        AudioRecordController.getInst().releaseResource();
        //释放音频轨迹
        AudioTrackController.getInst().releaseAudioTrackController();
    }

    /**
     * The lint warning is silenced because this is an anonymous inner Handler that holds the outer
     * instance and so the activity.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message code is logged before the switch.
            JdLogger.d(TAG, "msg.what = " + msg.what);
            switch (msg.what) {
                // Queued by the too-quiet case three seconds after the notice appears.
                case MSG_VOICE_DISMISS:
                    //隐藏音量过小提示
                    if (mAudioPlayValueTooDownView != null) {
                        mAudioPlayValueTooDownView.setVisibility(View.GONE);
                    }
                    break;
                // Recording began with permission: the label changes to "release to finish", and
                // the indicator panel stays as it was until timing starts.
                case MSG_UPDATE_UI_AUDIO_RECORD_START_MSG:
                    mButtonAudioRecordView.setBackground(mActivity.getResources().getDrawable(R.drawable.chatting_bottom_bar_audio_btn_seletor));
                    mAudioRecordButtonTextView.setText(mActivity.getText(R.string.chatting_voice_release_finish));
                    mAudioRecordButtonTextView.setTextColor(mActivity.getResources().getColor(R.color.chatting_stress_text));
                    break;
                // Cancel, finish and error all bring back the idle "press to speak" button and
                // hide the panel, so whatever was on it disappears.
                case MSG_UPDATE_UI_AUDIO_RECORD_CANCEL_MSG:
                    mAudioRecordIndicatorView.setVisibility(View.GONE);
                    mButtonAudioRecordView.setBackground(mActivity.getResources().getDrawable(R.drawable.chatting_bottom_bar_audio_btn_seletor));
                    mAudioRecordButtonTextView.setTextColor(mActivity.getResources().getColor(R.color.chatting_stress_text));
                    mAudioRecordButtonTextView.setText(mActivity.getText(R.string.chatting_voice_press_speak));
                    break;
                case MSG_UPDATE_UI_AUDIO_RECORD_FINISH_MSG:
                    mAudioRecordIndicatorView.setVisibility(View.GONE);
                    mButtonAudioRecordView.setBackground(mActivity.getResources().getDrawable(R.drawable.chatting_bottom_bar_audio_btn_seletor));
                    mAudioRecordButtonTextView.setTextColor(mActivity.getResources().getColor(R.color.chatting_stress_text));
                    mAudioRecordButtonTextView.setText(mActivity.getText(R.string.chatting_voice_press_speak));
                    break;
                case MSG_UPDATE_UI_AUDIO_RECORD_ERROR_MSG:
                    LogUtils.i(TAG, "MSG_UPDATE_UI_AUDIO_RECORD_ERROR_MSG");
                    mButtonAudioRecordView.setBackground(mActivity.getResources().getDrawable(R.drawable.chatting_bottom_bar_audio_btn_seletor));
                    mAudioRecordButtonTextView.setTextColor(mActivity.getResources().getColor(R.color.chatting_stress_text));
                    mAudioRecordButtonTextView.setText(mActivity.getText(R.string.chatting_voice_press_speak));
                    mAudioRecordIndicatorView.setVisibility(View.GONE);
                    break;
                // Records the cancel state so that later volume messages do not overwrite the
                // "off" microphone image.
                case MSG_UPDATE_UI_AUDIO_RECORD_SHOW_CANCEL_TIP_MSG:
                    mAudioRecordIndicatorView.setVisibility(View.VISIBLE);
                    mAudioRecordIndicatorTipTextView.setText(R.string.chatting_voice_release_cancel_sent);
                    mAudioRecordIndicatorTipTextView.setBackgroundColor(mActivity.getResources().getColor(R.color.chatting_translate_red_60));
                    mButtonAudioRecordView.setBackground(mActivity.getResources().getDrawable(R.drawable.chatting_bottom_bar_audio_btn_seletor));
                    mAudioRecordButtonTextView.setTextColor(mActivity.getResources().getColor(R.color.chatting_stress_text));
                    mAudioRecordButtonTextView.setText(mActivity.getText(R.string.chatting_voice_release_cancel));
                    //取消录音动画
                    cancelRecordingAudioAnimation(mAudioRecordIndicatorMicroPhoneView, R.drawable.chatting_audio_record_off_ic);
                    // The stored value is read only by the volume case below.
                    lastAudioRecordIndicatorState = msg.what;
                    break;
                case MSG_UPDATE_UI_AUDIO_RECORD_HIDE_CANCEL_TIP_MSG:
                    mAudioRecordIndicatorView.setVisibility(View.VISIBLE);
                    mAudioRecordIndicatorTipTextView.setText(R.string.chatting_voice_move_up_cancel_record);
                    mAudioRecordIndicatorTipTextView.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                    mButtonAudioRecordView.setBackground(mActivity.getResources().getDrawable(R.drawable.chatting_bottom_bar_audio_btn_seletor_enable));
                    mAudioRecordButtonTextView.setTextColor(mActivity.getResources().getColor(R.color.chatting_stress_text));
                    mAudioRecordButtonTextView.setText(mActivity.getText(R.string.chatting_voice_release_finish));
                    //播放对应的录音动画
                    playRecordingAudioAnimation(mAudioRecordIndicatorMicroPhoneView, R.drawable.chatting_animation_audio_record_start);
                    // Leaving the cancel area clears the block, so volume images resume.
                    lastAudioRecordIndicatorState = msg.what;
                    break;
                case MSG_UPDATE_UI_AUDIO_RECORD_TEN_SECOND_COUNTDOWN:
                    mAudioRecordIndicatorView.setVisibility(View.VISIBLE);
                    // The tip is overwritten with the remaining seconds, replacing the "move up to
                    // cancel" text until the finger moves again.
                    if (msg != null) {
                        int restTimes = msg.arg1;//10秒倒计时
                        mAudioRecordIndicatorTipTextView.setText("距离录音结束还有" + restTimes + "秒");
                        mAudioRecordIndicatorTipTextView.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                    }
                    break;

                case MSG_VOICE_REFRESH_VOLUME:
                    //刷新录音音量
                    if (lastAudioRecordIndicatorState != MSG_UPDATE_UI_AUDIO_RECORD_SHOW_CANCEL_TIP_MSG) {
                        refreshVolume(mAudioRecordIndicatorMicroPhoneView, msg.arg1);
                    }
                    break;

                // Only the seconds field is formatted; the minutes stay fixed at "00". For
                // example, arg1 = 7 gives "00:07" and arg1 = 42 gives "00:42".
                case MSG_UPDATE_UI_AUDIO_RECORD_TIME_COUNTDOWN:
                    mAudioRecordIndicatorView.setVisibility(View.VISIBLE);
                    if (msg != null) {
                        int restTime = msg.arg1;//录音的时间
                        String time = "";
                        // Values under 10 get a leading zero so the seconds field is two digits
                        // wide.
                        if (restTime < 10) {
                            time = "0" + restTime;
                        } else {
                            time = "" + restTime;
                        }
                        mAudioRecordIndicatorTimeTipTextView.setText("00:" + time);
                    }
                    break;
                case MSG_UPDATE_UI_AUDIO_PLAY_AUDIO_VALUE_TOO_DOWN:
                    //播放语音时，提示音量过小
                    if (mAudioPlayValueTooDownView == null) {
                        break;
                    }
                    // If the notice is already on screen, no second dismiss is queued, so repeated
                    // requests do not extend its three seconds.
                    if (!mAudioPlayValueTooDownView.isShown()) {
                        mAudioPlayValueTooDownView.setVisibility(View.VISIBLE);
                        // Posting through the same handler means the dismiss runs on the main
                        // looper.
                        handler.sendEmptyMessageDelayed(MSG_VOICE_DISMISS, 3 * 1000);
                    }
                    break;
                case MSG_UPDATE_UI_AUDIO_RECORD_TIME_START_COUNTDOWN:
                    mAudioRecordIndicatorView.setVisibility(View.VISIBLE);
                    mAudioRecordIndicatorTipTextView.setText(R.string.chatting_voice_move_up_cancel_record);
                    // A colour of 0 is fully transparent, which clears any red cancel background
                    // left on the tip.
                    mAudioRecordIndicatorTipTextView.setBackgroundColor(0);
                    mAudioRecordIndicatorTimeTipTextView.setText("00:00");
                    mButtonAudioRecordView.setBackground(mActivity.getResources().getDrawable(R.drawable.chatting_bottom_bar_audio_btn_seletor_enable));
                    //播放对应的录音动画
                    playRecordingAudioAnimation(mAudioRecordIndicatorMicroPhoneView, R.drawable.chatting_animation_audio_record_start);
                    // Starting a recording also sets the state away from the cancel tip, so volume
                    // refreshes are allowed.
                    lastAudioRecordIndicatorState = msg.what;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 处理 Handler 消息的实现。
     *
     * @param msg 待处理的消息
     * @return true 已经处理该消息
     */
    public boolean handleMessage(Message msg) {
        // The hide-tip and volume cases break out to the final false; every other listed case
        // returns true, and unknown codes return false.
        switch (msg.what) {
            case MSG_UPDATE_UI_AUDIO_RECORD_START_MSG:
                mButtonAudioRecordView.setBackground(mActivity.getResources().getDrawable(R.drawable.chatting_bottom_bar_audio_btn_seletor));
                mAudioRecordButtonTextView.setText(mActivity.getText(R.string.chatting_voice_release_finish));
                mAudioRecordButtonTextView.setTextColor(mActivity.getResources().getColor(R.color.chatting_stress_text));
                return true;
            case MSG_UPDATE_UI_AUDIO_RECORD_CANCEL_MSG:
                mAudioRecordIndicatorView.setVisibility(View.GONE);
                mButtonAudioRecordView.setBackground(mActivity.getResources().getDrawable(R.drawable.chatting_bottom_bar_audio_btn_seletor));
                mAudioRecordButtonTextView.setTextColor(mActivity.getResources().getColor(R.color.chatting_stress_text));
                mAudioRecordButtonTextView.setText(mActivity.getText(R.string.chatting_voice_press_speak));
                return true;
            case MSG_UPDATE_UI_AUDIO_RECORD_FINISH_MSG:
                mAudioRecordIndicatorView.setVisibility(View.GONE);
                mButtonAudioRecordView.setBackground(mActivity.getResources().getDrawable(R.drawable.chatting_bottom_bar_audio_btn_seletor));
                mAudioRecordButtonTextView.setTextColor(mActivity.getResources().getColor(R.color.chatting_stress_text));
                mAudioRecordButtonTextView.setText(mActivity.getText(R.string.chatting_voice_press_speak));
                return true;
            case MSG_UPDATE_UI_AUDIO_RECORD_ERROR_MSG:
                LogUtils.i(TAG, "MSG_UPDATE_UI_AUDIO_RECORD_ERROR_MSG");
                mButtonAudioRecordView.setBackground(mActivity.getResources().getDrawable(R.drawable.chatting_bottom_bar_audio_btn_seletor));
                mAudioRecordButtonTextView.setTextColor(mActivity.getResources().getColor(R.color.chatting_stress_text));
                mAudioRecordButtonTextView.setText(mActivity.getText(R.string.chatting_voice_press_speak));
                mAudioRecordIndicatorView.setVisibility(View.GONE);
                return true;
            case MSG_UPDATE_UI_AUDIO_RECORD_SHOW_CANCEL_TIP_MSG:
                mAudioRecordIndicatorView.setVisibility(View.VISIBLE);
                mAudioRecordIndicatorTipTextView.setText(R.string.chatting_voice_release_cancel_sent);
                mAudioRecordIndicatorTipTextView.setBackgroundColor(mActivity.getResources().getColor(R.color.chatting_translate_red_60));
                mButtonAudioRecordView.setBackground(mActivity.getResources().getDrawable(R.drawable.chatting_bottom_bar_audio_btn_seletor));
                mAudioRecordButtonTextView.setTextColor(mActivity.getResources().getColor(R.color.chatting_stress_text));
                mAudioRecordButtonTextView.setText(mActivity.getText(R.string.chatting_voice_release_cancel));
                //取消录音动画
                cancelRecordingAudioAnimation(mAudioRecordIndicatorMicroPhoneView, R.drawable.chatting_audio_record_off_ic);
                return true;
            case MSG_UPDATE_UI_AUDIO_RECORD_HIDE_CANCEL_TIP_MSG:
                mAudioRecordIndicatorView.setVisibility(View.VISIBLE);
                mAudioRecordIndicatorTipTextView.setText(R.string.chatting_voice_move_up_cancel_record);
                mAudioRecordIndicatorTipTextView.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                mButtonAudioRecordView.setBackground(mActivity.getResources().getDrawable(R.drawable.chatting_bottom_bar_audio_btn_seletor_enable));
                mAudioRecordButtonTextView.setTextColor(mActivity.getResources().getColor(R.color.chatting_stress_text));
                mAudioRecordButtonTextView.setText(mActivity.getText(R.string.chatting_voice_release_finish));
                //播放对应的录音动画
                playRecordingAudioAnimation(mAudioRecordIndicatorMicroPhoneView, R.drawable.chatting_animation_audio_record_start);
                break;
            case MSG_UPDATE_UI_AUDIO_RECORD_TEN_SECOND_COUNTDOWN:
                mAudioRecordIndicatorView.setVisibility(View.VISIBLE);
                if (msg != null) {
                    int restTimes = msg.arg1;//10秒倒计时
                    mAudioRecordIndicatorTipTextView.setText("距离录音结束还有" + restTimes + "秒");
                    mAudioRecordIndicatorTipTextView.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                }
                return true;
            case MSG_UPDATE_UI_AUDIO_RECORD_TIME_COUNTDOWN:
                mAudioRecordIndicatorView.setVisibility(View.VISIBLE);
                if (msg != null) {
                    int restTime = msg.arg1;//录音的时间
                    String time = "";
                    if (restTime < 10) {
                        time = "0" + restTime;
                    } else {
                        time = "" + restTime;
                    }
                    mAudioRecordIndicatorTimeTipTextView.setText("00:" + time);
                }
                return true;
            case MSG_UPDATE_UI_AUDIO_PLAY_AUDIO_VALUE_TOO_DOWN:
                //播放语音时，提示音量过小
                if (mAudioPlayValueTooDownView == null) {
                    return true;
                }
                if (!mAudioPlayValueTooDownView.isShown()) {
                    mAudioPlayValueTooDownView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(MSG_VOICE_DISMISS, 3 * 1000);
                }
                return true;
            case MSG_UPDATE_UI_AUDIO_RECORD_TIME_START_COUNTDOWN:
                mAudioRecordIndicatorView.setVisibility(View.VISIBLE);
                mAudioRecordIndicatorTipTextView.setText(R.string.chatting_voice_move_up_cancel_record);
                mAudioRecordIndicatorTipTextView.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                mAudioRecordIndicatorTimeTipTextView.setText("00:00");
                mButtonAudioRecordView.setBackground(mActivity.getResources().getDrawable(R.drawable.chatting_bottom_bar_audio_btn_seletor_enable));

                //播放对应的录音动画
                playRecordingAudioAnimation(mAudioRecordIndicatorMicroPhoneView, R.drawable.chatting_animation_audio_record_start);
                return true;
            case MSG_VOICE_DISMISS:
                //隐藏音量过小提示
                if (mAudioPlayValueTooDownView != null) {
                    mAudioPlayValueTooDownView.setVisibility(View.GONE);
                }
                return true;
            case MSG_VOICE_REFRESH_VOLUME:
                // Volume levels are not drawn here; the case only leads to the false result.
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * 播放录音动画
     *
     * @param microphoneImageView 麦克风位置
     * @param imageResourceId     需要播放动画的imageid
     */
    private void playRecordingAudioAnimation(ImageView microphoneImageView, int imageResourceId) {
        // The running animation is stopped before the image is replaced, so only one
        // AnimationDrawable is tracked at a time.
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        microphoneImageView.setImageResource(imageResourceId);
        // The resource must be an animation-list; any other drawable type makes this cast throw
        // ClassCastException.
        animationDrawable = (AnimationDrawable) microphoneImageView.getDrawable();
        animationDrawable.start();
    }

    /**
     * 停止录音动画
     *
     * @param microphoneImageView 麦克风位置
     * @param imageResourceId     显示的imageid
     */
    private void cancelRecordingAudioAnimation(ImageView microphoneImageView, int imageResourceId) {
        // Stops the tracked animation and shows a static image. The reference is kept, so a later
        // stop on it does no harm.
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        microphoneImageView.setImageResource(imageResourceId);
    }

    /**
     * 刷新动画
     *
     * @param mMainIv 中间图片
     * @param level   音量等级
     */
    private void refreshVolume(final ImageView mMainIv, final int level) {
        // Runs only for volume messages that arrive outside the cancel state.
        JdLogger.d(TAG, "refreshVolume = " + level);
        //刷新录音的音量
        if (animationDrawable != null) {
            // The frame animation is stopped so that the static level image set below is not
            // replaced by the next animation frame.
            animationDrawable.stop();
        }
        // Seven images ordered from quiet to loud, indexed by the level computed below.
        int[] views = {R.drawable.icon_voice_popview_record00,
                R.drawable.icon_voice_popview_record01,
                R.drawable.icon_voice_popview_record02,
                R.drawable.icon_voice_popview_record03,
                R.drawable.icon_voice_popview_record04,
                R.drawable.icon_voice_popview_record05,
                R.drawable.icon_voice_popview_record06
        };
        int iMax = views.length;
        // The divisor iMax * 5 / iMax reduces to 5, so the index is floor(level / 5) - 1. For
        // example, level 17 gives 3.4, which becomes 3 and then index 2.
        int imgIndex = (int) (level * 1.0d / (iMax * 5 * 1.0d / iMax)) - 1;
        // Levels 0 to 9 all produce index 0 or less and show the first image; level 4 gives 0.8,
        // which becomes 0 and then -1, clamped to 0.
        if (imgIndex < 0) {
            imgIndex = 0;
        }
        // Levels of 35 and above would index past the end; for example, level 40 gives 7, which is
        // clamped to 6, the loudest image.
        if (imgIndex > views.length - 1) {
            imgIndex = views.length - 1;
        }
        mMainIv.setImageResource(views[imgIndex]);
    }
}
