/*
 * Supplies fragments to a ViewPager. The list holds one ChattingFragment built from the inquiry
 * detail and push type, so only page 0 exists. getPageTitle also has titles for positions 1 and 2,
 * and any other position gets the first title.
 */
package com.jd.dh.chatting_shougang.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.chatting_shougang.fragment.ChattingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：ViewPager Adapter
 *
 */
public class ChattingPageAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList = new ArrayList<>();

    public ChattingPageAdapter(FragmentManager fm, InquiryDetailEntity entity) {
        // The two-argument form passes a null push type to the fragment.
        this(fm, entity, null);
    }

    // 初始化Fragment列表
    public ChattingPageAdapter(FragmentManager fm, InquiryDetailEntity detailEntity, String pushType) {
        super(fm);
        // Created eagerly here; getItem returns this same instance instead of building a new one.
        fragmentList.add(ChattingFragment.newInstance(detailEntity, pushType));
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // Always 1, since the constructor adds exactly one fragment.
        return fragmentList != null ? fragmentList.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
            default:
                return "问诊对话";
            case 1:
                return "诊疗记录";
            case 2:
                return "患者档案";
        }
    }
}
