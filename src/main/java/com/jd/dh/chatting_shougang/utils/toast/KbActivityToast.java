/*
 * Builds a small toast view and adds it to the activity's content frame instead of a separate
 * window. The setters store its looks before show(). show inflates the layout, styles it, adds it
 * at the bottom centre, fades it in and schedules dismiss after mDuration milliseconds. dismiss
 * fades the view out and removes it. It acts at most once per shown view because it clears mView
 * first. Taps on a BUTTON toast and sideways swipes can call it earlier.
 */
package com.jd.dh.chatting_shougang.utils.toast;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.dh.R;

/**
 * A toast drawn inside the activity's own window (layout chatting_kb_layout_toast), shown near the
 * bottom for a set time; it can be swiped sideways to close it.
 */
public class KbActivityToast {
    private final Activity mActivity;
    private final KbWinowToast.Type mType;
    private KbWinowToast.Animations mAnimations = KbWinowToast.Animations.FADE;
    private KbWinowToast.Background mBackground = KbWinowToast.Background.GRAY;
    private int mDuration = 2000;
    private int mTextSize = 14;
    private boolean mSwipeToDismiss;
    private CharSequence mText;
    /**
     * 0 means no icon; the icon view is then hidden.
     */
    private int mIconRes;
    /**
     * The view currently on screen; null before show and once dismiss has started.
     */
    private View mView;

    public KbActivityToast(Activity activity, KbWinowToast.Type type) {
        mActivity = activity;
        mType = type;
    }

    public void setAnimations(KbWinowToast.Animations animations) {
        mAnimations = animations;
    }

    public void setDuration(int ms) {
        mDuration = ms;
    }

    public void setBackground(KbWinowToast.Background background) {
        mBackground = background;
    }

    public void setTextSize(int sp) {
        mTextSize = sp;
    }

    public void setSwipeToDismiss(boolean swipeToDismiss) {
        mSwipeToDismiss = swipeToDismiss;
    }

    public void setText(CharSequence text) {
        mText = text;
    }

    public void setIcon(int res) {
        mIconRes = res;
    }

    public void show() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        if (content == null || mActivity.isFinishing()) {
            return;
        }
        mView = LayoutInflater.from(mActivity).inflate(R.layout.chatting_kb_layout_toast, content, false);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(mBackground.color);
        // 6 dp in pixels: at density 2.0 the corners get a 12 px radius.
        bg.setCornerRadius(6 * mActivity.getResources().getDisplayMetrics().density);
        mView.findViewById(R.id.root_layout).setBackground(bg);
        TextView message = mView.findViewById(R.id.message_textview);
        message.setText(mText);
        message.setTextSize(mTextSize);
        ImageView icon = mView.findViewById(R.id.toast_icon);
        icon.setVisibility(mIconRes != 0 ? View.VISIBLE : View.GONE);
        if (mIconRes != 0) {
            icon.setImageResource(mIconRes);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.chatting_toast_hover);
        content.addView(mView, lp);
        if (mType == KbWinowToast.Type.BUTTON) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (mSwipeToDismiss) {
            // This listener consumes every touch, so for a BUTTON toast it performs the click
            // itself on a release that does not dismiss.
            mView.setOnTouchListener(new SwipeListener());
        }
        if (mAnimations == KbWinowToast.Animations.FADE) {
            mView.setAlpha(0f);
            mView.animate().alpha(1f).setDuration(250).start();
        }
        // The timer is posted on the view. If the toast was already dismissed, the later call
        // finds mView null and returns.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mDuration);
    }

    private void dismiss() {
        final View view = mView;
        // Returns early on a second call or for a view already removed, so the timer, a tap and a
        // swipe can all call it.
        if (view == null || view.getParent() == null) {
            return;
        }
        // Cleared before the fade, so calls during the 250 ms animation do nothing.
        mView = null;
        view.animate().alpha(0f).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        }).start();
    }

    private class SwipeListener implements View.OnTouchListener {
        private float mDownX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true on ACTION_DOWN makes the later MOVE and UP events of the
                    // gesture reach this listener.
                    mDownX = event.getRawX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The toast follows the finger sideways by the raw distance from the
                    // touch-down point.
                    v.setTranslationX(event.getRawX() - mDownX);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Dismisses when dragged more than a third of its width; a 300 px wide toast
                    // needs over 100 px either way. Otherwise it snaps back to its place.
                    if (Math.abs(event.getRawX() - mDownX) > v.getWidth() / 3f) {
                        dismiss();
                    } else {
                        v.setTranslationX(0);
                        // Only a real finger lift, not a cancel, counts as a tap on a BUTTON
                        // toast; performClick runs the click listener that dismisses it.
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && mType == KbWinowToast.Type.BUTTON) {
                            v.performClick();
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
