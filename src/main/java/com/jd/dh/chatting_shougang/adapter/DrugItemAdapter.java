/*
 * Binds each drug item of a recycler list into a row showing image, name, label, price and, for
 * one drug type, a dosage line with optional edit controls. The base adapter calls convert once
 * per row. convert wires row, edit and delete clicks to the one DrugAdapterListener set through
 * setDrugAdapterListener, and each callback receives the bound row position. Whether the delete
 * icon, edit controls and usage text show depends on flags carried by each item, so callers set
 * those flags before handing data to the adapter.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.ComprehensiveItemDTO;
import com.jd.dh.common.recyclerview.adapter.BaseQuickAdapter;
import com.jd.dh.common.recyclerview.holder.BaseViewHolder;
import com.jd.dh.common.tools.image.ImageLoader;
import com.jd.dh.common.utils.JfsImgUtil;

import java.util.List;

public class DrugItemAdapter extends BaseQuickAdapter<ComprehensiveItemDTO, BaseViewHolder> {
    /**
     * Shared by all rows and may be null, in which case every click handler does nothing; handlers
     * read it at click time, so it can be set after rows are bound.
     */
    private DrugAdapterListener mListener;

    /**
     * All rows inflate the same drug item layout; the list is handed to the base adapter, and
     * convert reads it back as mData.
     */
    public DrugItemAdapter(RecyclerView recyclerView, int isViewShow, List<ComprehensiveItemDTO> data) {
        super(recyclerView, R.layout.chatting_adapter_item_drug, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, ComprehensiveItemDTO item, final int position, boolean isSelect) {
        ImageView drugIconImv = helper.getView(R.id.chatting_adapter_item_drug_iv);
        TextView nameTv = helper.getView(R.id.chatting_adapter_item_drug_name_tv);
        TextView selfServiceTv = helper.getView(R.id.chatting_adapter_item_drug_self_service_tv);
        TextView petDrugTv = helper.getView(R.id.chatting_adapter_item_pet_drug_tv);
        TextView priceTv = helper.getView(R.id.chatting_adapter_item_drug_price_tv);
        TextView usageTv = helper.getView(R.id.chatting_adapter_item_drug_usage_tv);
        TextView editTv = helper.getView(R.id.chatting_adapter_item_drug_usage_edit_tv);
        ImageView editIv = helper.getView(R.id.chatting_adapter_item_drug_usage_edit_iv);
        View dividerView = helper.getView(R.id.chatting_adapter_item_drug_line);

        // Each handler captures the position this row was bound with, so a click reports that
        // index rather than one computed at click time.
        helper.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.itemClick(position);
                }
            }
        });

        // Hides the divider only under the last row: with three items, position 2 has no line and
        // positions 0 and 1 do.
        if (mData.size() - 1 == position) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
        // Only the first custom label is shown; a null or empty list hides the label view.
        List<String> cusLableList = item.getCusLable();
        if (null != cusLableList && cusLableList.size() > 0) {
            petDrugTv.setVisibility(View.VISIBLE);
            petDrugTv.setText(cusLableList.get(0));
        } else {
            petDrugTv.setVisibility(View.GONE);
        }

        // Text and icon both route to onEdit, so either one acts as the edit button.
        editTv.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onEdit(position);
            }
        });

        editIv.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onEdit(position);
            }
        });

        ImageView deleteImv = helper.getView(R.id.chatting_adapter_item_drug_delete_iv);
        deleteImv.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDelete(position);
            }
        });

        String skuPic = JfsImgUtil.getHttpUrl(item.getSkuPic());
        // Radius 10 is passed to the image loader for a rounded, center-cropped thumbnail.
        ImageLoader.getInstance().displayRoundImageWithCenterCrop(mContext, drugIconImv, skuPic, 10);
        nameTv.setText(item.getSkuName());
        selfServiceTv.setVisibility(item.getJdSelf() ? View.VISIBLE : View.GONE);

        // Adds a yen sign only when it is missing: "12.5" becomes "¥12.5", while "¥12.5" is kept
        // as is.
        if (!item.getSkuPrice().contains("¥")) {
            priceTv.setText("¥" + item.getSkuPrice());
        } else {
            priceTv.setText(item.getSkuPrice());
        }

        // drugType 为 3 时显示用法用量及编辑入口
        if (item.getDrugType() == 3) {
            // A true isDisplayDrugDelete hides the delete icon and false shows it; the other drug
            // type branch applies the same rule.
            if (item.isDisplayDrugDelete()) {
                deleteImv.setVisibility(View.GONE);
            } else {
                deleteImv.setVisibility(View.VISIBLE);
            }

            if (item.isShowEditAndDelete()) {
                editIv.setVisibility(View.VISIBLE);
                editTv.setVisibility(View.VISIBLE);
            } else {
                editTv.setVisibility(View.GONE);
                editIv.setVisibility(View.GONE);
            }


            // Usage text is only the dosage; an empty dosage leaves the text blank, but the view
            // is still made visible.
            StringBuilder usageBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(item.getDosage())) {
                usageBuilder.append(item.getDosage());
            }
            usageTv.setVisibility(View.VISIBLE);
            usageTv.setText(usageBuilder.toString());
        } else {
            if (item.isDisplayDrugDelete()) {
                deleteImv.setVisibility(View.GONE);
            } else {
                deleteImv.setVisibility(View.VISIBLE);
            }
            // Other drug types never show usage or edit controls, whatever showEditAndDelete
            // holds.
            usageTv.setVisibility(View.GONE);
            editTv.setVisibility(View.GONE);
            editIv.setVisibility(View.GONE);
        }

    }

    public void setDrugAdapterListener(DrugAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Each callback receives the adapter position of the tapped row.
     */
    public interface DrugAdapterListener {
        void itemClick(int position);

        void onEdit(int position);

        void onDelete(int position);
    }

}
