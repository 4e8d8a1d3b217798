/*
 * Shows a note bar whose arrow icon forwards taps to an optional listener, with timed show and
 * dismiss handling: show(int) schedules or cancels one dismiss runnable on a main-looper Handler.
 */
package com.jd.dh.chatting_shougang.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.jd.dh.R;

/**
 * 当前诊室福利单提示
 *
 */
public class JDSendWelfareNoteView extends LinearLayout {

    private Runnable delayDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private Handler delayDismissHandler;
    /**
     * Null until set; taps are then ignored by onGotoActionClick.
     */
    private OnSendWelfareActionClickListener onSendWelfareClickListener;

    public interface OnSendWelfareActionClickListener {
        void onSendWelfareActionClick(JDSendWelfareNoteView welfareNoteView);
    }

    public JDSendWelfareNoteView(Context context) {
        this(context, null);
    }

    public JDSendWelfareNoteView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDSendWelfareNoteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInitializeView(context);
    }

    private void onInitializeView(Context context) {
        // Main looper so the dismiss always runs on the UI thread, where visibility changes are
        // allowed.
        delayDismissHandler = new Handler(Looper.getMainLooper());
        LayoutInflater.from(context).inflate(R.layout.chatting_dialogue_send_welfare_note_view, this, true);

        View gotoNextIcon = findViewById(R.id.iv_goto_next);
        //点击前往查看
        gotoNextIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onGotoActionClick();
            }
        });
    }

    /**
     * Protected so a subclass can change the tap handling; the listener receives this view so it
     * can act on the note itself.
     */
    protected void onGotoActionClick() {
        if(onSendWelfareClickListener != null) {
            onSendWelfareClickListener.onSendWelfareActionClick(this);
        }
    }

    public void setOnSendWelfareClickListener(OnSendWelfareActionClickListener mOnSendWelfareClickListener) {
        this.onSendWelfareClickListener = mOnSendWelfareClickListener;
    }

    public void show() {
        show(-1);
    }

    /**
     * dismissDelay is in milliseconds: above zero shows and restarts the timer, so repeated calls
     * extend rather than stack; zero hides and drops the pending dismiss; below zero, as from
     * show(), keeps the note shown with no timer.
     */
    public void show(int dismissDelay) {
        if (dismissDelay > 0) {
            setVisibility(VISIBLE);
            delayDismissHandler.removeCallbacks(delayDismissRunnable);
            delayDismissHandler.postDelayed(delayDismissRunnable, dismissDelay);
        } else if (dismissDelay == 0) {
            dismiss();
            delayDismissHandler.removeCallbacks(delayDismissRunnable);
        } else {
            //永久显示
            delayDismissHandler.removeCallbacks(delayDismissRunnable);
            setVisibility(VISIBLE);
        }
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
