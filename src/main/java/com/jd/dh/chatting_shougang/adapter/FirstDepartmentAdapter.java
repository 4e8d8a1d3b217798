/*
 * Lists first-level departments in a RecyclerView, showing each name and highlighting those whose
 * selected flag is set. The click listener is attached once per holder in onCreateViewHolder. It
 * reports the clicked position and that department's deptId to the Callback. The adapter changes
 * no selection flag itself, so the highlight moves only after the caller updates the data and
 * rebinds, for example through updateDeptList.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.DepartmentInfoVO;

import java.util.List;

/**
 * FileName: FirstDepartmentAdapter
 * Description: 一级科室
 */
public class FirstDepartmentAdapter extends RecyclerView.Adapter<FirstDepartmentAdapter.FirstDepartmentViewHolder> {

    private List<DepartmentInfoVO> dataList;
    private Callback callback;

    public FirstDepartmentAdapter(List<DepartmentInfoVO> dataList, Callback callback) {
        this.dataList = dataList;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // dataList must be non-null; the constructor does not substitute an empty list.
        return dataList.size();
    }

    @Override
    public FirstDepartmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final FirstDepartmentViewHolder holder = new FirstDepartmentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chatting_listitem_first_dept_choose, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at creation, because one
                // holder is rebound to many positions.
                int pos = holder.getLayoutPosition();
                callback.onItemClick(pos, dataList.get(pos).deptId);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(FirstDepartmentViewHolder holder, int position) {
        DepartmentInfoVO dept = dataList.get(position);
        holder.title.setText(dept.deptName);
        // Both branches set the text color and background because holders are recycled and would
        // otherwise keep the previous row's highlight.
        if (dept.selected) {
            holder.title.setTextColor(Color.parseColor("#689CDD"));
            holder.title.setBackgroundColor(Color.WHITE);
        } else {
            holder.title.setTextColor(Color.parseColor("#3D3F50"));
            holder.title.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Replaces the contents in place, in the same list object the constructor received, then
     * redraws every row.
     */
    public void updateDeptList(List<DepartmentInfoVO> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    class FirstDepartmentViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        FirstDepartmentViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    public interface Callback {
        void onItemClick(int pos, String id);
    }
}
