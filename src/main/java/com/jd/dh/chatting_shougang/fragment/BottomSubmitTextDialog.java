/*
 * Bottom dialog with a text box capped at 200 characters, a live "count/200" counter and a submit
 * button that passes the typed text to a listener. newDialog stores the hint in the fragment
 * arguments so it survives re-creation, and onViewCreated applies it. onViewCreated also wires the
 * watcher and length filter, then after the first layout posts a delayed request to show the soft
 * keyboard. onDestroyView removes any pending keyboard request so it does not run after the view
 * is gone.
 */
package com.jd.dh.chatting_shougang.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jd.dh.R;

public class BottomSubmitTextDialog extends DialogFragment {

    /**
     * Used both as the counter's separator and as the marker for where the colored span ends.
     */
    private static final String SPLIT_TEXT = "/";
    private static final String KEY_HINT_TEXT = "hintText";
    private static final int MAX_LENGTH = 200;
    /**
     * Delay in milliseconds between the first layout pass and the keyboard request.
     */
    private static final int SHOW_INPUT_METHOD_MILLISECOND = 100;

    private EditText etInput;
    private TextView tvSubmit;
    private TextView tvCount;
    private OnSubmitListener listener;
    private View contentView;
    private String hintText;

    /**
     * Bound to the main looper, so the posted runnable runs on the UI thread where views may be
     * touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable showInputMethodRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod();
        }
    };

    public BottomSubmitTextDialog() {
    }

    /**
     * Hint goes through arguments rather than a field so the framework can restore it when the
     * fragment is re-created.
     */
    public static BottomSubmitTextDialog newDialog(String hintText) {
        BottomSubmitTextDialog dialog = new BottomSubmitTextDialog();
        Bundle args = new Bundle();
        args.putString(KEY_HINT_TEXT, hintText);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomMenuStyle);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            // 出现在底部
            window.setGravity(Gravity.BOTTOM);
            // 让对话框全屏
            window.getDecorView().setPadding(0, 0, 0, 0);
            // Full width, height fitted to the content, so the panel spans the bottom edge.
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }
        return dialog;
    }

    private void showInputMethod() {
        // The runnable can fire late, after the fragment has left its context, so both are checked
        // first.
        if (null == etInput || null == getContext()) {
            return;
        }
        // Focus is requested first because showSoftInput targets the focused view.
        etInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.chatting_dialog_submit_text, null, false);
        initView(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            hintText = getArguments().getString(KEY_HINT_TEXT);
            etInput.setHint(hintText);
        }

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCountText();
                // Submit is enabled only while the box holds at least one character.
                tvSubmit.setEnabled(etInput.getText().length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });

        // The filter blocks input past 200 characters, so the counter tops out at 200/200.
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        // Called once up front so the counter reads 0/200 in gray before any typing.
        updateCountText();

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = etInput.getText().toString();
                if (null != listener) {
                    // The text is passed unchanged; the dialog stays open, so dismissing it is up
                    // to the caller.
                    listener.onSubmit(text);
                }
            }
        });

        // One-shot listener: it removes itself after the first layout, so the keyboard request is
        // posted only once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handler.postDelayed(showInputMethodRunnable, SHOW_INPUT_METHOD_MILLISECOND);
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void updateCountText() {
        // With 12 characters this builds "12/200"; indexOf("/") is 2, so the span below colors
        // just "12".
        String countText = etInput.getText().length() + SPLIT_TEXT + MAX_LENGTH;
        boolean emptyInput = etInput.getText().length() == 0;
        // Gray while the input is empty, blue once text is present; the "/200" part keeps the
        // view's own color.
        int colorId = emptyInput ? R.color.chatting_gray_submit_text_dialog_btn : R.color.chatting_blue_submit_text_dialog_btn;
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(colorId));
        SpannableString spannableString = new SpannableString(countText);
        spannableString.setSpan(span, 0, countText.indexOf(SPLIT_TEXT), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCount.setText(spannableString);
    }

    private void initView(View view) {
        etInput = view.findViewById(R.id.et_input);
        tvSubmit = view.findViewById(R.id.tv_submit);
        tvCount = view.findViewById(R.id.tv_count);
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a keyboard request that has not run yet so it cannot fire after the view is torn
        // down.
        handler.removeCallbacks(showInputMethodRunnable);
    }

    public interface OnSubmitListener {
        /**
         * Receives the full text of the box at the moment submit is clicked.
         */
        void onSubmit(String input);
    }
}
