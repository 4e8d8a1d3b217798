/*
 * Builds a horizontal footer from code, with a spinner image, an arrow image and a status label,
 * and switches among four states that control which of them show and how they animate. The state
 * constants also index the status texts, and updateLoadMoreStatus changes state, text, visibility
 * and animations together. It starts with mStatus FINISH while the footer itself is visible with
 * the first text, so a first call with FINISH returns early and leaves it shown.
 */
package com.jd.dh.chatting_shougang.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.common.utils.DensityUtil;

/**
 * 拉取更多视图footer view
 *
 */
public class LoadMoreViewFooter extends LinearLayout {

    // 加载中的进度图标
    private ImageView mProgressView;
    // 动画rotate
    private Animation mRotateLoadingAnim;
    // 状态箭头图标
    private ImageView mStatusImageView;
    // 动画rotate
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;
    // status textview
    private TextView mStatusTextView;
    // 默认状态下的高度
    private float mHeaderHeight = 0;
    // 状态的文字内容 上拉加载更多,松开加载更多,正在加载,加载完成
    private String[] mTxtStatus = new String[]{"上拉加载更多消息...", "松开加载更多消息...", "正在加载...", "加载完成"};

    // 箭头旋转动画的时间200ms
    private static final int ROTATE_ANIM_DURATION = 200;
    // 普通状态
    public final static int NORMAL = 0;
    // 松开即可加载
    public final static int REFRESH = 1;
    // 正在加载
    public final static int REFRESHING = 2;
    // 加载完成
    public final static int FINISH = 3;
    // 当前状态 默认是完成状态
    private int mStatus = FINISH;

    public LoadMoreViewFooter(Context context) {
        this(context, null);
    }

    public LoadMoreViewFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreViewFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Returns the 50 dp height converted to pixels in init; nothing in this class applies it to
     * the layout.
     */
    public float getFooterHeight() {
        return mHeaderHeight;
    }

    private void init(Context context) {
        // initHeaderHeight
        mHeaderHeight = DensityUtil.dip2px(context, 50);
        // layoutParams
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setLayoutParams(params);
        this.setBackgroundColor(Color.TRANSPARENT);
        // 初始化进度条
        mProgressView = new ImageView(context);
        mProgressView.setImageResource(R.drawable.chatting_loading_anim);

        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 25),
                    DensityUtil.dip2px(context, 25));
        progressParams.gravity = Gravity.CENTER;
        addView(mProgressView, progressParams);
        mProgressView.setVisibility(GONE);

        // Spinner turns a full circle about its centre every 1000 ms and repeats until cleared.
        mRotateLoadingAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateLoadingAnim.setRepeatCount(Animation.INFINITE);
        mRotateLoadingAnim.setDuration(1000);

        mStatusImageView = new ImageView(context);
        mStatusImageView.setImageResource(R.drawable.chatting_refresh_arrow_up);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 25),
                    DensityUtil.dip2px(context, 25));
        imageParams.gravity = Gravity.CENTER;
        addView(mStatusImageView, imageParams);

        // 初始化textView
        mStatusTextView = new TextView(context);
        mStatusTextView.setText(mTxtStatus[0]);
        mStatusTextView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams statusParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 设置外边距
        statusParams.gravity = Gravity.CENTER;
        statusParams.leftMargin = DensityUtil.dip2px(context, 10);
        mStatusTextView.setGravity(Gravity.CENTER);
        // This color overrides the white set above; setTextSize(float) takes sp units.
        mStatusTextView.setTextColor(Color.parseColor("#b8b8b8"));
        mStatusTextView.setTextSize(15);
        addView(mStatusTextView, statusParams);

        // 向上的rotate动画
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Turns the arrow half a turn about its centre over 200 ms and, through fillAfter, holds
        // it turned after the animation ends; the down animation reverses it from -180 back to 0.
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        // 向下的rotate动画
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    /**
     * status indexes mTxtStatus, so it must be one of the four constants, and any other value
     * throws before mStatus changes. Repeating the current status returns early, so repeated calls
     * with the same state do not restart the arrow flip.
     */
    public void updateLoadMoreStatus(int status) {
        if (status == mStatus) {
            return;
        }
        // 更新当前view的状态
        mStatusTextView.setText(mTxtStatus[status]);
        if (status == REFRESH) {
            setVisibility(View.VISIBLE);
            // clearAnimation drops the arrow's held rotation before the up flip starts, and the
            // spinner is stopped since it is hidden in this state.
            mStatusImageView.clearAnimation();
            mStatusImageView.setVisibility(View.VISIBLE);
            mStatusImageView.startAnimation(mRotateUpAnim);
            mStatusTextView.setVisibility(View.VISIBLE);
            mProgressView.clearAnimation();
            mProgressView.setVisibility(View.GONE);
        } else if (status == NORMAL) {
            setVisibility(View.VISIBLE);
            mStatusImageView.clearAnimation();
            mStatusImageView.setVisibility(View.VISIBLE);
            // Flips the arrow back from -180 to 0 degrees.
            mStatusImageView.startAnimation(mRotateDownAnim);
            mStatusTextView.setVisibility(View.VISIBLE);
            mProgressView.clearAnimation();
            mProgressView.setVisibility(View.GONE);
        } else if (status == REFRESHING) {
            setVisibility(View.VISIBLE);
            mStatusImageView.clearAnimation();
            // Arrow and label hide, so the REFRESHING text set above is not visible; only the
            // spinning progress image shows.
            mStatusImageView.setVisibility(View.GONE);
            mStatusTextView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.startAnimation(mRotateLoadingAnim);
        } else if (status == FINISH) {
            // Hides the whole footer; child visibility and any running spinner animation are left
            // as they were.
            setVisibility(View.GONE);
        }

        // Stored only after the text lookup succeeded, so a later call with the same state is
        // skipped.
        mStatus = status;
    }

    public int getCurrentStatus() {
        return mStatus;
    }
}
