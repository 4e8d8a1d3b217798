/*
 * Supplies ListDialog's rows: each row inflates chatting_item_list_dialog and shows one item as
 * text.
 */
package com.jd.dh.chatting_shougang.utils.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.adapter.VHAdapter;

/** The rows of ListDialog: one text per item. */
public class ListDialogAdapter extends VHAdapter {

    public ListDialogAdapter(Activity context) {
        super(context);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new VH() {
            // Set by setupViewItem; fillViewItem relies on that having run first for this holder.
            private TextView text;

            @Override
            public void setupViewItem(View view, int position) {
                text = view.findViewById(R.id.item_list_dialog_text);
            }

            @Override
            public void fillViewItem(Object data, int position) {
                // A null item shows an empty row; anything else shows its String.valueOf text.
                text.setText(data == null ? "" : String.valueOf(data));
            }
        };
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        // attachToRoot is false, so the list, not the inflater, adds the row to parent.
        return mInflater.inflate(R.layout.chatting_item_list_dialog, parent, false);
    }
}
