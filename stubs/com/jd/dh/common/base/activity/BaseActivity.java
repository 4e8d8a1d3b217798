/*
 * Stand-in for the host app's BaseActivity: an AppCompatActivity whose setLayout puts a Toolbar (the action
 * bar, with a back arrow) above the given layout; status-bar colour, messages and a request dialog.
 */
package com.jd.dh.common.base.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jd.dh.common.tools.dialog.JdLoadingDialog;
import com.jd.dh.common.tools.toast.JdToast;

public class BaseActivity extends AppCompatActivity {
    protected Toolbar mToolbar;
    protected PaletteColor mPaletteColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        mPaletteColor = new PaletteColor();
        mToolbar = new Toolbar(this);
    }

    public void setLayout(int layoutResId) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mToolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        getLayoutInflater().inflate(layoutResId, root, true);
        root.getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** The window title (the activity's label) fills the Toolbar here; a title the screen set on mToolbar stays. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        CharSequence title = mToolbar.getTitle();
        super.onPostCreate(savedInstanceState);
        if (title != null) {
            mToolbar.setTitle(title);
        }
    }

    public ActionBar getActionBarWrapper() {
        return getSupportActionBar();
    }

    public void showMsg(String msg) {
        JdToast.toast(msg);
    }

    public void showMyMsg(boolean ok, String msg) {
        JdToast.toast(msg);
    }

    public void showRequestDialog() {
        new JdLoadingDialog.Builder(getSupportFragmentManager()).message("请求中...").build().show();
    }

    public void dismissRequestDialog() {
        JdLoadingDialog.Companion.dismiss();
    }

    public class PaletteColor {
        public void paletteStatusBarColor(int color) {
            getWindow().setStatusBarColor(color);
        }
    }
}
