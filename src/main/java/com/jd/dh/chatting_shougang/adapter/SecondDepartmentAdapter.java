/*
 * Shows second-level departments in a RecyclerView, drawing selected ones in blue with a visible
 * check mark and others in grey with it hidden. Selection state lives in each
 * DepartmentInfoVO.selected field, and nothing here changes it. A tap only reports its position
 * and deptId to the Callback. The owner updates the flags and then calls updateDataList to redraw.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.DepartmentInfoVO;

import java.util.List;

public class SecondDepartmentAdapter extends RecyclerView.Adapter<SecondDepartmentAdapter.SecondDepartmentViewHolder> {
    /**
     * This is the list passed to the constructor, held by reference. updateDataList clears and
     * refills that same list, so the caller's list changes too.
     */
    private List<DepartmentInfoVO> dataList;

    private Callback callback;

    public SecondDepartmentAdapter(List<DepartmentInfoVO> data, Callback callback) {
        this.dataList = data;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public SecondDepartmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click listener is attached once per holder, not per bind.
        final SecondDepartmentViewHolder holder = new SecondDepartmentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chatting_listitem_second_dept_choose, parent, false));
        //点击选中
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so it follows the holder's current
                // row even after it has been rebound.
                int pos = holder.getLayoutPosition();
                callback.onItemClick(pos, dataList.get(pos).deptId);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SecondDepartmentViewHolder holder, int position) {
        DepartmentInfoVO departmentInfo = dataList.get(position);

        holder.title.setText(departmentInfo.deptName);
        // Both branches set the text colour and the check mark visibility, because reused holders
        // would otherwise keep the previous row's state.
        if (departmentInfo.selected) {
            holder.title.setTextColor(Color.parseColor("#689CDD"));
            holder.checker.setVisibility(View.VISIBLE);
        } else {
            holder.title.setTextColor(Color.parseColor("#3D3F50"));
            holder.checker.setVisibility(View.GONE);
        }
    }

    public void updateDataList(List<DepartmentInfoVO> data) {
        dataList.clear();
        dataList.addAll(data);
        // A full refresh redraws every row, so selection changes made in the data show up.
        notifyDataSetChanged();
    }

    class SecondDepartmentViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView checker;

        SecondDepartmentViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            checker = (ImageView) itemView.findViewById(R.id.checker);
        }
    }

    public interface Callback {
        void onItemClick(int position, String deptId);
    }
}
