/*
 * Replaces each URLSpan in a TextView's spannable text with a private ClickableSpan that asks for
 * confirmation in a dialog before opening the link. On confirmation, the link opens through an
 * ACTION_VIEW intent. The span holds the Activity only weakly and falls back to the clicked view's
 * context if the Activity is gone. It does not create any links itself; it only rewraps spans
 * already in the text.
 */
package com.jd.dh.chatting_shougang.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jd.dh.R;
import com.jd.dh.common.dialog.JDAlertDialog;

import java.lang.ref.WeakReference;

public class TextViewURLHandler {

    /**
     * <p>
     * If a TextView contains URLs, replace the URLSpans with our own JDURLSpans, which ask the user
     * for confirmation before opening the link in a browser.
     * </p>
     *
     * @param activity
     * @param textView
     */
    public static void handleTextViewURL(@NonNull Activity activity, @NonNull final TextView textView) {
        CharSequence text = textView.getText();
        // Plain text that is not Spannable has no URLSpans and is left untouched.
        if (text instanceof Spannable) {
            int length = text.length();
            Spannable spannable = (Spannable) textView.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, length, URLSpan.class);
            // Spans are read from the original text, while changes go into this copy, so the start
            // and end positions always come from the unmodified spannable.
            SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
            for (URLSpan urlSpan : urlSpans) {
                builder.removeSpan(urlSpan);
                final String urlString = urlSpan.getURL();
                JDURLSpan jdurlSpan = new JDURLSpan(activity, urlString);
                // SPAN_EXCLUSIVE_INCLUSIVE means text inserted right after a link becomes part of
                // it, while text inserted before it does not.
                builder.setSpan(jdurlSpan, spannable.getSpanStart(urlSpan),
                        spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // Setting the text again is required, because the spans were changed on a copy, not on
            // the view's own text.
            textView.setText(builder);
        }
    }

    private static class JDURLSpan extends ClickableSpan {
        private String url;
        /**
         * A weak reference keeps a span stored in the TextView from holding the Activity in
         * memory.
         */
        private WeakReference<Activity> weakActivity;

        JDURLSpan(Activity activity, String url) {
            this.url = url;
            this.weakActivity = new WeakReference<>(activity);
        }

        String getURL() {
            return this.url;
        }

        @Override
        public void onClick(final View widget) {
            // A click on an empty URL does nothing, and so does a click after the Activity has
            // been collected.
            if (!TextUtils.isEmpty(getURL())) {

                final Activity activity = weakActivity.get();
                if (activity != null) {

                    // The dialog can't be dismissed by back or an outside tap, and the negative
                    // button's listener does nothing.
                    new JDAlertDialog.Builder(activity)
                            .setTitle(R.string.chatting_dialog_prompt_title)
                            .setMessage(R.string.chatting_url_security_risk_alert_tip)
                            .setCancelable(false)
                            .setNegativeButton(R.string.chatting_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton(R.string.chatting_open, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The Activity is read again when the user confirms; if it is
                                    // gone by then, the clicked view's context is used.
                                    Context context = weakActivity.get();
                                    openURLOnBrowser((null == context ? widget.getContext() : context));
                                }
                            }).create().show();
                }
            }
        }

        private void openURLOnBrowser(@NonNull Context context) {
            Uri uri = Uri.parse(this.getURL());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Tagging the intent with this app's package name lets a browser reuse one window for
            // links opened from this app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());

            try {
                // If no app can handle the URI, only a warning is logged and the click has no
                // visible effect.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
            }
        }

    }
}
