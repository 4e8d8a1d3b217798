/*
 * Inflates the message-edit and control bar, finds its input, send, drawer-switch and audio-record
 * views, and watches the input. Each text change stores whether StringFormatUtils.hasNonBlankChar
 * finds content in the full text. Each focus change of the input is forwarded to one
 * OnTextEditHideExtViewListener, which ChattingBottomPanel uses to close its drawer.
 */
package com.jd.dh.chatting_shougang.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.utils.StringFormatUtils;

public class ChattingInputControlView extends LinearLayout {
    protected EditText mInputEdit;
    protected View mSendButton;
    protected View functionDrawerSwitchView;
    /**
     * Set only through setSendRightShown; storing it changes no view's visibility, so readers must
     * use getSendRightShown.
     */
    protected boolean mSendRightShown = false;
    protected FrameLayout mAudioRecordLayout;
    protected View mRecordButton;
    protected TextView mRecordTips;
    OnTextEditHideExtViewListener mListener;

    public ChattingInputControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ChattingInputControlView(Context context) {
        this(context, null);
    }

    public ChattingInputControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_chatting_msgedit_and_control_bar, this, true);
        mInputEdit = (EditText) findViewById(R.id.editTextMiddle);
        mSendButton = findViewById(R.id.sendRight);
        this.functionDrawerSwitchView = findViewById(R.id.ib_function_drawer_switch);

        mAudioRecordLayout = (FrameLayout) findViewById(R.id.audioRecordLayout);
        mRecordButton = findViewById(R.id.audioRecordButton);
        mRecordTips = (TextView) findViewById(R.id.audioRecordTips);

        mInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole current text rather than the changed range, so whitespace-only
                // input such as "   " is judged as a whole.
                if (StringFormatUtils.hasNonBlankChar(mInputEdit.getText().toString())) {
                    setSendRightShown(true);
                } else {
                    setSendRightShown(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // mListener must be set before the edit text can change focus.
        mInputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mListener.onInputFocused();
                } else {
                    mListener.onInputUnfocused();
                }
            }
        });

    }

    public void setSendRightShown(boolean shown) {
        this.mSendRightShown = shown;
    }

    public boolean getSendRightShown() {
        return mSendRightShown;
    }

    public void setOnTextEditHideExtViewListener(OnTextEditHideExtViewListener listener) {
        this.mListener = listener;
    }

    /**
     * onInputFocused fires when the input gains focus and onInputUnfocused when it loses it,
     * including focus cleared from code.
     */
    public interface OnTextEditHideExtViewListener {
        public void onInputFocused();
        public void onInputUnfocused();
    }
}
