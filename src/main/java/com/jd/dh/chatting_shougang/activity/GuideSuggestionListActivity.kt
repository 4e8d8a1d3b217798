/*
 * Shows a paged list of guidance suggestions driven by GuideSuggestionViewModel. onCreate
 * registers the observers, wires the views, then starts a refresh, so the first page loads through
 * the same listener as a pull-down. The refresh layout's pull and load-more callbacks call the
 * view model, which reports back through listPagingState. That observer toggles the empty and list
 * views, redraws the adapter built on viewModel.dataList, and closes the refresh or load-more
 * animation. Tapping an item with a positive comprehensiveRxId opens its detail page in a web
 * view.
 */
package com.jd.dh.chatting_shougang.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.adapter.GuideSuggestionAdapter
import com.jd.dh.chatting_shougang.utils.NavigatorUtils
import com.jd.dh.chatting_shougang.viewModel.GuideSuggestionViewModel
import com.jd.dh.common.tools.toast.JdToast
import com.jd.health.laputa.platform.utils.LaputaCellUtils
import com.weltetia.common.unification.statusbar.UnStatusBarTintUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 *function 全科指导建议列表页
 */
class GuideSuggestionListActivity : AppCompatActivity() {

    /**
     * Resolved lazily on first use; ViewModelProviders scopes it to this activity, so it outlives
     * configuration changes.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(GuideSuggestionViewModel::class.java) }

    /**
     * Null until setupViews runs; the observer reaches it through ?. so a missing adapter only
     * skips the redraw.
     */
    private var listAdapter: GuideSuggestionAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chatting_activity_guide_suggestion_list)

        UnStatusBarTintUtil.setTransparentStatusBar(this)
        UnStatusBarTintUtil.setStatusBarLightMode(this)

        // Sizes the placeholder view to the status bar height so content does not sit under the
        // transparent bar.
        LaputaCellUtils.setHeight(UnStatusBarTintUtil.getStatusBarHeight(this), findViewById(R.id.chatting_gsl_v_status_bar))

        // Observers are registered before the adapter exists; LiveData delivers only once the
        // activity is started, after onCreate has finished.
        observeStates()
        setupViews()

        // Fires the refresh listener, so the first page is loaded by viewModel.refresh().
        findViewById<SmartRefreshLayout>(R.id.chatting_gls_srl_refresh)?.autoRefresh()

    }

    private fun setupViews() {

        findViewById<ImageView>(R.id.chatting_gsl_iv_back)?.setOnClickListener { finish() }

        findViewById<SmartRefreshLayout>(R.id.chatting_gls_srl_refresh)?.apply {

            setEnableAutoLoadMore(true)
            setEnableFooterFollowWhenNoMoreData(true)

            setOnRefreshListener {
                viewModel.refresh()
            }
            setOnLoadMoreListener {
                viewModel.loadMore()
            }
        }

        findViewById<RecyclerView>(R.id.chatting_gsl_rcv_list)?.apply {
            layoutManager = LinearLayoutManager(this@GuideSuggestionListActivity)
            // Items with a null or non-positive id, such as 0 or -1, are not clickable through to
            // a detail page.
            listAdapter = GuideSuggestionAdapter(viewModel.dataList) { bean ->
                bean.comprehensiveRxId?.takeIf { it > 0 }?.let { id ->
                    toRxDetail(id)
                }
            }
            adapter = listAdapter
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeStates() {
        viewModel.listPagingState.observe(this, Observer { result ->
            if (result == null || isFinishing || isDestroyed) {
                return@Observer
            }

            // Refresh results decide the empty view; load-more results leave visibility as it is.
            if (result.isRefresh) {
                //下拉刷新
                if (result.isSuccess) {
                    // A first page with pageCount 0 shows the empty layout instead of the list.
                    if (result.pageCount < 1) {
                        //列表为空，展示空态
                        findViewById<LinearLayout>(R.id.chatting_gsl_ll_empty)?.visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.chatting_gsl_rcv_list)?.visibility = View.GONE
                    } else {
                        //隐藏空态，展示列表
                        findViewById<LinearLayout>(R.id.chatting_gsl_ll_empty)?.visibility = View.GONE
                        findViewById<RecyclerView>(R.id.chatting_gsl_rcv_list)?.visibility = View.VISIBLE
                    }

                    listAdapter?.notifyDataSetChanged()
                    // Marking no more data here stops the footer from triggering further load-more
                    // calls.
                    if (result.hasNoMore) {
                        findViewById<SmartRefreshLayout>(R.id.chatting_gls_srl_refresh)?.finishRefreshWithNoMoreData()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.chatting_gls_srl_refresh)?.finishRefresh(true)
                    }

                } else {
                    //显示错误状态
                    findViewById<LinearLayout>(R.id.chatting_gsl_ll_empty)?.visibility = View.VISIBLE
                    // A failed refresh reuses the empty layout as its error view.
                    findViewById<RecyclerView>(R.id.chatting_gsl_rcv_list)?.visibility = View.GONE
                    findViewById<SmartRefreshLayout>(R.id.chatting_gls_srl_refresh)?.finishRefresh(false)
                }
            } else {
                //加载更多
                if (result.isSuccess) {
                    // The whole list is redrawn, not just the appended range.
                    listAdapter?.notifyDataSetChanged()
                    if (result.hasNoMore) {
                        findViewById<SmartRefreshLayout>(R.id.chatting_gls_srl_refresh)?.finishLoadMoreWithNoMoreData()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.chatting_gls_srl_refresh)?.finishLoadMore(true)
                    }
                } else {
                    // On failure only the footer animation ends; the rows already loaded stay.
                    findViewById<SmartRefreshLayout>(R.id.chatting_gls_srl_refresh)?.finishLoadMore(false)
                }
            }
        })

        // Separate from paging results: only a non-empty error message is shown as a toast.
        viewModel.errorState.observe(this, Observer { e ->
            e?.message?.takeIf { it.isNotEmpty() }?.let { msg ->
                if (isFinishing || isDestroyed) {
                    return@Observer
                }
                JdToast.toast(msg)
            }
        })

    }

    private fun toRxDetail(rxId: Long) {
        // The id goes into the query string, e.g. 42 gives comprehensiveRxId=42.
        val url = "https://hospital.example/petdoctor/doctocreate/guidanceDetail?comprehensiveRxId=${rxId}"
        NavigatorUtils.toWebView(this, url)
    }

}
