/*
 * Shows a dialog pinned to the bottom of the screen that pages through the chat history for one
 * diagId and sid. The two values travel in the arguments bundle so that onCreateView can reload
 * them, and onActivityCreated wires the list and pull-to-refresh before firing the first request.
 * Each request asks for ten messages of the current page. The first page either replaces the list
 * or shows the empty view, while each later page, fetched by pulling down, is inserted above the
 * rows already shown. The server's nextPage sets the next request, and refreshing is switched off
 * once pageNo reaches totalPage.
 */
package com.jd.dh.chatting_shougang.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.adapter.ChattingHistoryDialogAdapter;
import com.jd.dh.chatting_shougang.bean.ChattingHistoryResp;
import com.jd.dh.common.tools.network.ColorAction;
import com.jd.dh.common.tools.network.ColorResponse;
import com.jd.dh.common.tools.network.ColorResponseHandler;
import com.jd.dh.common.tools.network.HttpSettingsUtils;
import com.jd.dh.common.utils.ScreenUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BottomChattingHistoryDialogFragment extends DialogFragment {

    private long diagId;

    /**
     * The page the next request asks for. It starts at 1 and, after each response that contains
     * messages, becomes the server's nextPage. The callback's first-page branch tests this field,
     * not the argument passed to initData.
     */
    private int currentPage = 1;

    private String sid;

    private ChattingHistoryDialogAdapter historyAdapter;

    /**
     * Stores diagId and sid in the arguments bundle as well as in the fields, because onCreateView
     * reloads both from the arguments.
     */
    public BottomChattingHistoryDialogFragment(long diagId, String sid) {
        this.diagId = diagId;
        this.sid = sid;
        setArguments(new Bundle());
        getArguments().putLong("diagId", diagId);
        getArguments().putString("sid", sid);
    }

    /**
     * Used by the system when it recreates the fragment; diagId and sid come back from the arguments.
     */
    public BottomChattingHistoryDialogFragment() {
    }

    private View cancel;

    private SmartRefreshLayout smartRefreshLayout;

    private RecyclerView historyRv;

    private LinearLayout emptyLl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(1);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // Reads from the arguments rather than the fields, so the values are present even when the
        // framework rebuilt this instance with the empty constructor and restored its arguments.
        diagId = getArguments().getLong("diagId");
        sid = getArguments().getString("sid");
        View view = inflater.inflate(R.layout.chatting_dialog_bottom_chat_history, container, false);
        cancel = view.findViewById(R.id.chat_history_dialog_close);
        smartRefreshLayout = view.findViewById(R.id.chat_history_dialog_srf);
        historyRv = view.findViewById(R.id.chat_history_dialog_rv);
        emptyLl = view.findViewById(R.id.chat_history_dialog_empty_ll);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        historyAdapter = new ChattingHistoryDialogAdapter(historyRv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Anchors the content to the bottom, so the first page sits at the foot of the dialog and
        // pages later added at index 0 appear above it.
        linearLayoutManager.setStackFromEnd(true);
        historyRv.setLayoutManager(linearLayoutManager);
        historyRv.setAdapter(historyAdapter);
        // Each pull requests whatever page the currentPage field holds at that moment.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData(diagId, currentPage, sid);
            }
        });
        initData(diagId, currentPage, sid);
    }

    /**
     * The parameters shadow the fields of the same name, so the callback writes through
     * BottomChattingHistoryDialogFragment.this to update the field.
     */
    private void initData(long diagId, int currentPage, String sid) {
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("diagId", diagId);
        postMap.put("pageNo", currentPage);
        postMap.put("sid", sid);
        postMap.put("pageSize", 10);
        // The request runs on the io scheduler and the result is delivered on the main thread,
        // because the callback changes views.
        HttpSettingsUtils.httpSettingCall("amos_saas_queryChatMessage", ChattingHistoryResp.class, postMap).flatMap(new ColorResponseHandler<>()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ColorResponse<ChattingHistoryResp>>() {
                               @Override
                               public void call(ColorResponse<ChattingHistoryResp> chattingHistoryRespColorResponse) {
                                   // The first load from onActivityCreated is not started by a
                                   // pull, so the refresh animation is finished only when one is
                                   // running.
                                   if (smartRefreshLayout.isRefreshing()) {
                                       smartRefreshLayout.finishRefresh();
                                   }
                                   if (chattingHistoryRespColorResponse.getData() != null) {
                                       ChattingHistoryResp chattingHistoryResp = chattingHistoryRespColorResponse.getData();
                                       if (BottomChattingHistoryDialogFragment.this.currentPage == 1) {
                                           if (chattingHistoryResp.getData() != null && chattingHistoryResp.getData().size() != 0) {
                                               smartRefreshLayout.setVisibility(View.VISIBLE);
                                               emptyLl.setVisibility(View.GONE);
                                               historyAdapter.setNewData(chattingHistoryResp.getData());
                                               BottomChattingHistoryDialogFragment.this.currentPage = chattingHistoryResp.getNextPage();
                                           } else {
                                               smartRefreshLayout.setVisibility(View.GONE);
                                               emptyLl.setVisibility(View.VISIBLE);
                                           }
                                       } else {
                                           // Later pages go to position 0, ahead of the rows
                                           // already shown. An empty or null later page leaves
                                           // currentPage unchanged, so the next pull asks for the
                                           // same page again.
                                           if (chattingHistoryResp.getData() != null && chattingHistoryResp.getData().size() > 0) {
                                               historyAdapter.addData(0, chattingHistoryResp.getData());
                                               BottomChattingHistoryDialogFragment.this.currentPage = chattingHistoryResp.getNextPage();
                                           }
                                       }
                                       // Example: with totalPage 3, a response with pageNo 3 gives
                                       // 0 and turns refreshing off, while pageNo 2 gives -1 and
                                       // keeps it on. A totalPage of 0 turns it off on the first
                                       // page.
                                       if (chattingHistoryResp.getPageNo() - chattingHistoryResp.getTotalPage() >= 0) {
                                           smartRefreshLayout.setEnableRefresh(false);
                                       }
                                   }
                               }
                           },
                        new ColorAction() {
                            @Override
                            public void afterCall(@NonNull Throwable throwable) {
                                // Stops the spinner on failure so the user can pull again, then
                                // passes the error on to the base ColorAction.
                                if (smartRefreshLayout.isRefreshing()) {
                                    smartRefreshLayout.finishRefresh();
                                }
                                super.afterCall(throwable);
                            }
                        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width, with a height of two thirds of the screen height after integer division:
            // a screen height of 1920 gives 1280, and 1000 gives 666. The transparent background
            // leaves only the inflated layout visible.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(getContext()) * 2 / 3);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
