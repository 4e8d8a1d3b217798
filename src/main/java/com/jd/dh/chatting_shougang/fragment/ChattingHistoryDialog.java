/*
 * Shows a scrolling list of chat-history entries in a title-less dialog with a transparent window.
 * newInstance puts the JSON text into the fragment's arguments, and onViewCreated reads it back
 * and parses it with Gson. The parsed list feeds a ChattingHistoryAdapter in a vertical
 * RecyclerView, and a dismiss view closes the dialog.
 */
package com.jd.dh.chatting_shougang.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.adapter.ChattingHistoryAdapter;
import com.jd.dh.chatting_shougang.bean.ChattingHistoryEntity;

import java.util.ArrayList;
import java.util.List;

/** Shows a transferred chat history: a JSON array of ChattingHistoryEntity. */
public class ChattingHistoryDialog extends DialogFragment {
    /**
     * newInstance writes the JSON under this key and onViewCreated reads it, so both must keep
     * using the same key.
     */
    private static final String KEY_HISTORY = "history_json";

    public static ChattingHistoryDialog newInstance(String json) {
        ChattingHistoryDialog dialog = new ChattingHistoryDialog();
        Bundle args = new Bundle();
        args.putString(KEY_HISTORY, json);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both checks guard against a fragment that is shown with no dialog or no window, where
        // there is nothing to style.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Passing false to attachToRoot leaves the view unattached, because the fragment places
        // the returned view itself.
        return inflater.inflate(R.layout.chatting_dialog_transfer_chat_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments or a missing key both lead to a null json, which the next step treats
        // like empty text.
        String json = getArguments() == null ? null : getArguments().getString(KEY_HISTORY);
        // The anonymous TypeToken subclass keeps the element type, which Gson needs to build
        // ChattingHistoryEntity objects rather than plain maps.
        List<ChattingHistoryEntity> list = TextUtils.isEmpty(json) ? null
                : new Gson().<List<ChattingHistoryEntity>>fromJson(json, new TypeToken<List<ChattingHistoryEntity>>() {
        }.getType());
        RecyclerView rv = view.findViewById(R.id.rv_list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // A null list (no text, empty text, or JSON that parses to null) becomes an empty list, so
        // the adapter always gets a list and the dialog shows no rows.
        rv.setAdapter(new ChattingHistoryAdapter(list == null ? new ArrayList<ChattingHistoryEntity>() : list));
        view.findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
