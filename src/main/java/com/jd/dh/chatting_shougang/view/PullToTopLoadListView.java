/*
 * Stacks a zero-height header, the ListView and a zero-height footer vertically, and grows the
 * header or footer as the user drags. onInterceptTouchEvent watches for a vertical move past the
 * touch slop and decides whether a pull starts at the list's top or end. onTouchEvent then sizes
 * the header or footer to half the drag. On release past the threshold it holds the panel open,
 * changes the state and calls the callback. The owner must call onRefreshComplete or
 * onLoadMoreComplete when loading finishes, which collapses the panel and returns to idle.
 */
package com.jd.dh.chatting_shougang.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The chat message list: a ListView with a pull-down header that loads older messages
 * (ChattingListCallback.onRefreshing) and a pull-up LoadMoreViewFooter that loads newer ones
 * (onLoadingMore).
 */
public class PullToTopLoadListView extends LinearLayout {

    public interface ChattingListCallback {
        void onRefreshing();

        void onLoadingMore();
    }

    public interface IListStateListener {
        /** state: 0 idle, 1 refreshing (top), 2 loading more (bottom). */
        void onListStateChanged(int state);
    }

    private static final int IDLE = 0, REFRESHING = 1, LOADING_MORE = 2;

    private final ListView mListView;
    private final LinearLayout mHeader;
    private final TextView mHeaderText;
    private final ProgressBar mHeaderProgress;
    private final LoadMoreViewFooter mFooter;
    /**
     * 50 dp in pixels: the header's open height and the distance a pull-down must reach to start
     * loading.
     */
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private ChattingListCallback mCallback;
    private IListStateListener mStateListener;
    /**
     * The default 1 allows pull-down; only 0 turns it off, and pull-up is not affected.
     */
    private int mRefreshMode = 1;
    /**
     * New pulls start only while IDLE, so a load in progress blocks another.
     */
    private int mState = IDLE;
    private float mDownY;
    private int mPulling; // 1 down at the top, -1 up at the end, 0 none

    public PullToTopLoadListView(Context context) {
        this(context, null);
    }

    public PullToTopLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(GONE);
        mHeader.addView(mHeaderProgress);
        mHeaderText = new TextView(context);
        mHeaderText.setTextColor(Color.parseColor("#b8b8b8"));
        mHeaderText.setPadding(mHeaderHeight / 5, 0, 0, 0);
        mHeader.addView(mHeaderText);
        // Height 0 hides the header until a pull sets its height; the weighted list below takes
        // the remaining space.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mListView = new ListView(context);
        mListView.setDivider(null);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setSelector(android.R.color.transparent);
        mListView.setOverScrollMode(OVER_SCROLL_NEVER);
        // A chat shows its newest message at the bottom and follows new ones while the bottom is in view.
        mListView.setStackFromBottom(true);
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        mFooter = new LoadMoreViewFooter(context);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public ListView getListView() {
        return mListView;
    }

    public void setChattingListCallback(ChattingListCallback callback) {
        mCallback = callback;
    }

    public void setListStateListener(IListStateListener listener) {
        mStateListener = listener;
    }

    /** 0: no pull-down; 1: pull-down loads roaming history from the server; 2: more local messages. */
    public void setRefreshMode(int mode) {
        mRefreshMode = mode;
    }

    public void onRefreshComplete() {
        if (mState == REFRESHING) {
            setState(IDLE);
        }
        // Collapses even when no refresh was in progress.
        setHeaderHeight(0);
    }

    public void onLoadMoreComplete() {
        if (mState == LOADING_MORE) {
            setState(IDLE);
        }
        // Also used when a pull-up is abandoned, so the footer always ends at FINISH and zero
        // height.
        mFooter.updateLoadMoreStatus(LoadMoreViewFooter.FINISH);
        setFooterHeight(0);
    }

    private boolean atTop() {
        // An empty list counts as at the top; otherwise the first item must be visible, with its
        // top not above the top padding.
        return mListView.getChildCount() == 0 || (mListView.getFirstVisiblePosition() == 0
                && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop());
    }

    private boolean atEnd() {
        int n = mListView.getChildCount();
        // Mirror of atTop for the last item and the bottom padding.
        return n == 0 || (mListView.getLastVisiblePosition() == mListView.getCount() - 1
                && mListView.getChildAt(n - 1).getBottom() <= mListView.getHeight() - mListView.getPaddingBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mState == IDLE && mCallback != null) {
            float dy = ev.getY() - mDownY;
            // A positive dy is a downward drag; it must exceed the slop to tell a pull from a tap.
            if (dy > mTouchSlop && mRefreshMode != 0 && atTop()) {
                mPulling = 1;
            } else if (dy < -mTouchSlop && atEnd()) {
                mPulling = -1;
            }
        }
        // Once a direction is set, returning true takes the rest of the gesture from the list and
        // sends it to onTouchEvent.
        return mPulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPulling == 0) {
            return super.onTouchEvent(ev);
        }
        // Half the finger travel, so the panel moves slower than the finger. A 240 px drag gives
        // 120 px, which passes the 100 px threshold at density 2.
        int distance = (int) Math.abs(ev.getY() - mDownY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mPulling > 0) {
                    setHeaderHeight(distance);
                    mHeaderText.setText(distance >= mHeaderHeight ? "松开加载更多消息..." : "下拉加载更多消息...");
                } else {
                    setFooterHeight(distance);
                    mFooter.updateLoadMoreStatus(distance >= mFooter.getFooterHeight()
                            ? LoadMoreViewFooter.REFRESH : LoadMoreViewFooter.NORMAL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mPulling > 0) {
                    // Only a lift at or past the threshold starts a refresh; a cancel or a shorter
                    // pull snaps the header shut.
                    if (release && distance >= mHeaderHeight) {
                        setHeaderHeight(mHeaderHeight);
                        setState(REFRESHING);
                        // The header stays open at mHeaderHeight until onRefreshComplete.
                        mCallback.onRefreshing();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (release && distance >= mFooter.getFooterHeight()) {
                    setFooterHeight((int) mFooter.getFooterHeight());
                    mFooter.updateLoadMoreStatus(LoadMoreViewFooter.REFRESHING);
                    setState(LOADING_MORE);
                    mCallback.onLoadingMore();
                } else {
                    // Resets the footer to FINISH and zero height; the state is already IDLE, so
                    // the listener is not called.
                    onLoadMoreComplete();
                }
                mPulling = 0;
                return true;
            default:
                return true;
        }
    }

    private void setState(int state) {
        mState = state;
        mHeaderProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        if (state == REFRESHING) {
            mHeaderText.setText("正在加载...");
        }
        // The listener hears every change, including the return to IDLE.
        if (mStateListener != null) {
            mStateListener.onListStateChanged(state);
        }
    }

    private void setHeaderHeight(int height) {
        // Changes the existing layout params in place; requestLayout makes the new height take
        // effect.
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }

    private void setFooterHeight(int height) {
        mFooter.getLayoutParams().height = height;
        mFooter.requestLayout();
    }
}
