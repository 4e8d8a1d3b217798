package com.jd.dh.chatting_shougang.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.adapter.ChattingPageAdapter;
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.common.base.activity.BaseAppCompatActivity;

/**
 * 问诊聊天页：在 ViewPager 中承载 ChattingFragment
 */
public class ChattingActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        InquiryDetailEntity detail = (InquiryDetailEntity) getIntent().getSerializableExtra("inquiry_detail");
        ViewPager viewPager = findViewById(R.id.vp_fragments);
        viewPager.setAdapter(new ChattingPageAdapter(getSupportFragmentManager(), detail, getIntent().getStringExtra("push_type")));
    }
}
