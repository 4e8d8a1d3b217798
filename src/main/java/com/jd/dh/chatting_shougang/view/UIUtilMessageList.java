/*
 * Connects a chat screen's message list view to its ChattingMessageListAdapter. The constructor
 * must run on the main thread. Either initView or initViewWithChattingCallback must run next to
 * bind the PullToTopLoadListView and its inner ListView. initListViewAdapter then creates the
 * adapter and attaches it. Message methods forward to the adapter and do nothing while it is null,
 * but the scroll, selection and refresh-complete calls use the view fields directly.
 * mHasMoreLocalMsg links addChatMessages, which clears it, to resetPullToRefreshState, which reads
 * it.
 */
package com.jd.dh.chatting_shougang.view;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.adapter.ChattingMessageListAdapter;
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.common.tools.log.JdLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class UIUtilMessageList {
    private String TAG = UIUtilMessageList.class.getSimpleName();

    private ChattingMessageListAdapter mAdapter;
    private Activity mActivity;
    private PullToTopLoadListView.ChattingListCallback mListCallback;
    private PullToTopLoadListView.IListStateListener mListStateListener;
    private PullToTopLoadListView mHostPanelView;
    private ListView mListView;
    private OnEditTextListener mEditTextListener;
    private static Field mFlingEndField;
    private static Method mFlingEndMethod;
    public boolean mHasMoreLocalMsg = false;
    public ArrayList<String> mGetInfoUids = new ArrayList<>();

    public UIUtilMessageList(
            Activity act,
            PullToTopLoadListView.ChattingListCallback cb,
            OnEditTextListener editTextInterface) {

        // Compares the main looper's thread with the calling thread, so creating this object from
        // any background thread throws.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalThreadStateException("UIUtilMessageList # the should only be created by the main thread.");
        }

        if (null == act) {
            throw new NullPointerException("UIUtilMessageList # null object ref in constructor for activity");
        }
        // The edit-text listener is not checked here because setEditText tests it for null before
        // use.
        if (null == cb) {
            throw new NullPointerException("UIUtilMessageList # null object ref in constructor for proxyFunion");
        }

        this.mActivity = act;
        this.mListCallback = cb;
        this.mEditTextListener = editTextInterface;

    }

    public ChattingMessageListAdapter getAdapter() {
        return mAdapter;
    }

    public PullToTopLoadListView getPanelView() {
        return mHostPanelView;
    }

    public  void addChatMessage(TbChatMessages msg) {
        if(null != mAdapter) {
            mAdapter.addChatMsg(msg);
        }
    }

    public void setRevokeMessage(String msgid) {
        if (null != mAdapter) {
            mAdapter.updateItemRevokeState(msgid);
        }
    }


    /**
     * Drops the message when MyInfo.mMy is null; otherwise converts it using the user's own pin.
     */
    public void addChatMessage(BaseMessage message) {
        if (MyInfo.mMy != null) {
            TbChatMessages msg = TbChatMessages.convertToTbChatMsg(MyInfo.mMy.pin, message);
            addChatMessage(msg);
        }
    }

    public int addChatMessages(List<TbChatMessages> messages) {
        // Cleared on every call, even on the early return, so resetPullToRefreshState chooses mode
        // 2 only if the flag is set again afterwards.
        mHasMoreLocalMsg = false;
        int addNums = 0;

        if(null == mAdapter || null == messages) {
            return addNums;
        }

        getFirstMsgItem();
        for (TbChatMessages msg: messages) {
            // if the msg have exist, don't add it to the list view
            int idx = mAdapter.findMsgIndex(msg.msgid);
            if(idx != -1) {
                continue;
            }
            if (msg.msgType != 26){
                JdLogger.d(TAG, "checkMessagesBreakSnippet.addToListView.msg=" + msg.toString());
            }
            // insert at the head of adapter, so we should insert at position=0
            mAdapter.insertChatMsgNoNotifyUI(0, msg);
            addNums++;
        }

        // Counts only the messages actually inserted, and is 0 when the adapter or the list is
        // null.
        return addNums;
    }

    public void sortChatMessage() {
        if(null != mAdapter) {
            // 对mAdapter的list重新进行排序
            mAdapter.sort();
        }
    }

    public void updateChatMessageState(long id, @NonNull String msgid, int sendState) {
        if(null != mAdapter) {
            mAdapter.updateItemSendState(id, msgid, sendState);
        }
    }

    public void updateChatMessageAttachmentState(@NonNull String msgid, int category,  int state) {
        if(null != mAdapter) {
            mAdapter.updateChatMessageAttachmentState(
                    msgid,
                    state,
                    category);
        }
    }

    // returns the first item that is not a system time item (mode 10002)
    public TbChatMessages getFirstMsgItem() {
        if(!(null != mAdapter && !mAdapter.isEmpty())) {
            //  没有数据
            return null;
        }
        int count = mAdapter.getCount();

        for (int i = 0; i < count; i++) {
            TbChatMessages msg = (TbChatMessages) mAdapter.getItem(i);
            // The cast assumes every adapter item is a TbChatMessages.
            if (10002 != msg.mode) {
                return msg;
            }
        }

        return null;
    }

    public TbChatMessages getLastItem() {
        TbChatMessages lastMsg = null;
        // Returns the last real message: time items (mode 10002) and the local round tip
        // (msgType 26) are skipped; null when there is none.
        if(null != mAdapter && !mAdapter.isEmpty()) {
            // The loop ends at the first kept item. For items [A, time item, round tip], index 2
            // and index 1 give null and index 0 returns A.
            for (int i = mAdapter.getCount() - 1; i >= 0 && lastMsg == null; i--) {
                TbChatMessages msg = (TbChatMessages) mAdapter.getItem(i);
                lastMsg = 10002 == msg.mode || 26 == msg.msgType ? null : msg;
            }
        }
        return lastMsg;
    }

    // init the pullToRefreshListView from the given container view
    public void initView(View view) {

        // The given view must contain R.id.xplist; the cast assumes that view is a
        // PullToTopLoadListView.
        mHostPanelView = (PullToTopLoadListView) view.findViewById(R.id.xplist);
        mHostPanelView.setListStateListener(mListStateListener);
        mListView = mHostPanelView.getListView();
    }

    // init the pullToRefreshListView from the given container view
    public void initViewWithChattingCallback(View view) {

        mHostPanelView = (PullToTopLoadListView) view.findViewById(R.id.xplist);
        // Differs from initView only in registering the chatting callback instead of the list
        // state listener.
        mHostPanelView.setChattingListCallback(mListCallback);
        mListView = mHostPanelView.getListView();
    }

    public void onRefreshComplete() {
        mHostPanelView.onRefreshComplete();
    }

    public void onLoadMoreComplete() {
        mHostPanelView.onLoadMoreComplete();
    }

    public void updateItemAudioPlayState() {
        if (null != mAdapter) {
            mAdapter.updateItemAudioPlayState();
        }
    }

    // 初始化chatListView的adapter 并且设置到chatListView
    public void initListViewAdapter(boolean disableClick, InquiryDetailEntity inquiryInfo, String chainId) {
        // set the adapter
        mAdapter = new ChattingMessageListAdapter(mActivity, disableClick, false, this,inquiryInfo,chainId);
        // Replaces any earlier adapter, and needs mListView to be set by one of the init methods
        // first.
        mListView.setAdapter(mAdapter);

    }

    public void notifyDataSetChanged() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void smoothScrollToPosition(int position) {
        mListView.smoothScrollToPosition(position);
    }

    public void setEditText(String text) {
        if (!TextUtils.isEmpty(text) && mEditTextListener != null) {
            mEditTextListener.resetEditText(text);
        }
    }

    public void setSelection(int position) {
        mListView.setSelection(position);
    }

  // 滚动chatListView到底部
    public void scrollToBottom() {

        if (null != mAdapter) {
            // Makes sure the adapter is attached, or refreshes it, before selecting the last
            // index, getCount() - 1.
            setListViewAdapter();
            mListView.setSelection(mAdapter.getCount() - 1);
        }
    }
// 给chatListView设置对应的adapter
    public void setListViewAdapter() {
        // Attaches the adapter only once; later calls just notify it of changes.
        if (null == mListView.getAdapter()) {
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void resetPullToRefreshState() {
        // The mode is 2 while more local messages exist, otherwise 1 when msg_roaming is on,
        // otherwise 0.
        if (mHasMoreLocalMsg) {
            mHostPanelView.setRefreshMode(2);
        } else {
            if (MyInfo.mConfig.msg_roaming) {
                mHostPanelView.setRefreshMode(1);
            } else {
                mHostPanelView.setRefreshMode(0);
            }
        }
    }

    public void destroy() {
        // Runs the audio-state update and clears the flag before the adapter is closed and
        // emptied. The adapter object stays assigned, so later calls still reach it.
        updateItemAudioPlayState();
        mHasMoreLocalMsg = false;
        if (null != mAdapter) {
            mAdapter.chatClosed();
            mAdapter.removeAll();
        }
    }

    // reflective handle to AbsListView's fling runnable and its endFling method
    static {
        // Runs once when the class loads, using reflection to find AbsListView's mFlingRunnable
        // field and the endFling method of its type. On any failure the method handle is set to
        // null.
        try {
            mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
            mFlingEndField.setAccessible(true);
            mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
            mFlingEndMethod.setAccessible(true);
        } catch (Exception e) {
            mFlingEndMethod = null;
        }
    }

    /**
     * Lets setEditText pass non-empty text to the screen's input box.
     */
    public interface OnEditTextListener {
        void resetEditText(String text);
    }
}
