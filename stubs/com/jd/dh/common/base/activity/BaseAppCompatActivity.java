/* Stand-in for the host app's BaseAppCompatActivity: an AppCompatActivity with a loading dialog. */
package com.jd.dh.common.base.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.dh.common.tools.dialog.JdLoadingDialog;

public class BaseAppCompatActivity extends AppCompatActivity {
    public void showLoading(String message) {
        new JdLoadingDialog.Builder(getSupportFragmentManager()).message(message).build().show();
    }

    public void dismissLoading() {
        JdLoadingDialog.Companion.dismiss();
    }
}
