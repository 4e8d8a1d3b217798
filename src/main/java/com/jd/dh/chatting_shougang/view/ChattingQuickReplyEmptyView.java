/*
 * Shows a title, an action title and an add button that can be tapped, for an empty quick-reply
 * list. Tapping the add frame goes through onAddActionClicked to one optional listener, which
 * receives this view as the sender. All children are inflated and found in the constructor, so the
 * title setters can be called right after construction.
 */
package com.jd.dh.chatting_shougang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.jd.dh.R;

public class ChattingQuickReplyEmptyView extends LinearLayout {
    private TextView titleView;
    private TextView actionTitleView;
    private OnActionButtonClickListener actionButtonClickListener;

    public ChattingQuickReplyEmptyView(Context context) {
        this(context,null);
    }

    public ChattingQuickReplyEmptyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChattingQuickReplyEmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.chatting_input_function_quick_reply_empty_view, this, true);
        titleView = (TextView) findViewById(R.id.tv_title);
        actionTitleView = (TextView) findViewById(R.id.tv_action_title);
        final View actionFrameButton = findViewById(R.id.ll_add_frame);
        actionFrameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddActionClicked();
            }
        });
    }

    /**
     * Protected so subclasses can change the click handling. With no listener set, the tap is
     * ignored.
     */
    protected void onAddActionClicked(){
        if(this.actionButtonClickListener!=null){
            this.actionButtonClickListener.onActionButtonClick(this);
        }
    }

    public void setActionButtonClickListener(OnActionButtonClickListener actionButtonClickListener){
        this.actionButtonClickListener = actionButtonClickListener;
    }

    public void setTitle(String title){
        this.titleView.setText(title);
    }

    public void setTitle(@StringRes int title){
        this.titleView.setText(title);
    }

    public void setActionTitle(String actionTitle){
        this.actionTitleView.setText(actionTitle);
    }

    public void setActionTitle(@StringRes int actionTitle){
        this.actionTitleView.setText(actionTitle);
    }

    /**
     * Receives this view as sender, so one listener can tell several empty views apart.
     */
    public interface OnActionButtonClickListener {
        void onActionButtonClick(ChattingQuickReplyEmptyView sender);
    }
}
