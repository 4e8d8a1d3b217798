/*
 * Creates and shows ready-made dialogs: a spinning loading indicator with optional text and
 * auto-close, and a notice with a title, a message and an OK button. Each show method builds a new
 * Dialog, ties it to the Activity when the context is a live Activity, shows it, and returns it so
 * the caller can later pass it to closeDialog. closeDialog dismisses only dialogs whose owner
 * Activity is set and not finishing.
 */
package com.jd.dh.chatting_shougang.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.dh.R;

public class LoadingDialogUtil {
    //无参显示自定义的dialog，默认的,不自动关闭
    public static Dialog showLoadingDialog(Context context) {
        // With icon id 0 and empty text, showToastDialog still animates the layout's own image,
        // and a closeSec of -1 disables auto-close.
        return showToastDialog(context, "", 0, true, false, -1);
    }

    //自定义一个有自定义文字显示的dialog,不自动关闭
    public static Dialog showLoadingDialog(Context context,
                                           String loadingTips) {
        // Uses the loading drawable as the spinning icon and keeps the dialog open until it is
        // closed.
        return showToastDialog(context, loadingTips,
                R.drawable.loading, true, false, -1);
    }

    /**
     * 自定义个性dialog
     *
     * @param context
     * @param loadingTips
     */

    public static Dialog showToastDialog(Context context, String loadingTips, int iconResId, boolean showIcon, boolean cancelAble, final long closeSec) {
        // Icon rules: a positive iconResId is shown and marked for animation. With no icon, tip
        // text hides the image, while an empty tip keeps the layout's image and marks it for
        // animation. The animation runs only when showIcon is also true.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_dialog_toast, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_loading_view);// 获取整个布局
        TextView tipTextView = (TextView) v.findViewById(R.id.tv_loading);// 页面中显示文本
        if (TextUtils.isEmpty(loadingTips)) {
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(loadingTips);// 显示文本
        }

        ImageView loadImageView = (ImageView) v
                .findViewById(R.id.iv_loading); // 加载动画
        boolean showAnim = false;
        if (iconResId > 0) {
            loadImageView.setVisibility(View.VISIBLE);
            loadImageView.setImageResource(iconResId); //设置icon
            showAnim = true;
        } else {
            if (!TextUtils.isEmpty(loadingTips)) {
                loadImageView.setVisibility(View.GONE);
            } else {
                showAnim = true;
            }
        }

        // 加载动画
        if (showAnim && showIcon) {
            // One full turn about the image centre every 1000 ms, repeated forever at a constant
            // speed.
            RotateAnimation rotate = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setFillAfter(true);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);// 设置重复次数
            rotate.setInterpolator(new LinearInterpolator());
            loadImageView.startAnimation(rotate);
        }

        // 创建自定义样式dialog
        final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // cancelAble controls both the back key and taps outside the dialog.
        loadingDialog.setCancelable(cancelAble);// 是否可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(cancelAble); // 点屏幕是否要dismiss
        // The owner is set only for an Activity that is not destroyed; a dialog without an owner
        // is never dismissed by closeDialog.
        if ((context instanceof Activity) && !((Activity) context).isDestroyed()) {
            loadingDialog.setOwnerActivity((Activity) context);
        }
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);

        loadingDialog.show();

        // postDelayed takes milliseconds, so a closeSec of 3000 closes the dialog after three
        // seconds. The no-argument Handler binds to the calling thread's Looper, and the isShowing
        // check skips a dialog that is already closed.
        if (closeSec > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                }
            }, closeSec);
        }
        return loadingDialog;

    }

    //无rx通知
    public static Dialog showNoRxDialog(Context context, String title, String message) {
        // Builds a cancelable notice dialog; an empty title or message leaves the layout's default
        // text in that view.
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.chatting_dialog_norx, null);// 得到加载view
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.dialog_loading_view);// 获取整个布局

        // 页面中显示文本
        if (!TextUtils.isEmpty(title)) {
            TextView textTitle = (TextView) contentView.findViewById(R.id.norx_title);
            textTitle.setText(title);
        }


        // 页面中显示文本
        if (!TextUtils.isEmpty(message)) {
            TextView textMsg = (TextView) contentView.findViewById(R.id.norx_msg);
            textMsg.setText(message);
        }
        // 创建自定义样式dialog
        final Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(true); // 点屏幕是否要dismiss
        if ((context instanceof Activity) && !((Activity) context).isDestroyed()) {
            loadingDialog.setOwnerActivity((Activity) context);
        }
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

        // OK cancels rather than dismisses, so a cancel listener set by the caller also fires.
        TextView ok = (TextView)contentView.findViewById(R.id.norx_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.cancel();
            }
        });

        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();
        return loadingDialog;

    }

    /**
     * 关闭dialog
     *
     * @param mDialog
     */
    public static void closeDialog(Dialog mDialog) {
        // Dismisses only when the dialog has an owner Activity that is not finishing; dialogs
        // created with a non-Activity context or a destroyed Activity are left open by this
        // method.
        if (mDialog != null && mDialog.getOwnerActivity() != null && !mDialog.getOwnerActivity().isFinishing()) {
            mDialog.dismiss();
        }
    }

}
