/*
 * Shows a two-level department picker: a list of first-level departments and a list of the
 * sub-departments of the chosen one. onViewCreated builds both adapters, then requestDeptLists
 * loads the tree and switches among the loading, retry and list pages through setState. The
 * selected ids, passed in through newInstance, are shared state. Tapping a first-level item
 * updates selectedFirstDeptId and refreshes both lists, while tapping a second-level item reports
 * both ids through Callback. After a load, both lists scroll to the preselected items.
 */
package com.jd.dh.chatting_shougang.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.adapter.FirstDepartmentAdapter;
import com.jd.dh.chatting_shougang.adapter.SecondDepartmentAdapter;
import com.jd.dh.chatting_shougang.bean.DepartmentHitDTOEntity;
import com.jd.dh.chatting_shougang.bean.DepartmentInfoVO;
import com.jd.dh.chatting_shougang.net.ChattingService;
import com.jd.dh.common.net.DefaultErrorHandlerSubscriber;
import com.jd.dh.common.net.OldGatewayNetUtil;
import com.jd.dh.common.net.YiYaoResponseHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DepartmentChooseFragment extends Fragment
{
    /**
     * Three mutually exclusive page states. setState maps each to which of the loading, retry and
     * list views is visible.
     */
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_RETRY = 3;

    private ProgressBar loadingPage;
    private LinearLayout retryPage;
    private LinearLayout deptListPage;
    private RecyclerView firstDeptList;
    private RecyclerView secondDeptList;

    private String selectedFirstDeptId;
    private String selectedSecondDeptId;
    /**
     * Because it starts as STATE_LOADING, the first call to setState(STATE_LOADING) in
     * requestDeptLists returns early without changing any visibility.
     */
    private int currState = STATE_LOADING;
    /**
     * The converted department tree. It stays null until the first successful load and is kept
     * across later failed retries.
     */
    private List<DepartmentInfoVO> deptList;

    private FirstDepartmentAdapter firstAdapter;
    private SecondDepartmentAdapter secondAdapter;

    private Callback callback;

    private Subscription deptSubscription;

    /**
     * Kept as fields so the load handlers can scroll each list to the selected position.
     */
    private LinearLayoutManager firstManager;
    private LinearLayoutManager secondManager;

    /**
     * The ids and the callback are held only in fields, not in fragment arguments. The callback
     * must be non-null, because a second-level tap calls it without a check.
     */
    public static DepartmentChooseFragment newInstance(String firstDeptId, String secondDeptId, Callback callback)
    {
        DepartmentChooseFragment fragment = new DepartmentChooseFragment();
        fragment.setCurrDeptIds(firstDeptId, secondDeptId, callback);
        return fragment;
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
        return inflater.inflate(R.layout.chatting_fragment_department_choose, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        loadingPage = view.findViewById(R.id.loadingPage);
        retryPage = view.findViewById(R.id.retryPage);
        deptListPage = view.findViewById(R.id.deptListPage);
        firstDeptList = view.findViewById(R.id.firstDeptList);
        secondDeptList = view.findViewById(R.id.secondDeptList);
        // Retry reruns the whole request, which first shows the loading page again.
        view.findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestDeptLists();
            }
        });
        initDeptLists();
        requestDeptLists();
    }

    @Override
    public void onDestroyView()
    {
        // Unsubscribing stops a pending load from calling setState or the adapters after the views
        // are gone. The field is then cleared.
        if (deptSubscription != null)
        {
            deptSubscription.unsubscribe();
            deptSubscription = null;
        }
        super.onDestroyView();
    }

    private void initDeptLists()
    {
        firstManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        firstDeptList.setLayoutManager(firstManager);

        // Both adapters start with empty lists; notifyAdapters fills them after a load.
        firstAdapter = new FirstDepartmentAdapter(new ArrayList<DepartmentInfoVO>(), new FirstDepartmentAdapter.Callback()
        {
            @Override
            public void onItemClick(int position, String deptId)
            {
                // Only the first-level id changes and selectedSecondDeptId keeps its old value.
                // updateSelectState then recomputes the flags and swaps the second list to this
                // department's children.
                selectedFirstDeptId = deptId;
                updateSelectState();
            }
        });
        firstDeptList.setAdapter(firstAdapter);

        secondManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        secondDeptList.setLayoutManager(secondManager);

        secondAdapter = new SecondDepartmentAdapter(new ArrayList<DepartmentInfoVO>(), new SecondDepartmentAdapter.Callback()
        {
            @Override
            public void onItemClick(int position, String deptId)
            {
                // A second-level pick does not recompute the selected flags; it only reports the
                // current pair of ids.
                selectedSecondDeptId = deptId;
                callback.onDeptSelected(selectedFirstDeptId, selectedSecondDeptId);
            }
        });
        secondDeptList.setAdapter(secondAdapter);
    }

    private void requestDeptLists()
    {
        // The loading page is shown before subscribing, and each call replaces deptSubscription
        // with the new request.
        setState(STATE_LOADING);
        deptSubscription = OldGatewayNetUtil.getInstance().create(ChattingService.class)
                .queryHitDepartments()
                .map(new YiYaoResponseHandler<List<DepartmentHitDTOEntity>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultErrorHandlerSubscriber<List<DepartmentHitDTOEntity>>()
                {
                    // Shows the retry page. If an earlier load left deptList filled, it still
                    // scrolls both lists to the selected ids, using the same search as onNext.
                    public void onErrorCompleted()
                    {
                        setState(STATE_RETRY);
                        if (deptList == null || deptList.size() < 1)
                        {
                            return;
                        }
                        // break2 ends the outer loop after the first first-level match, and the
                        // inner break stops at the first matching second-level id.
                        boolean break2 = false;
                        for (int i = 0; i < deptList.size(); i++)
                        {
                            DepartmentInfoVO firstDept = deptList.get(i);
                            if (firstDept.deptId.equals(selectedFirstDeptId))
                            {
                                firstManager.scrollToPosition(i);
                                List<DepartmentInfoVO> subList = firstDept.subDeptList;
                                for (int j = 0; j < subList.size(); j++)
                                {
                                    DepartmentInfoVO secondDept = subList.get(j);
                                    if (secondDept.deptId.equals(selectedSecondDeptId))
                                    {
                                        secondManager.scrollToPosition(j);
                                        break;
                                    }
                                }
                                break2 = true;
                            }
                            if (break2)
                            {
                                break;
                            }
                        }
                    }

                    @Override
                    public void onNext(List<DepartmentHitDTOEntity> depts)
                    {
                        // DepartmentInfoVO.parse receives the current selected ids along with each
                        // entity.
                        List<DepartmentInfoVO> newDeptList = new ArrayList<>();
                        for (DepartmentHitDTOEntity entity : depts)
                        {
                            newDeptList.add(DepartmentInfoVO.parse(entity, selectedFirstDeptId, selectedSecondDeptId));
                        }
                        // The state is switched before deptList is assigned and the adapters
                        // refreshed. If no first-level id matches, the second adapter keeps
                        // whatever list it had.
                        setState(STATE_SUCCESS);
                        deptList = newDeptList;
                        notifyAdapters();
                        // An empty response still shows the list page, with both lists empty.
                        if (deptList == null || deptList.size() < 1)
                        {
                            return;
                        }
                        boolean break2 = false;
                        for (int i = 0; i < deptList.size(); i++)
                        {
                            DepartmentInfoVO firstDept = deptList.get(i);
                            // For example, a selected first id at index 2 whose second id sits at
                            // index 4 of its subDeptList scrolls the lists to positions 2 and 4.
                            // If nothing matches, the scroll positions stay unchanged.
                            if (firstDept.deptId.equals(selectedFirstDeptId))
                            {
                                firstManager.scrollToPosition(i);
                                List<DepartmentInfoVO> subList = firstDept.subDeptList;
                                for (int j = 0; j < subList.size(); j++)
                                {
                                    DepartmentInfoVO secondDept = subList.get(j);
                                    if (secondDept.deptId.equals(selectedSecondDeptId))
                                    {
                                        secondManager.scrollToPosition(j);
                                        break;
                                    }
                                }
                                break2 = true;
                            }
                            if (break2)
                            {
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Recomputes the selected flag of every item in the tree, so items flagged earlier lose their
     * flag. Second-level items in any department are flagged when their id equals
     * selectedSecondDeptId.
     */
    private void updateSelectState()
    {
        if (deptList == null || deptList.isEmpty())
        {
            return;
        }
        for (DepartmentInfoVO firstDept : deptList)
        {
            firstDept.selected = firstDept.deptId.equals(selectedFirstDeptId);
            for (DepartmentInfoVO secondDept : firstDept.subDeptList)
            {
                secondDept.selected = secondDept.deptId.equals(selectedSecondDeptId);
            }
        }
        notifyAdapters();
    }

    /**
     * Pushes the whole first-level list, but gives the second adapter only the subDeptList of the
     * first department whose id equals selectedFirstDeptId.
     */
    private void notifyAdapters()
    {
        if (deptList == null || deptList.isEmpty())
        {
            return;
        }
        firstAdapter.updateDeptList(deptList);
        for (DepartmentInfoVO firstDept : deptList)
        {
            if (firstDept.deptId.equals(selectedFirstDeptId))
            {
                secondAdapter.updateDataList(firstDept.subDeptList);
                break;
            }
        }
    }

    /**
     * Public setter. New values take effect on the next load or tap; nothing is redrawn
     * immediately.
     */
    public void setCurrDeptIds(String firstDeptId, String secondDeptId, Callback callback)
    {
        this.selectedFirstDeptId = firstDeptId;
        this.selectedSecondDeptId = secondDeptId;
        this.callback = callback;
    }

    /**
     * Returns early when the state is unchanged. Values other than the three constants update
     * currState but change no view.
     */
    public void setState(int state)
    {
        if (currState == state)
        {
            return;
        }
        this.currState = state;
        switch (this.currState)
        {
            case STATE_SUCCESS:
                loadingPage.setVisibility(View.GONE);
                retryPage.setVisibility(View.GONE);
                deptListPage.setVisibility(View.VISIBLE);
                break;
            case STATE_LOADING:
                loadingPage.setVisibility(View.VISIBLE);
                retryPage.setVisibility(View.GONE);
                deptListPage.setVisibility(View.GONE);
                break;
            case STATE_RETRY:
                loadingPage.setVisibility(View.GONE);
                retryPage.setVisibility(View.VISIBLE);
                deptListPage.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Receives the first-level and second-level ids as they stand when a second-level item is
     * tapped.
     */
    public interface Callback
    {
        void onDeptSelected(String fisrtDeptId, String secondDeptId);
    }
}
