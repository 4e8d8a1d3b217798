/*
 * Pages through guide suggestions from the "amos_saas_queryChsRxPage" endpoint, ten per request,
 * and keeps the fetched items in dataList. refresh restarts at page 1 and replaces the list, while
 * loadMore moves to the next page and appends to it. Each call runs on an IO thread and delivers a
 * ListPagingResult to listPagingState on the main thread. A failure sends an error result to
 * listPagingState and the Throwable to errorState.
 */
package com.jd.dh.chatting_shougang.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jd.dh.chatting_shougang.bean.GuideSuggestionBean
import com.jd.dh.chatting_shougang.bean.GuideSuggestionResponse
import com.jd.dh.chatting_shougang.bean.ListPagingResult
import com.jd.dh.common.tools.network.ColorResponseHandler
import com.jd.dh.common.tools.network.HttpSettingsUtils

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GuideSuggestionViewModel : ViewModel() {

  val listPagingState = MutableLiveData<ListPagingResult?>(null)
  val errorState = MutableLiveData<Throwable?>(null)

  val dataList = mutableListOf<GuideSuggestionBean>()

  private var refreshSubscription: Subscription? = null
  private var loadMoreSubscription: Subscription? = null
  private var currPageNo = 1
  private val pageSize = 10


  fun refresh() {
    currPageNo = 1
    val params = hashMapOf<String, Any>("index" to currPageNo, "pageSize" to pageSize)
    // Only the latest refresh subscription is kept, so onCleared can cancel only that one.
    refreshSubscription = HttpSettingsUtils.httpSettingCall(
        "amos_saas_queryChsRxPage",
        GuideSuggestionResponse::class.java, params)
        .flatMap(ColorResponseHandler())
        .map { resp ->
          if (resp.code == 0 && resp.success == true) {
            // The list is cleared only after a successful response, so a failed refresh leaves the
            // old items in place.
            dataList.clear()
            resp.data?.data?.takeIf { it.isNotEmpty() }?.let {
              dataList.addAll(it)
            }
            // Missing pageNo or totalPage defaults to 0, which counts as the last page; for
            // example, pageNo 3 with totalPage 3 gives true.
            ListPagingResult(true, true,
                (resp.data?.pageNo
                    ?: 0) >= (resp.data?.totalPage ?: 0),
                dataList.size)
          } else {
            // The error message falls back to echo when msg is null or empty.
            throw IllegalStateException(
                resp.msg?.takeIf { it.isNotEmpty() && it.isNotEmpty() } ?: resp.echo)
          }
        }.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          listPagingState.value = it
        }, {
          it.printStackTrace()
          listPagingState.value = ListPagingResult(true, false, true, 0)
          errorState.value = it
        })
  }


  fun loadMore() {
    currPageNo++
    val requestedPageNo = currPageNo
    val params = hashMapOf<String, Any>("index" to currPageNo, "pageSize" to pageSize)
    loadMoreSubscription = HttpSettingsUtils.httpSettingCall(
        "amos_saas_queryChsRxPage",
        GuideSuggestionResponse::class.java, params)
        .flatMap(ColorResponseHandler())
        .map { resp ->
          if (resp.code == 0 && resp.success == true) {
            resp.data?.data?.takeIf { it.isNotEmpty() }?.let {
              dataList.addAll(it)
            }
            // The count is this page's item count, while refresh reports the whole list size.
            ListPagingResult(false, true,
                (resp.data?.pageNo
                    ?: 0) >= (resp.data?.totalPage ?: 0),
                resp.data?.data?.size ?: 0)
          } else {
            throw IllegalStateException(
                resp.msg.takeIf { it?.isNotEmpty() ?: false } ?: resp.echo)
          }
        }.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          listPagingState.value = it
        }, {
          it.printStackTrace()
          // The page number rolls back only if no later loadMore has advanced it. For example, if
          // page 3 fails while currPageNo is still 3, it returns to 2 and the next loadMore asks
          // for page 3 again.
          if (currPageNo == requestedPageNo) currPageNo--
          listPagingState.value = ListPagingResult(false, false, true, 0)
          errorState.value = it

        })
  }


  override fun onCleared() {
    refreshSubscription?.takeIf { !it.isUnsubscribed }?.unsubscribe()
    loadMoreSubscription?.takeIf { !it.isUnsubscribed }?.unsubscribe()
    super.onCleared()
  }

}
