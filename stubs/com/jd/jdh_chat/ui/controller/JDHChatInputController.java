/*
 * Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): the input bar. An edit text with a send button, a
 * switch to the hold-to-talk panel (when the config has audio) and the button that opens the function drawer.
 */
package com.jd.jdh_chat.ui.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.jdh_chat.ui.callback.JDHChatInputCallback;
import com.jd.jdh_chat.ui.config.JDHInputConfig;
import com.jd.jdh_chat.ui.helper.JDHMessageItemHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class JDHChatInputController {
    private final JDHChatViewController viewController;
    private final Context context;
    private final LinearLayout bar;
    private final ImageView audioSwitch;
    private final EditText edit;
    private final TextView talkButton;
    private final ImageView functionButton;
    private final TextView sendButton;
    private JDHInputConfig config = new JDHInputConfig();
    private JDHChatInputCallback callback;
    private MediaRecorder recorder;
    private File recordFile;
    private long recordStart;

    JDHChatInputController(JDHChatViewController viewController, Context context) {
        this.viewController = viewController;
        this.context = context;
        int pad = JDHMessageItemHelper.dp(context, 8);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(Color.WHITE);
        audioSwitch = new ImageView(context);
        audioSwitch.setImageResource(android.R.drawable.ic_btn_speak_now);
        audioSwitch.setVisibility(View.GONE);
        edit = new EditText(context);
        edit.setMaxLines(4);
        edit.setHint("请输入");
        talkButton = new TextView(context);
        talkButton.setGravity(Gravity.CENTER);
        talkButton.setText("按住 说话");
        talkButton.setPadding(pad, pad, pad, pad);
        talkButton.setVisibility(View.GONE);
        functionButton = new ImageView(context);
        functionButton.setImageResource(android.R.drawable.ic_input_add);
        sendButton = new TextView(context);
        sendButton.setText("发送");
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setPadding(pad * 2, pad, pad * 2, pad);
        sendButton.setBackgroundColor(0xFF3B83FF);
        sendButton.setTextColor(Color.WHITE);
        sendButton.setVisibility(View.GONE);
        int size = JDHMessageItemHelper.dp(context, 32);
        bar.addView(audioSwitch, new LinearLayout.LayoutParams(size, size));
        bar.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(talkButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(functionButton, new LinearLayout.LayoutParams(size, size));
        bar.addView(sendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, size));
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@' && callback != null) {
                    callback.onAtEntered();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = TextUtils.isEmpty(s);
                sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
                functionButton.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });
        edit.setOnFocusChangeListener((v, focused) -> {
            if (focused) {
                viewController.getChatFunctionController().hideDrawer();
            }
        });
        sendButton.setOnClickListener(v -> send());
        functionButton.setOnClickListener(v -> {
            hideKeyboard();
            viewController.getChatFunctionController().toggleDrawer();
        });
        audioSwitch.setOnClickListener(v -> {
            if (talkButton.getVisibility() == View.VISIBLE) {
                showKeyboardMode();
            } else if (callback != null) {
                callback.onInputMicClicked();
                callback.requestAudioPermission();
            } else {
                showAudioPanel();
            }
        });
        setupTalkButton();
    }

    View getView() {
        return bar;
    }

    void setConfig(JDHInputConfig config, JDHChatInputCallback callback, TextWatcher extraWatcher) {
        this.config = config;
        this.callback = callback;
        audioSwitch.setVisibility(config.hasAudio ? View.VISIBLE : View.GONE);
        if (config.inputSwitchAudioResId != 0) {
            audioSwitch.setImageResource(config.inputSwitchAudioResId);
        }
        if (config.inputEditBgRes != 0) {
            edit.setBackgroundResource(config.inputEditBgRes);
        }
        if (config.inputFunctionOpenResId != 0) {
            functionButton.setImageResource(config.inputFunctionOpenResId);
        }
        if (extraWatcher != null) {
            edit.addTextChangedListener(extraWatcher);
        }
    }

    private void send() {
        Editable text = edit.getText();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.toString().trim())) {
            return;
        }
        ArrayList<com.jd.dh.jdh_im.bean.AtUser> atUsers = new ArrayList<>();
        if (callback != null) {
            callback.onMessageSend(true, atUsers, text);
        }
        if (viewController.getPageHelper() != null) {
            viewController.getPageHelper().sendTextMessage(text.toString(), atUsers, new HashMap<>(), false);
        }
        edit.setText("");
    }

    /** Appends text at the end of the input and puts the cursor after it. */
    public void appendEditText(String text) {
        if (text == null) {
            return;
        }
        showKeyboardMode();
        edit.append(text);
        edit.setSelection(edit.getText().length());
    }

    /** Replaces the edit text with the hold-to-talk button. */
    public void showAudioPanel() {
        hideKeyboard();
        viewController.getChatFunctionController().hideDrawer();
        edit.setVisibility(View.GONE);
        talkButton.setVisibility(View.VISIBLE);
        if (config.inputSwitchKeyboardResId != 0) {
            audioSwitch.setImageResource(config.inputSwitchKeyboardResId);
        }
    }

    private void showKeyboardMode() {
        talkButton.setVisibility(View.GONE);
        edit.setVisibility(View.VISIBLE);
        audioSwitch.setImageResource(config.inputSwitchAudioResId != 0 ? config.inputSwitchAudioResId
                : android.R.drawable.ic_btn_speak_now);
    }

    /** Hides the soft keyboard and the function drawer. */
    public void hideInput() {
        hideKeyboard();
        viewController.getChatFunctionController().hideDrawer();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
        edit.clearFocus();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTalkButton() {
        talkButton.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                startRecording();
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                stopRecording(e.getAction() == MotionEvent.ACTION_UP);
            }
            return true;
        });
    }

    private void startRecording() {
        recordFile = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(recordFile.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (Exception e) {
            r.release();
            Toast.makeText(context, "无法录音", Toast.LENGTH_SHORT).show();
            return;
        }
        recorder = r;
        recordStart = SystemClock.elapsedRealtime();
        talkButton.setText("松开 发送");
        if (callback != null) {
            callback.onAudioRecodeStart();
        }
    }

    private void stopRecording(boolean send) {
        talkButton.setText("按住 说话");
        if (recorder == null) {
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - recordStart) / 1000;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        recorder.release();
        recorder = null;
        if (send && seconds < 1) {
            Toast.makeText(context, "说话时间太短", Toast.LENGTH_SHORT).show();
        } else if (send && viewController.getPageHelper() != null) {
            viewController.getPageHelper().sendVoiceMessage(recordFile.getAbsolutePath(), seconds, new HashMap<>(), false);
            return;
        }
        recordFile.delete();
    }
}
