/*
 * Shows a bottom dialog that splits a list of reminder groups into tabs, with one
 * RemindTaskListFragment page per group, and hands the current page's tasks to an
 * OnProcessListener when the handle button is tapped. newDialog packs the groups into the fragment
 * arguments. onViewCreated binds the views, reads the groups back and dismisses the dialog when
 * they are missing or empty; otherwise setupViews builds the tabs, the pager and all listeners.
 * Each tab's title is restyled through updateSelect as the selection changes, and the button label
 * follows the selected group's categoryId. The listener has to be set through setOnProcessListener
 * before the button is tapped.
 */
package com.jd.dh.chatting_shougang.utils.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.ResponseQueryRemindList;
import com.jd.dh.chatting_shougang.bean.TaskPublishDto;
import com.jd.dh.chatting_shougang.fragment.RemindTaskListFragment;
import com.jd.lib.un.basewidget.widget.tab.ExTabLayout;

import java.util.ArrayList;
import java.util.List;

public class DoctorRemindTaskListDialog extends JdhBottomDialog {
    /**
     * Argument key under which newDialog stores the group list and onViewCreated reads it back.
     */
    private static final String KEY_REMIND_TASK_RESPONSE = "remind_task_response";
    /**
     * Tab title size used by updateSelect, in dip because AbsoluteSizeSpan is built with its dip
     * flag set to true.
     */
    private static final int SIZE_TEXT = 16;

    private View contentView;

    private ExTabLayout tlTab;
    private SimpleDraweeView ivClose;
    private View vLine;
    private ViewPager vpContent;
    private TextView tvHandle;

    /**
     * Tab titles by position, filled in setupViews and read by ListPagerAdapter.getPageTitle when
     * setupWithViewPager labels the tabs.
     */
    private String[] tabs;
    private OnProcessListener listener;

    /**
     * The cast needs an ArrayList; any other List implementation fails here with
     * ClassCastException before the dialog is built.
     */
    public static DoctorRemindTaskListDialog newDialog(List<ResponseQueryRemindList> list) {
        DoctorRemindTaskListDialog dialog = new DoctorRemindTaskListDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_REMIND_TASK_RESPONSE, (ArrayList<? extends Parcelable>) list);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and kept in contentView so that setupViews can attach a
        // one-shot global layout listener to it.
        contentView = inflater.inflate(R.layout.chatting_dialog_remind_task_list, null, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first because setupViews and the close button use these fields.
        initView(view);
        Bundle bundle = getArguments();
        if (bundle == null) {
            getDialog().dismiss();
            return;
        }
        List<ResponseQueryRemindList> response = bundle.getParcelableArrayList(KEY_REMIND_TASK_RESPONSE);
        // A missing or empty list dismisses at once, so setupViews can rely on element 0 existing.
        if (response == null || response.size() == 0) {
            getDialog().dismiss();
            return;
        }
        setupViews(response);
    }

    private void initView(View view) {
        tlTab = view.findViewById(R.id.tl_tab);
        ivClose = view.findViewById(R.id.iv_close);
        vLine = view.findViewById(R.id.v_line);
        vpContent = view.findViewById(R.id.vp_content);
        tvHandle = view.findViewById(R.id.tv_handle);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });
    }

    /**
     * Builds one tab and one fragment per group in list order, so tab i, tabs[i] and
     * fragments.get(i) all describe the same group. The pager then takes the fragments, and
     * setupWithViewPager relabels the tabs from getPageTitle.
     */
    private void setupViews(List<ResponseQueryRemindList> response) {
        List<RemindTaskListFragment> fragments = new ArrayList<>();
        tabs = new String[response.size()];
        for (int i = 0; i < response.size(); i++) {
            ResponseQueryRemindList data = response.get(i);
            tabs[i] = data.title;
            ExTabLayout.Tab tab = tlTab.newTab();
            // Only the first tab is added as selected and styled as selected; every other tab gets
            // the unselected style.
            tlTab.addTab(tab, i == 0);
            updateSelect(tab, i == 0);
            fragments.add(RemindTaskListFragment.newInstance(data.data));
        }
        ListPagerAdapter adapter = new ListPagerAdapter(getChildFragmentManager(), fragments);
        vpContent.setAdapter(adapter);
        tlTab.setupWithViewPager(vpContent);
        // Replaces the close handler installed by initView.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        tvHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the pager's current page as an index into fragments, which is valid because
                // fragments was filled in the same order as the pages.
                int position = vpContent.getCurrentItem();
                RemindTaskListFragment fragment = fragments.get(position);
                RemindTaskListFragment.ListAdapter adapter = fragment.getAdapter();
                // A null adapter or an empty task list makes the tap do nothing; otherwise the
                // whole list is passed to the listener.
                if (adapter == null) {
                    return;
                }
                List<TaskPublishDto> publishDtoList = adapter.getData();
                if (publishDtoList != null && !publishDtoList.isEmpty()) {
                    listener.onProcess(publishDtoList);
                }
            }


        });
        tlTab.addOnTabSelectedListener(new ExTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(ExTabLayout.Tab tab) {
                // Styles the new tab as selected, then picks the button label from that group's
                // categoryId: "10" selects the blood-sugar string, and any other value selects the
                // doctor string.
                updateSelect(tab, true);
                int position = tlTab.getSelectedTabPosition();
                // Guards against a position of -1 or one past the end of the group list.
                if (position < 0 || position >= response.size()) {
                    return;
                }
                if ("10".equals(response.get(position).categoryId)) {
                    tvHandle.setText(R.string.chatting_btn_remind_dialog_blood_sugar);
                } else {
                    tvHandle.setText(R.string.chatting_btn_remind_dialog_doctor);
                }
            }

            @Override
            public void onTabUnselected(ExTabLayout.Tab tab) {
                updateSelect(tab, false);
            }

            @Override
            public void onTabReselected(ExTabLayout.Tab tab) {

            }
        });
        // Runs once after a layout pass. It reapplies the styling to every tab's current text with
        // tab 0 treated as selected, then unregisters itself so that later layout passes don't
        // overwrite the styling of a tab the user selects.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int tabSize = tlTab.getTabCount();
                for (int i = 0; i < tabSize; i++) {
                    ExTabLayout.Tab tab = tlTab.getTabAt(i);
                    updateSelect(tab, i == 0);
                }
                // 移除此监听
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // This is the initial button label for the first group, shown until a tab selection event
        // sets it.
        if ("10".equals(response.get(0).categoryId)) {
            tvHandle.setText(R.string.chatting_btn_remind_dialog_blood_sugar);
        } else {
            tvHandle.setText(R.string.chatting_btn_remind_dialog_doctor);
        }
    }

    /**
     * Rebuilds the tab text as spans covering every character: bold with the selected colour when
     * isSelected, otherwise normal weight with the unselected colour, both at SIZE_TEXT dip.
     * toString drops any earlier spans, so repeated calls never stack styles. A tab with null text
     * is left unchanged.
     */
    private void updateSelect(ExTabLayout.Tab tab, boolean isSelected) {
        if (tab == null || tab.getText() == null) {
            return;
        }
        String textStr = tab.getText().toString();
        SpannableString sString = new SpannableString(textStr);
        // set bold
        sString.setSpan(new StyleSpan(isSelected ? Typeface.BOLD : Typeface.NORMAL),
                0, textStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // change text color
        sString.setSpan(new ForegroundColorSpan(isSelected ?
                        getContext().getResources().getColor(R.color.chatting_indicator_text_select)
                        : getContext().getResources().getColor(R.color.chatting_indicator_text_un_select)),
                0, textStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // change text size
        sString.setSpan(new AbsoluteSizeSpan(SIZE_TEXT, true), 0, textStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tab.setText(sString);
    }

    /**
     * Serves the prebuilt fragments by index and takes page titles from the dialog's tabs array;
     * an out-of-range title position gives an empty string.
     */
    private class ListPagerAdapter extends FragmentPagerAdapter {
        private List<RemindTaskListFragment> fragments;

        /**
         * A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
         */
        public ListPagerAdapter(FragmentManager fm, List<RemindTaskListFragment> fragments) {
            super(fm);
            this.fragments = fragments;
            if (this.fragments == null) {
                this.fragments = new ArrayList<RemindTaskListFragment>();
            }
        }

        /**
         * Clears and refills the same list object that was passed to the constructor, so in
         * setupViews the list read by the handle button's click handler changes along with it.
         */
        public void setNewData(List<RemindTaskListFragment> fragments) {
            if (!this.fragments.isEmpty()) {
                this.fragments.clear();
            }
            if (fragments != null && fragments.size() > 0) {
                this.fragments.addAll(fragments);
            }
            this.notifyDataSetChanged();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (tabs == null || position < 0 || position >= tabs.length) {
                return "";
            }
            return tabs[position];
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Must be called before the handle button is tapped, because the click handler calls the
     * listener without a null check.
     */
    public void setOnProcessListener(OnProcessListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the full task list of the page that was showing when the handle button was tapped.
     */
    public interface OnProcessListener {
        void onProcess(List<TaskPublishDto> taskList);
    }
}
