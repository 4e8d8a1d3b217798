/*
 * Builds the chat screen's bottom bar. It holds a text input, a left button that switches between
 * keyboard and voice-recording panels, a drawer switch that gives way to a send button once text
 * is typed, and a drawer that shows either a paged function grid or a quick-reply fragment. The
 * isFunctionDrawerOpen flag drives opening and closing, and closeFunctionDrawer runs when the
 * input gains focus, when either panel is shown, and after a quick reply is picked. Voice mode
 * goes through the parent ChattingFragment: a click asks it to check audio permission, and only
 * onAudioPermissionSuccess switches the mode and shows the recording panel. Soft-keyboard height
 * is measured from the window frame and kept in preferences under the "smilePanel" key.
 */
package com.jd.dh.chatting_shougang.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.PagedGridItem;
import com.jd.dh.chatting_shougang.fragment.ChattingFragment;
import com.jd.dh.chatting_shougang.fragment.ChattingPanelQuickReplyFragment;
import com.jd.dh.common.user.UserHelper;
import com.jd.dh.common.user.bean.DocInfoEntity;
import com.jd.dh.common.utils.PreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Properties;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class ChattingBottomPanel extends LinearLayout {

    public static final int CHATTING_INPUT_MODE_KEYBOARD = 0;
    public static final int CHATTING_INPUT_MODE_AUDIO = 1;

    /**
     * Holds one of the CHATTING_INPUT_MODE_* values. In this class it changes only in
     * onAudioPermissionSuccess and in the deselect branch of onAudioClick, not in showAudioPanel
     * or showKeyboardPanel.
     */
    private int chattingInputMode = CHATTING_INPUT_MODE_KEYBOARD;
    private boolean isFunctionDrawerOpen = false;

    protected FrameLayout functionDrawerContainer;
    protected PagedGridView functionDrawerView;

    protected View  mAudioRecordPanel;
    protected ImageButton mAudioLeft;
    protected ImageButton functionDrawerSwitchView;

    protected TextView sendChatMsgView;
    protected EditText mEditTextWithPastSmiley;
    protected ChattingInputControlView mChattingInputControlView;

    private OnFunctionDrawerStateChangedListener drawerStateChangedListener;
    private OnChattingInputModeChangeListener onInputModeChangeListener;

    private FragmentManager fragmentManager;
    /**
     * Stays null until setParentFramgent is called; until then, selecting the audio button
     * requests no permission check. The weak reference lets the fragment be collected even while
     * the panel lives.
     */
    WeakReference<ChattingFragment> fragmentWeakReference;
    protected View functionFragmentView;
    /**
     * When true, the next showKeyboardPanel skips focusing the input and clears this flag, so only
     * later calls move focus to the input.
     */
    private boolean mRefreshView = true;

    public void setParentFramgent(ChattingFragment parent) {
        this.fragmentWeakReference = new WeakReference<>(parent);
    }

    public ChattingBottomPanel(Context context) {
        this(context, null);
    }

    /**
     * Inflation, the refresh reset and the initial keyboard panel happen here. The one-argument
     * constructor reaches them by delegating to this one.
     */
    public ChattingBottomPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context);
        resetRefreshView();
        showKeyboardPanel();
    }

    /**
     * Only calls super; a panel built through this constructor alone gets no inflated children.
     */
    public ChattingBottomPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_chatting_bottom_panal, this, true);

        mAudioRecordPanel = findViewById(R.id.audioRecordLayout);
        mAudioLeft = (ImageButton) findViewById(R.id.audioLeft);
        functionDrawerSwitchView = (ImageButton) findViewById(R.id.ib_function_drawer_switch);
        sendChatMsgView = (TextView) findViewById(R.id.sendRight);
        functionDrawerView = (PagedGridView) findViewById(R.id.rv_function_drawer);
        functionDrawerContainer = (FrameLayout) findViewById(R.id.rl_function_drawer_container);
        mChattingInputControlView = (ChattingInputControlView) findViewById(R.id.chatting_bottom_input_control_view);
        mEditTextWithPastSmiley = (EditText) findViewById(R.id.editTextMiddle);
        functionFragmentView = findViewById(R.id.fl_function_fragment);
        // The grid is made visible before toggling because onQuickReplyClicked hides it; reopening
        // the drawer therefore shows the grid again rather than an empty container.
        functionDrawerSwitchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                functionDrawerView.setVisibility(View.VISIBLE);
                onFunctionDrawerClicked();
            }
        });
        mAudioLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAudioClick(v);
            }
        });
        sendChatMsgView.setVisibility(View.INVISIBLE);

        // Focusing the input closes the drawer.
        mChattingInputControlView.setOnTextEditHideExtViewListener(new ChattingInputControlView.OnTextEditHideExtViewListener() {
            @Override
            public void onInputFocused() {
                closeFunctionDrawer();
            }

            @Override
            public void onInputUnfocused() {
            }
        });
        /**
         * first input bar controls left-top funnction icon, according to the input content
         */
        mEditTextWithPastSmiley.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "a" into an empty input hides the drawer switch and shows send; deleting
                // back to "" reverses both.
                functionDrawerSwitchView.setVisibility(TextUtils.isEmpty(s) ? View.VISIBLE : View.INVISIBLE);
                // the send button is shown exactly when the drawer switch is hidden
                sendChatMsgView.setVisibility(functionDrawerSwitchView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * showAudioPanel and showKeyboardPanel both set this button VISIBLE again, so this call has to
     * be repeated after either of them.
     */
    public void hideAudioButton() {
        mAudioLeft.setVisibility(View.GONE);
    }

    public void setFunctionDrawerStateChangedListener(OnFunctionDrawerStateChangedListener listener) {
        this.drawerStateChangedListener = listener;
    }

    public void setOnInputModeChangeListener(OnChattingInputModeChangeListener listener) {
        this.onInputModeChangeListener = listener;
    }

    /**
     * Toggles on isFunctionDrawerOpen. Both open and close return early when already in the target
     * state, so listeners hear only real changes.
     */
    public void onFunctionDrawerClicked() {
        if (isFunctionDrawerOpen) {
            closeFunctionDrawer();
        } else {
            openFunctionDrawer(functionDrawerView);
        }
    }


    /**
     * Drops the text input entirely (GONE, focus cleared, keyboard hidden by its window token) and
     * forces the drawer switch visible, whatever text is in the input.
     */
    public void showAudioPanel() {
        mAudioLeft.setVisibility(View.VISIBLE);
        mAudioLeft.setImageResource(R.drawable.chatting_keyboard_ic_01);
        mAudioRecordPanel.setVisibility(View.VISIBLE);
        functionDrawerSwitchView.setVisibility(View.VISIBLE);
        sendChatMsgView.setVisibility(View.GONE);
        closeFunctionDrawer();
        mEditTextWithPastSmiley.clearFocus();
        mEditTextWithPastSmiley.setVisibility(View.GONE);
        hideImm(mEditTextWithPastSmiley.getContext(), mEditTextWithPastSmiley);
    }

    public void resetRefreshView() {
        this.mRefreshView = true;
    }

    /**
     * Recomputes the switch/send visibility from the current text, because showAudioPanel set them
     * without regard to it.
     */
    public void showKeyboardPanel() {
        mAudioLeft.setVisibility(View.VISIBLE);
        mAudioLeft.setImageResource(R.drawable.chatting_voice_ic_01);
        mAudioRecordPanel.setVisibility(View.GONE);
        closeFunctionDrawer();

        Editable s = mEditTextWithPastSmiley.getText();
        functionDrawerSwitchView.setVisibility(TextUtils.isEmpty(s) ? View.VISIBLE : View.INVISIBLE);
        sendChatMsgView.setVisibility(functionDrawerSwitchView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

        mEditTextWithPastSmiley.setVisibility(View.VISIBLE);
        // The window is set to keep the keyboard hidden on entry and to resize for it when shown.
        // Without an Activity context, the mode and focus steps are skipped.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (!mRefreshView) {
                mEditTextWithPastSmiley.requestFocus();
                // With no view passed, hideImm toggles the soft input instead of hiding it for a
                // window token.
                hideImm(mEditTextWithPastSmiley.getContext(), null);
            } else {
                mRefreshView = false;
            }

        }
    }

    /**
     * Reflects chattingInputMode only. It stays true while a permission check is pending even
     * though the audio button is already selected.
     */
    public boolean isKeyboardUIMode() {
        return chattingInputMode == CHATTING_INPUT_MODE_KEYBOARD;
    }

    public boolean isFunctionDrawerOpen() {
        return isFunctionDrawerOpen;
    }

    public void onAudioPermissionSuccess() {
        chattingInputMode = CHATTING_INPUT_MODE_AUDIO;
        showAudioPanel();
    }

    /**
     * Selection state doubles as the voice/keyboard choice. Selecting asks for permission and
     * leaves the mode unchanged; deselecting returns to keyboard at once.
     */
    protected void onAudioClick(View sender) {
        sender.setSelected(!sender.isSelected());
        // we need to check audio permission
        if (sender.isSelected()) {
            if (fragmentWeakReference != null) {
                ChattingFragment chattingFragment = fragmentWeakReference.get();
                if (chattingFragment != null) {
                    chattingFragment.requestCheckAudioAuth();
                }
            }
        } else {
            chattingInputMode = CHATTING_INPUT_MODE_KEYBOARD;
            showKeyboardPanel();
        }

        // Runs right after the click, so on selection the listener gets the mode before any
        // permission result, normally still keyboard.
        if (onInputModeChangeListener != null) {
            onInputModeChangeListener.onChattingInputModeChange(chattingInputMode);
        }
    }

    /**
     * Hides both the drawer container and the quick-reply fragment host, so the next open starts
     * without the fragment showing.
     */
    public void closeFunctionDrawer() {
        if (!isFunctionDrawerOpen) {
            return;
        }
        isFunctionDrawerOpen = false;
        functionDrawerContainer.setVisibility(View.GONE);
        functionFragmentView.setVisibility(GONE);
        if (drawerStateChangedListener != null) {
            drawerStateChangedListener.onFunctionDrawerStateChanged(isFunctionDrawerOpen);
        }
    }

    /**
     * Focus is cleared and the keyboard hidden before the drawer appears, so the two do not share
     * the screen. The focus listener closes the drawer again if the input regains focus.
     */
    private void openFunctionDrawer(View sender) {
        if (isFunctionDrawerOpen) {
            return;
        }

        // clear the focus, because we do not need softinput.
        mEditTextWithPastSmiley.clearFocus();
        hideImm(ChattingBottomPanel.this.getContext(), sender);

        isFunctionDrawerOpen = true;
        functionDrawerContainer.setVisibility(View.VISIBLE);
        if (drawerStateChangedListener != null) {
            drawerStateChangedListener.onFunctionDrawerStateChanged(isFunctionDrawerOpen);
        }

    }

    public void setFragmentManager(FragmentManager manager) {
        fragmentManager = manager;
    }

    public void setDrawerItems(final List<PagedGridItem> items) {
        functionDrawerView.setGridItems(items);
    }

    public void notifyNewDrawerItems(final List<PagedGridItem> items) {
        functionDrawerView.refreshGridItems(items);
    }

    /**
     * Hides the grid so that the quick-reply fragment shown next takes the drawer space; the
     * drawer-switch click restores the grid.
     */
    public void onQuickReplyClicked() {
        functionDrawerView.setVisibility(View.GONE);
        Properties properties = new Properties();
        DocInfoEntity doctor = UserHelper.getDoctorInfo(getContext());
        if (doctor != null) {
            if (doctor.id != 0) {
                properties.setProperty("doctorId", String.valueOf(doctor.id));
            }
        }
        showQuickReplyFragment();
    }

    /**
     * Does nothing until setFragmentManager is called. Each call puts a new fragment instance in
     * place of the one already in the host view.
     */
    public void showQuickReplyFragment() {
        if (fragmentManager != null) {
            functionFragmentView.setVisibility(VISIBLE);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            final ChattingPanelQuickReplyFragment fragment = new ChattingPanelQuickReplyFragment();
            transaction.replace(R.id.fl_function_fragment, fragment);
            transaction.commit();
            // The listener is attached right after commit; the transaction runs later, so the
            // fragment is already wired when its views appear.
            fragment.setStatementClickListener(new ChattingPanelQuickReplyFragment.OnQuickReplyStatementClickListener() {
                @Override
                public void onQuickReplyStatementClick(String statement) {
                    mEditTextWithPastSmiley.append(statement);
                    Editable s = mEditTextWithPastSmiley.getText();
                    // Puts the cursor after the appended text; for example, appending "OK" to "Hi
                    // " leaves the cursor at 5.
                    mEditTextWithPastSmiley.setSelection(TextUtils.isEmpty(s) ? 0 : s.length());
                    closeFunctionDrawer();
                }
            });
        }

    }

    /**
     * With a view, the keyboard is hidden for that view's window; with null, toggleSoftInput is
     * used instead, which flips the current keyboard state.
     */
    private void hideImm(Context activityContext, View mFocusView) {
        InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (mFocusView != null) {
                imm.hideSoftInputFromWindow(mFocusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /**
     * Keyboard height is the root view height minus the bottom of the visible frame. For example,
     * root 2340 and bottom 1500 give 840; on API 20+ a 132-pixel navigation bar is subtracted,
     * giving 708.
     */
    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        int softInputHeight = 0;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            softInputHeight = ((Activity) getContext()).getWindow().getDecorView().getRootView().getHeight() - r.bottom;
            if (Build.VERSION.SDK_INT >= 20) {
                softInputHeight = softInputHeight - getSoftButtonsBarHeight();
            }
            // Negative results are logged and returned as they are; getSoftInputHeight clamps them
            // to 0 or ignores them.
            if (softInputHeight < 0) {
                LogUtils.w("value of softInputHeight is below zero!");
            }
            //store softInputHeight
            if (softInputHeight > 0) {
                PreferencesUtils.putInt("smilePanel", softInputHeight);
            }
        }
        return softInputHeight;
    }


    /**
     * getRealMetrics needs API 17, hence the annotation. The result is the gap between full and
     * usable display height, for example 2340 − 2208 = 132; it is 0 when there is no gap or no
     * Activity context.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        int usableHeight = 0;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            usableHeight = metrics.heightPixels;
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }

        return 0;
    }

    /**
     * A stored value of -1 is treated as no stored height. A fresh positive measurement replaces
     * the stored one when it differs. A measurement of 0 or below, which is taken while the keyboard is
     * closed, keeps the stored height.
     */
    public int getSoftInputHeight() {
        int softInputHeight = PreferencesUtils.getInt("smilePanel");
        if (softInputHeight == -1) {
            softInputHeight = Math.max(0, getSupportSoftInputHeight());
            if (softInputHeight != 0) {
                PreferencesUtils.putInt("smilePanel", softInputHeight);
            }
        } else {
            int tempHeight = getSupportSoftInputHeight();
            // For example, stored 800 and measured 760 gives 760, which is saved; measured 0 gives
            // back 800. getSupportSoftInputHeight has already saved any positive value under the
            // same key.
            if (tempHeight != softInputHeight && tempHeight > 0) {
                softInputHeight = tempHeight;
                PreferencesUtils.putInt("smilePanel", softInputHeight);
            }
        }
        return softInputHeight;
    }

    /**
     * The height is applied only when it is nonzero and the view sits in a FrameLayout. Otherwise
     * the view keeps its size, but the window still stops resizing for the keyboard.
     */
    private void alignViewHeightWithSoftInput(View v) {
        int softInputHeight = getSoftInputHeight();

        if (softInputHeight != 0 && v.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
            params.height = softInputHeight;
            v.setLayoutParams(params);
        }

        // ADJUST_NOTHING keeps the window from resizing, so a view sized to the keyboard height
        // can take the keyboard's place without the layout jumping.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        }


    }

    public enum PanelFunctionId {
        FunctionSelectPicture,
        FunctionTakePhoto,
        FunctionQuickReply,
        FunctionSendWelfare,
        FunctionTransferDiag
    }

    /**
     * open is the new value of isFunctionDrawerOpen, reported only when it actually changes.
     */
    public interface OnFunctionDrawerStateChangedListener {
        void onFunctionDrawerStateChanged(boolean open);
    }

    /**
     * Receives CHATTING_INPUT_MODE_KEYBOARD or CHATTING_INPUT_MODE_AUDIO.
     */
    public interface OnChattingInputModeChangeListener {
        void onChattingInputModeChange(int chattingInputMode);
    }
}
