/*
 * Shows quick-reply phrases in a chat input panel as a horizontal row of groups above a vertical
 * list of the selected group's phrases, or an empty placeholder when there is nothing to show.
 * onViewCreated finds the views and wires the adapters through initData, and every onResume
 * reloads the groups from the network through getData. The loaded list goes to the group adapter,
 * and onSelectQuickReplyGroup stores the chosen group in selectQuickReplyGroup. The phrase list,
 * the edit footer and the empty view's action button all read that shared selection. Tapping a
 * phrase passes its text to the listener set with setStatementClickListener, while the manage
 * button, the footer and the empty view open other screens by deep link.
 */
package com.jd.dh.chatting_shougang.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.adapter.ChattingInputFunctionQuickReplyCommonStatementAdapter;
import com.jd.dh.chatting_shougang.adapter.ChattingInputFunctionQuickReplyGroupAdapter;
import com.jd.dh.chatting_shougang.bean.QuickReplyGroupDTO;
import com.jd.dh.chatting_shougang.view.ChattingQuickReplyEmptyView;
import com.jd.dh.common.tools.network.ColorAction;
import com.jd.dh.common.tools.network.ColorResponse;
import com.jd.dh.common.tools.network.ColorResponseHandler;
import com.jd.dh.common.tools.network.HttpSettingsUtils;
import com.weltetia.sdk.deeplink.DeepLinkDispatch;

import java.util.List;
import java.util.Properties;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChattingPanelQuickReplyFragment extends Fragment
{
    // 常用语分组列表
    private RecyclerView groupRecyclerView;
    // 常用语展示列表
    private RecyclerView commonStatementsRecycler;
    // 常用语分组父容器
    private View groupFrameView;
    // 空展示效果
    private ChattingQuickReplyEmptyView emptyView;

    /**
     * Both adapters are created in initData, which runs from onViewCreated. getData and
     * onSelectQuickReplyGroup use them without null checks, so they rely on the view having been
     * created first.
     */
    private ChattingInputFunctionQuickReplyGroupAdapter groupAdapter;
    private ChattingInputFunctionQuickReplyCommonStatementAdapter commonStatementsAdapter;

    // 当前选择的快捷回复分组
    private QuickReplyGroupDTO selectQuickReplyGroup;

    /**
     * One shared Gson instance serialises the selected group to JSON for the bundle passed to the
     * phrase-edit screen.
     */
    private static Gson gson = new Gson();

    /**
     * Holds the latest group request. Each onResume overwrites it, and onDestroy unsubscribes it
     * if it is still active.
     */
    private Subscription subscription;

    /**
     * Receives the raw text of a tapped phrase. The fragment passes getCommonContent() unchanged,
     * so the value can be null.
     */
    public interface OnQuickReplyStatementClickListener
    {
        void onQuickReplyStatementClick(String statement);
    }

    /**
     * Optional. While it is null, phrase taps only build the property set and are otherwise
     * ignored.
     */
    OnQuickReplyStatementClickListener statementClickListener;

    public void setStatementClickListener(OnQuickReplyStatementClickListener statementClickListener)
    {
        this.statementClickListener = statementClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.chatting_input_panel_quick_reply_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        groupRecyclerView = view.findViewById(R.id.rv_common_statement_groups);
        commonStatementsRecycler = view.findViewById(R.id.rv_common_statements);
        groupFrameView = view.findViewById(R.id.ll_group_frame);
        emptyView = view.findViewById(R.id.qre_empty_view);

        view.findViewById(R.id.tv_manage_common_statements).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onManageButtonClicked();
            }
        });
        // initData must run after the four lookups above, because it sets layout managers and
        // listeners on those views.
        initData();
    }

    /**
     * Opens group management with empty_data false to mark that groups exist; the empty view
     * passes true when there are none. The method is protected, so subclasses can override it.
     */
    protected void onManageButtonClicked()
    {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("empty_data", false);
        DeepLinkDispatch.startActivityDirect(getActivity(),
                "jingdong://bundle-dhapp/ManageReplyGroupsActivity", bundle,
                Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloading on every resume means changes made in screens opened by deep link appear when
        // the user returns to this panel.
        getData();
    }

    private void initData()
    {
        //  分组展示
        groupAdapter = new ChattingInputFunctionQuickReplyGroupAdapter(null);
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        groupRecyclerView.setAdapter(groupAdapter);
        groupAdapter.setOnQuickReplyGroupClickListener(new ChattingInputFunctionQuickReplyGroupAdapter.OnQuickReplyGroupClickListener()
        {
            @Override
            public void onQuickReplyGroupClick(ChattingInputFunctionQuickReplyGroupAdapter adapter, QuickReplyGroupDTO quickReplyGroupDTO)
            {
                onSelectQuickReplyGroup(quickReplyGroupDTO);
            }
        });

        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.chatting_fragemnt_quick_reply_statement_divider);

        divider.setDrawable(drawable);

        // 常用语展示
        commonStatementsAdapter = new ChattingInputFunctionQuickReplyCommonStatementAdapter();
        commonStatementsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        commonStatementsRecycler.setAdapter(commonStatementsAdapter);
        commonStatementsAdapter.setOnQuickReplyStatementClickListener(new ChattingInputFunctionQuickReplyCommonStatementAdapter.OnQuickReplyStatementClickListener()
        {
            @Override
            public void onQuickReplyStatementClick(QuickReplyGroupDTO.QuickReplyContentDTO quickReplyContentDTO)
            {
                // Keeps at most the first 30 characters of the phrase. For example, a 45-character
                // phrase keeps characters 0 to 29, and a phrase of exactly 30 takes the substring
                // branch with an identical result.
                Properties proties = new Properties();
                if (quickReplyContentDTO.getCommonContent() != null)
                {
                    if (quickReplyContentDTO.getCommonContent().length() >= 30)
                    {
                        proties.setProperty("phrase", quickReplyContentDTO.getCommonContent().substring(0, 30));
                    }
                    else
                    {
                        proties.setProperty("phrase", quickReplyContentDTO.getCommonContent());
                    }
                }
                // Reads selectQuickReplyGroup, which onSelectQuickReplyGroup sets before it fills
                // the phrase list. A null or empty group name is stored as "".
                proties.setProperty(" group", TextUtils.isEmpty(selectQuickReplyGroup.getGroupName()) ? "" : selectQuickReplyGroup.getGroupName());
                if (statementClickListener != null)
                {
                    // The listener receives the full phrase, not the 30-character version stored
                    // above.
                    statementClickListener.onQuickReplyStatementClick(quickReplyContentDTO.getCommonContent());
                }
            }

            @Override
            public void onQuickReplyStatementFooterClick()
            {
                // 进入编辑页面
                FragmentActivity activity = getActivity();

                // getActivity() is null while the fragment is detached, so no screen is opened.
                if (activity == null)
                {
                    return;
                }
                Bundle bundle = new Bundle();

                bundle.putBoolean("empty_edit_data_tag", false);
                // Sends the whole selected group as JSON. empty_edit_data_tag is false here
                // because the group already has phrases shown.
                bundle.putString("quick_reply_title", gson.toJson(selectQuickReplyGroup));

                DeepLinkDispatch.startActivityDirect(activity, "jingdong://bundle-dhapp/ResponseSpeechActivity", bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        });

        emptyView.setActionButtonClickListener(new ChattingQuickReplyEmptyView.OnActionButtonClickListener()
        {
            @Override
            public void onActionButtonClick(ChattingQuickReplyEmptyView view)
            {
                FragmentActivity activity = getActivity();

                if (activity == null)
                {
                    return;
                }


                // A non-null selection means groups exist but the chosen one has no phrases, so
                // this branch opens the phrase editor with the flag set to true. A null selection
                // is what showEmptyView leaves, meaning there are no groups, so the else branch
                // opens group management with empty_data true.
                if (selectQuickReplyGroup != null)
                {
                    Bundle bundle = new Bundle();

                    bundle.putBoolean("empty_edit_data_tag", true);
                    bundle.putString("quick_reply_title", gson.toJson(selectQuickReplyGroup));
                    DeepLinkDispatch.startActivityDirect(activity, "jingdong://bundle-dhapp/ResponseSpeechActivity", bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                else
                {
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("empty_data", true);
                    DeepLinkDispatch.startActivityDirect(activity,
                            "jingdong://bundle-dhapp/ManageReplyGroupsActivity", bundle,
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                }

            }
        });

    }

    private void getData()
    {
        // The request runs on the IO scheduler and the result is handled on the main thread. The
        // response passes through ColorResponseHandler before it is delivered.
        subscription = HttpSettingsUtils.httpSettingListCall("amos_saas_findGroupByDoctorPin", QuickReplyGroupDTO.class)
                .flatMap(new ColorResponseHandler())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<ColorResponse<List<QuickReplyGroupDTO>>>()
                        {
                            @Override
                            public void call(ColorResponse<List<QuickReplyGroupDTO>> listColorResponse)
                            {
                                // A null response, null data or an empty list all lead to the
                                // no-groups state.
                                if (listColorResponse == null || listColorResponse.getData() == null || listColorResponse.getData().size() <= 0)
                                {
                                    showEmptyView();
                                    return;
                                }
                                List<QuickReplyGroupDTO> list = listColorResponse.getData();

                                // Falls back to index 0 when there is no previous selection or no
                                // id matches. For example, a previous id of 7 in a list with ids
                                // [3, 7, 9] gives index 1.
                                int defaultSelectIndex = 0;
                                QuickReplyGroupDTO targetSelec = null;
                                int length = list.size();

                                // 在新数据中查找上次选中的分组（取最后一个匹配项）
                                if (selectQuickReplyGroup != null)
                                {
                                    for (int i = 0; i < length; i++)
                                    {
                                        QuickReplyGroupDTO temp = list.get(i);
                                        Long groupId = null;
                                        // A previous group whose id is null never matches, so the
                                        // first group is chosen instead.
                                        if ((groupId=selectQuickReplyGroup.getGroupId())!=null&&
                                                groupId.equals(temp.getGroupId()))
                                        {
                                            defaultSelectIndex = i;
                                            targetSelec = temp;
                                        }
                                    }
                                }

                                // 将数据传入adapter
                                groupAdapter.setDataList(list, defaultSelectIndex);
                                // showEmptyView hides the group row; it is shown again here once
                                // data exists.
                                groupFrameView.setVisibility(View.VISIBLE);
                                // Selects the matching object from the new list rather than the
                                // old instance, so the phrase content shown is the freshly loaded
                                // one.
                                onSelectQuickReplyGroup(targetSelec != null ? targetSelec : list.get(0));
                            }
                        },
                        new ColorAction()
                        {
                            @Override
                            public void customCall(int code, @Nullable String msg)
                            {
                                // On failure the panel shows the no-groups state and clears the
                                // selection, then the base error handling runs.
                                showEmptyView();
                                super.customCall(code, msg);
                            }
                        });
    }

    /**
     * Besides switching the views, this clears selectQuickReplyGroup, which sends the empty view's
     * action button to group management.
     */
    private void showEmptyView()
    {
        // 展示为空的情况
        groupFrameView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setTitle("您还没有添加分组哦～");
        emptyView.setActionTitle("添加分组");
        commonStatementsRecycler.setVisibility(View.INVISIBLE);
        selectQuickReplyGroup = null;
    }

    private void onSelectQuickReplyGroup(QuickReplyGroupDTO quickReplyGroupDTO)
    {
        // A null group is allowed. It leaves the list null, which falls through to the add-phrase
        // empty state below.
        selectQuickReplyGroup = quickReplyGroupDTO;
        List<QuickReplyGroupDTO.QuickReplyContentDTO> list = null;
        if (quickReplyGroupDTO != null)
        {
            list = quickReplyGroupDTO.getQuickReplyContentList();
        }
        // The adapter is given the list even when it is null or empty, so the previous group's
        // phrases are replaced.
        commonStatementsAdapter.setDataList(list);
        if (list != null && list.size() > 0)
        {
            emptyView.setVisibility(View.GONE);
            commonStatementsRecycler.setVisibility(View.VISIBLE);
        }
        else
        {
            // Reuses the same empty view as showEmptyView with phrase-specific texts, but the
            // group row stays visible.
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setTitle("您还没有添加常用语哦～");
            emptyView.setActionTitle("添加常用语");
            commonStatementsRecycler.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy()
    {
        // Only the most recent request is unsubscribed, so its callbacks no longer touch the views
        // after destruction.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        super.onDestroy();
    }
}
