/*
 * Pages a flat item list across a horizontal RecyclerView: items are grouped into lines of four,
 * each line becomes one adapter item, and a two-row GridLayoutManager puts two lines in each grid
 * column, which the code counts as one page of eight. One dot per page is rendered, and once
 * scrolling settles a listener derives the page from the first fully visible line and highlights
 * its dot. setGridItems renders and adds that listener; refreshGridItems only re-renders.
 */
package com.jd.dh.chatting_shougang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.adapter.PagedGridLineAdapter;
import com.jd.dh.chatting_shougang.bean.PagedGridItem;

import java.util.LinkedList;
import java.util.List;

public class PagedGridView extends RelativeLayout {

    /**
     * Must equal ITEM_COUNT_PER_LINE times the span count 2 in initView, or the dot count and the
     * page computed from positions disagree.
     */
    private static final int ITEM_COUNT_PER_PAGE = 8;
    private static final int ITEM_COUNT_PER_LINE = 4;

    private LayoutInflater inflater;
    private RecyclerView gridRecyclerView;
    private LinearLayout indicators;
    private GridLayoutManager layoutManager;
    private PagedGridLineAdapter gridAdapter;
    List<List<PagedGridItem>> itemLines;

    public PagedGridView(Context context) {
        this(context,null);

    }

    public PagedGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_paged_grid, this);
        inflater = LayoutInflater.from(context);

        initView(context);

    }

    private void initView(Context context) {
        gridRecyclerView = findViewById(R.id.gridRecyclerView);
        indicators = findViewById(R.id.indicators);

        // Span count 2 with horizontal orientation fills each column top to bottom, so adapter
        // positions 0 and 1 share the first column, 2 and 3 the second.
        layoutManager = new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL,false);
        gridRecyclerView.setLayoutManager(layoutManager);

        // Snaps the nearest item to the centre when a scroll or fling settles.
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(gridRecyclerView);
    }

    /*
     * 设置<初次加载>数据
     */
    public void setGridItems(List<PagedGridItem> itemList) {
        renderGridRecyclerView(itemList);
        renderIndicators(itemList);
        // Each call adds another scroll listener; refreshGridItems adds none and relies on the one
        // added here.
        dispatchOnPageChangeEvent();
    }

    /*
     * 更新<后续追加>数据
     */
    public void refreshGridItems(List<PagedGridItem> itemList) {
        renderGridRecyclerView(itemList);
        renderIndicators(itemList);
    }

    private void renderGridRecyclerView(List<PagedGridItem> itemList) {
        itemLines = generateWrappedDataList(itemList);
        // A fresh adapter is built each time rather than updating the old one;
        // setLayoutFrozen(false) lets layout and scrolling run again if they were frozen.
        gridAdapter = new PagedGridLineAdapter(itemLines);
        gridRecyclerView.setAdapter(gridAdapter);
        gridRecyclerView.setLayoutFrozen(false);
    }

    private List<List<PagedGridItem>> generateWrappedDataList(List<PagedGridItem> itemList) {
        List<List<PagedGridItem>> dataList = new LinkedList<>();
        // Ceiling division: 10 items give (9 / 4) + 1 = 3 lines of 4, 4 and 2 items. An empty list
        // gives (-1 / 4) + 1 = 1, since Java division truncates toward zero, so one empty line is
        // still produced.
        int totalLineNum = (itemList.size() -1) / ITEM_COUNT_PER_LINE + 1;
        for(int line = 0; line < totalLineNum; line++) {
            List<PagedGridItem> itemLineList = new LinkedList<>();
            for(int column = 0; column < ITEM_COUNT_PER_LINE; column++) {
                int position = line * ITEM_COUNT_PER_LINE + column;
                if(position >= itemList.size()) {
                    break;
                }
                itemLineList.add(itemList.get(position));
            }
            dataList.add(itemLineList);
        }
        return dataList;
    }

    private void renderIndicators(List<PagedGridItem> itemList) {
        //渲染页面指示器
        int totalPageSize = (itemList.size()-1)/ITEM_COUNT_PER_PAGE + 1;
        if(totalPageSize <= 1) {
            indicators.setVisibility(GONE);
        } else {
            indicators.setVisibility(VISIBLE);
            indicators.removeAllViews();
            for (int i = 0; i < totalPageSize; i++) {
                // Each render starts with page 0 highlighted, so a refresh resets the highlight to
                // the first dot regardless of the current scroll position.
                View indicatorView = inflater.inflate(R.layout.item_paged_grid_indicator, null, false);
                TextView indicatorItem = (TextView) indicatorView;
                if (i == 0) {    //首次进入,显示页面为第0页
                    indicatorItem.setBackgroundResource(R.drawable.chatting_dot_gray_dark);
                } else {
                    indicatorItem.setBackgroundResource(R.drawable.chatting_dot_gray_light);
                }

                // Size and margins are raw pixels, not dp.
                ViewGroup.MarginLayoutParams indicatorParams = new ViewGroup.MarginLayoutParams(25, 25);
                indicatorParams.leftMargin = 10;
                indicatorParams.rightMargin = 10;
                indicatorItem.setLayoutParams(indicatorParams);
                indicators.addView(indicatorItem);
            }

        }
    }

    /*
     * 监听recyclerView页面变化,改变indicator状态
     */
    private void dispatchOnPageChangeEvent() {
        gridRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    gridRecyclerView.setLayoutFrozen(false);
                    // RecyclerView.NO_POSITION (-1) when no line is fully visible; the dots then
                    // keep their previous state.
                    int firstItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if(firstItemPosition < 0) {
                        return;
                    }
                    // Two lines per grid column: position 4 or 5 gives page 2, highlighting the
                    // third dot.
                    int selectedPage = firstItemPosition / 2;
                    for (int i = 0; i < indicators.getChildCount(); i++) {
                        TextView itemView = (TextView) indicators.getChildAt(i);
                        if (i == selectedPage) {
                            itemView.setBackgroundResource(R.drawable.chatting_dot_gray_dark);
                        } else {
                            itemView.setBackgroundResource(R.drawable.chatting_dot_gray_light);
                        }
                    }
                }
            }
        });
    }

}
