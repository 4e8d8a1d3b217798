/*
 * Shows a tip bar with an icon and a text, seeded from layout attributes and replaceable through
 * the style and message setters. Visibility runs through one main-looper Handler: show(int)
 * schedules or cancels a shared dismiss runnable, and showWithLabel posts a timed series of label
 * runnables that restyle the bar in turn and may end with that dismiss. Detaching removes every
 * pending callback of both kinds.
 */
package com.jd.dh.chatting_shougang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.LabelDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部文字提醒信息
 *
 */
public class JDLiteTipsView extends LinearLayout {

    public static final int TIP_STYLE_INFO = 1;
    public static final int TIP_STYLE_NOTE = 2;

    TextView contentView;
    ImageView iconView;
    LinearLayout llTipFrame;

    private Runnable delayDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private Handler delayDismissHandler;
    /**
     * Runnables from the latest showWithLabel call, kept so the next call or detachment can remove
     * them; null until that method first gets a non-empty list.
     */
    private List<ShowLabelRunnable> showLabelRunnables;

    public JDLiteTipsView(Context context) {
        this(context, null);
    }

    public JDLiteTipsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDLiteTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInitialize(context, attrs, defStyleAttr);
    }

    private void onInitialize(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Main looper so the posted runnables run on the UI thread, where visibility and text
        // changes are allowed.
        delayDismissHandler = new Handler(Looper.getMainLooper());
        LayoutInflater.from(context).inflate(R.layout.chatting_layout_top_tips, this, true);
        setVisibility(VISIBLE);
        iconView = findViewById(R.id.iv_top_tips_icon);
        contentView = findViewById(R.id.tv_top_tips_content);
        llTipFrame = findViewById(R.id.ll_top_tips_frame);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JDLiteTipsView, defStyleAttr, 0);
        Drawable icon = a.getDrawable(R.styleable.JDLiteTipsView_tip_icon);
        String text = a.getString(R.styleable.JDLiteTipsView_tip_text);

        // Icon and text are already extracted, so recycling first is fine; with no attributes both
        // are null and the icon and text end up empty.
        a.recycle();

        iconView.setImageDrawable(icon);
        contentView.setText(text);
    }

    public void setTipMessage(String message) {
        contentView.setText(message);
    }

    public void setTipsMessage(@StringRes int resId) {
        contentView.setText(resId);
    }

    public void setTipsStyle(int style) {
        if(style == TIP_STYLE_INFO) {
            iconView.setImageResource(R.drawable.ic_top_tips_info);
        } else if(style == TIP_STYLE_NOTE) {
            iconView.setImageResource(R.drawable.chatting_ic_top_tips_notice);
        }
    }

    public void show() {
        show(-1);
    }

    /**
     * dismissDelay is in milliseconds: above zero shows now and restarts the dismiss timer, so
     * repeated calls extend rather than stack; zero hides at once and drops any pending dismiss;
     * below zero shows with no timer. Label runnables from showWithLabel are not cancelled here.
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

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        delayDismissHandler.removeCallbacks(delayDismissRunnable);
        if (showLabelRunnables != null) {
            for (ShowLabelRunnable showLabelRunnable : showLabelRunnables) {
                delayDismissHandler.removeCallbacks(showLabelRunnable);
            }
        }
    }

    /**
     * timeOut is in seconds and delays add up: for timeOut 3 then 5 the labels show at 0 s and 3 s
     * and the dismiss runs at 8 s. A timeOut of -1 stops scheduling after its label, which then
     * stays shown with no dismiss.
     */
    public void showWithLabel(List<LabelDTO> labelDTOList) {
        if (labelDTOList == null || labelDTOList.isEmpty()) {
            dismiss();
            return;
        }
        int delay = 0;
        // Cancels a pending dismiss and the previous series so the two sequences cannot
        // interleave.
        delayDismissHandler.removeCallbacks(delayDismissRunnable);
        if (showLabelRunnables != null) {
            for (ShowLabelRunnable oldRunnable : showLabelRunnables) {
                delayDismissHandler.removeCallbacks(oldRunnable);
            }
        }
        showLabelRunnables = new ArrayList<>();
        for (int i = 0; i < labelDTOList.size(); i++) {
            LabelDTO labelDTO = labelDTOList.get(i);
            if (labelDTO == null || labelDTO.timeOut == null || labelDTO.timeOut == 0) {//timeOut为空或为0的标签跳过
                continue;
            }
            ShowLabelRunnable showLabelRunnable = new ShowLabelRunnable(labelDTO);
            showLabelRunnables.add(showLabelRunnable);
            delayDismissHandler.postDelayed(showLabelRunnable, delay * 1000);
            if (labelDTO.timeOut == -1) {
                break;
            }
            delay += labelDTO.timeOut;
            if (i == labelDTOList.size() - 1) {
                delayDismissHandler.postDelayed(delayDismissRunnable, delay * 1000);
            }
        }
    }

    private class ShowLabelRunnable implements Runnable {
        private LabelDTO labelDTO;

        public ShowLabelRunnable(LabelDTO labelDTO) {
            this.labelDTO = labelDTO;
        }

        @Override
        public void run() {
            setVisibility(VISIBLE);
            try {
                // Color.parseColor throws on a null or unrecognized color string; because the
                // background is parsed first, such a failure also leaves the previous text and
                // font color in place, while the bar stays visible.
                llTipFrame.setBackgroundColor(Color.parseColor(labelDTO.backColor));
                contentView.setText(labelDTO.labelContent);
                contentView.setTextColor(Color.parseColor(labelDTO.fontColor));
            } catch (Exception e) {
                //颜色解析失败时忽略
            }
        }
    }
}
