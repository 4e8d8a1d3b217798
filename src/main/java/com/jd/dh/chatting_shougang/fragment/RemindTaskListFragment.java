/*
 * Lists follow-up task items that are passed in as Parcelable arguments, one row per
 * TaskPublishDto, in a vertical RecyclerView. newInstance puts the list into the arguments bundle;
 * initView reads it back, substitutes an empty list when it is missing, and builds the adapter.
 * Each row shows the task text, the creation time and an optional label image whose URL is read
 * from the item's extraInfo map. getAdapter exposes the adapter so callers can work on the rows
 * after the view exists.
 */
package com.jd.dh.chatting_shougang.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.TaskPublishDto;
import com.jd.health.laputa.platform.adapter.base.BaseQuickAdapter;
import com.weltetia.common.utils.JDImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 回访任务列表fragment
 **/
public class RemindTaskListFragment extends Fragment {

    private static final String KEY_REMIND_TASK_LIST = "remind_task_list";
    private static final String KEY_BLOOD_SUGAR_LABEL_IMAGE = "bloodSugarLabelUrl";
    private RecyclerView rv;
    private View contentView;
    private ListAdapter listAdapter;

    public static RemindTaskListFragment newInstance(List<TaskPublishDto> remindTaskDtoList) {
        RemindTaskListFragment fragment = new RemindTaskListFragment();
        Bundle bundle = new Bundle();
        // The list is cast to ArrayList, so callers must pass an ArrayList; any other List type
        // throws ClassCastException here.
        bundle.putParcelableArrayList(KEY_REMIND_TASK_LIST, (ArrayList<? extends Parcelable>) remindTaskDtoList);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns null until onViewCreated has run initView.
     */
    public ListAdapter getAdapter(){
        return listAdapter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.chatting_fragment_remind_task_list, null);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView(view);
    }

    protected void initView(View view) {
        // When there are no arguments, or the key is absent, an empty list is used, so the adapter
        // is never built with null data.
        List<TaskPublishDto> data = null;
        Bundle args = getArguments();
        if (args != null) {
            data = args.getParcelableArrayList(KEY_REMIND_TASK_LIST);
        }
        if (data == null) {
            data = new ArrayList<>();
        }
        rv = view.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(layoutManager);
        listAdapter = new ListAdapter(data);
        rv.setAdapter(listAdapter);
    }


    static class ListHolder extends RecyclerView.ViewHolder {

        public TextView tvContent;
        public TextView tvTime;
        public SimpleDraweeView ivLabel;

        public ListHolder(@NonNull View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivLabel = itemView.findViewById(R.id.iv_label);
        }
    }

    /**
     * Overriding createBaseViewHolder makes the base adapter create ListHolder instances, so
     * convert gets typed view fields and no id lookups per bind.
     */
    public static class ListAdapter extends BaseQuickAdapter<TaskPublishDto, ListHolder> {
        public ListAdapter(@Nullable List<TaskPublishDto> data) {
            super(R.layout.chatting_item_remind_task_list, data);
        }

        @Override
        protected ListHolder createBaseViewHolder(View view) {
            return new ListHolder(view);
        }

        @Override
        protected void convert(@NonNull ListHolder holder, TaskPublishDto item) {
            // Empty content is made INVISIBLE so the row keeps its height, while an empty time
            // below is made GONE and takes no space.
            if(TextUtils.isEmpty(item.taskContent)) {
                holder.tvContent.setVisibility(View.INVISIBLE);
                holder.tvContent.setText("");
            } else {
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(item.taskContent);
            }
            if(TextUtils.isEmpty(item.taskCreateTimeStr)) {
                holder.tvTime.setVisibility(View.GONE);
            } else {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvTime.setText(item.taskCreateTimeStr);
            }

            // hasImage stays false unless extraInfo maps bloodSugarLabelUrl to a non-empty String.
            // For example, a value of 5 or "" leaves it false, and the label is hidden so a
            // recycled row does not keep a previous image showing.
            boolean hasImage = false;
            if (item.extraInfo != null) {
                Object o = item.extraInfo.get(KEY_BLOOD_SUGAR_LABEL_IMAGE);
                if (o != null && o instanceof String) {
                    String url = (String) o;
                    if (!TextUtils.isEmpty(url)) {
                        hasImage = true;
                        holder.ivLabel.setVisibility(View.VISIBLE);
                        JDImageUtils.displayImage(url, holder.ivLabel);
                    }
                }
            }
            if (!hasImage) {
                holder.ivLabel.setVisibility(View.GONE);
            }
        }
    }
}
