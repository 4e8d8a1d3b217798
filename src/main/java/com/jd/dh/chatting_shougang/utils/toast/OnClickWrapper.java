/*
 * Forwards clicks to a wrapped KbWinowToast.OnClickListener with a token set earlier through
 * setToken, and holds a tag string for callers.
 */
package com.jd.dh.chatting_shougang.utils.toast;

import android.os.Parcelable;
import android.view.View;

/**
 * 包装点击监听器以向其传递token
 * Wrap click listener to pass token to it.
 */
public class OnClickWrapper implements KbWinowToast.OnClickListener{
    private final String mTag;
    private final KbWinowToast.OnClickListener mOnClickListener;
    private Parcelable mToken;

    public OnClickWrapper(String tag, KbWinowToast.OnClickListener onClickListener) {
        mTag = tag;
        mOnClickListener = onClickListener;
    }

    public String getTag() {
        return mTag;
    }

    public void setToken(Parcelable token) {
        mToken = token;
    }

    @Override
    public void onClick(View toast, Parcelable token) {
        // Uses the stored mToken, not the incoming argument, so the wrapped listener gets null
        // until setToken has run.
        mOnClickListener.onClick(toast, mToken);
    }
}
