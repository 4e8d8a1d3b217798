package com.jd.dh.chatting_shougang.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.jd.dh.common.base.activity.BaseAppCompatActivity;

/**
 * 全屏Activity基类：无标题栏、无状态栏
 */
public class BaseFullScreenActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
