/*
 * Runs the prescription-guidance requests and hands their results to the screen through LiveData.
 * Each request method subscribes to a GuidSuggestionRepository observable. A successful response
 * posts its data or true to the matching MutableLiveData. An unsuccessful response or a
 * ColorAction error posts a fallback of 0, false or null. saveRxInfo can chain into the private
 * submitRx, so one save may produce a saveRxResult value and later a submitRxResult value.
 * deleteDrug instead returns its observable for the caller to handle.
 */
package com.jd.dh.chatting_shougang.guid_suggestion

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jd.dh.chatting_shougang.bean.IllSearchResultBean
import com.jd.dh.chatting_shougang.bean.OperateDrugRequestBean
import com.jd.dh.chatting_shougang.bean.RxDetailBean
import com.jd.dh.chatting_shougang.bean.RxPetExtendBean
import com.jd.dh.common.statistics.JDMABaseUtils
import com.jd.dh.common.tools.network.ColorAction
import com.jd.dh.common.tools.network.ColorResponse
import org.json.JSONObject
import rx.Observable
import rx.functions.Action1

class GuidSuggestionActivityVM : ViewModel() {

    /**
     * Each ViewModel instance creates and owns its own repository.
     */
    private val repository: GuidSuggestionRepository = GuidSuggestionRepository()

    //创建处方草稿
    val createDraftResult = MutableLiveData<Long>()

    // 获取处方数据
    val rxDetailResult = MutableLiveData<RxDetailBean?>()

    //保存处方
    val saveRxResult = MutableLiveData<Boolean>()

    //提交处方
    val submitRxResult = MutableLiveData<Boolean>()

    //查询病
    val searchIllResult = MutableLiveData<List<IllSearchResultBean>?>()
    //查询症状
    val searchSymptomsResult = MutableLiveData<List<IllSearchResultBean>?>()

    fun createRxDraft(diagId: Long) {
        repository.createRxDraft(diagId).subscribe(object : Action1<ColorResponse<Long>> {
            override fun call(t: ColorResponse<Long>?) {
                // A null response posts nothing, so observers get no value for that request.
                t?.apply {
                    if (success == true) {
                        createDraftResult.postValue(t.data)
                    } else createDraftResult.postValue(0)
                }
            }
        }, object : ColorAction() {
            override fun customCall(code: Int, msg: String?) {
                super.customCall(code, msg)
                createDraftResult.postValue(0)
            }
        })
    }

    /**
     * Only sends an analytics event and touches no LiveData. With pom skus 11 and 22 and otc sku
     * 33, sku builds as "11#22#33#", and the trailing # is cut at 146 to give "11#22#33".
     */
    fun sendRxJDMAInfo(rxDetail: RxDetailBean) {
        var sku = ""
        rxDetail.pomDrugVOList?.forEach {
            sku += "${it.skuId}" + "#"
        }
        rxDetail.otcDrugVOList?.forEach {
            sku += "${it.skuId}" + "#"
        }
        // This guard stops subSequence(0, -1) from throwing when both drug lists are null or
        // empty.
        if (!TextUtils.isEmpty(sku)) {
            sku = sku.subSequence(0, sku.length - 1).toString()
        }
        val userJson = JSONObject()
        // Any exception from put is only printed, and the event is still sent with whatever keys
        // were added.
        try {
            userJson.put("sku", sku)
            userJson.put("doctor", rxDetail.doctorId.toString())
            userJson.put("diagId", rxDetail.diagId.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        JDMABaseUtils.sendChatPrescriptionClickEvent("JDDoctorPet_chat_prescription_prescribe", userJson)
    }

    /**
     * saveRxResult reports only the save. Submission runs only when needSubmit is set and the save
     * succeeded, so a failed save never starts a submit.
     */
    fun saveRxInfo(comprehensiveRxId: Long, petExtend: RxPetExtendBean?, needSubmit: Boolean) {
        repository.saveRxInfo(comprehensiveRxId, petExtend).subscribe(object : Action1<ColorResponse<Boolean>> {
            override fun call(t: ColorResponse<Boolean>) {
                if (t?.success == true) {
                    saveRxResult.postValue(true)
                    // true is posted before submitRx starts, so observers see the save result
                    // first and submitRxResult later.
                    if (needSubmit) submitRx(comprehensiveRxId)
                } else saveRxResult.postValue(false)
            }
        }, object : ColorAction() {
            override fun customCall(code: Int, msg: String?) {
                super.customCall(code, msg)
                saveRxResult.postValue(false)
            }
        })
    }


    /**
     * Reachable only through saveRxInfo, and only after a successful save.
     */
    private fun submitRx(comprehensiveRxId: Long) {
        repository.submitRx(comprehensiveRxId).subscribe(object : Action1<ColorResponse<Boolean>> {
            override fun call(t: ColorResponse<Boolean>) {
                if (t?.success == true) {
                    submitRxResult.postValue(true)
                } else submitRxResult.postValue(false)
            }
        }, object : ColorAction() {
            override fun customCall(code: Int, msg: String?) {
                super.customCall(code, msg)
                submitRxResult.postValue(false)
            }
        })
    }

    fun getRxDetail(comprehensiveRxId: Long) {
        repository.getRxDetail(comprehensiveRxId).subscribe(object : Action1<ColorResponse<RxDetailBean>> {
            override fun call(t: ColorResponse<RxDetailBean>?) {
                // A null response returns without posting, unlike the error path, which posts
                // null.
                if (t == null) return
                if (t.success == true) {
                    rxDetailResult.postValue(t.data)
                } else rxDetailResult.postValue(null)
            }

        }, object : ColorAction() {
            override fun customCall(code: Int, msg: String?) {
                super.customCall(code, msg)
                rxDetailResult.postValue(null)
            }
        })
    }

    /**
     * Wraps the single drug id in a one-element request list. No LiveData is updated here; whoever
     * subscribes to the returned Observable handles the result.
     */
    fun deleteDrug(comprehensiveRxId: Long, drugId: Long) : Observable<ColorResponse<Boolean>> {
        val operateDrugRequestBean = OperateDrugRequestBean()
        operateDrugRequestBean.drugBusinessId = drugId
        val operateDrugRequestBeanlist   = listOf(operateDrugRequestBean)
        return repository.deleteDrug(comprehensiveRxId,operateDrugRequestBeanlist)
    }

    /**
     * Posts null on failure, so observers cannot tell a failed search from a successful response
     * with null data.
     */
    fun queryPetSymptoms(comprehensiveRxId: Long, searchKey: String?) {
        repository.queryPetSymptoms(comprehensiveRxId, searchKey).subscribe(object : Action1<ColorResponse<List<IllSearchResultBean>>> {
            override fun call(t: ColorResponse<List<IllSearchResultBean>>) {
                if (t?.success == true) {
                    searchSymptomsResult.postValue(t?.data)
                } else searchSymptomsResult.postValue(null)
            }
        }, object : ColorAction() {
            override fun customCall(code: Int, msg: String?) {
                super.customCall(code, msg)
                searchSymptomsResult.postValue(null)
            }
        })
    }

    /**
     * Same flow as queryPetSymptoms, but results go to searchIllResult.
     */
    fun queryPetIll(comprehensiveRxId: Long, searchKey: String?) {
        repository.queryPetIll(comprehensiveRxId, searchKey).subscribe(object : Action1<ColorResponse<List<IllSearchResultBean>>> {
            override fun call(t: ColorResponse<List<IllSearchResultBean>>) {
                if (t?.success == true) {
                    searchIllResult.postValue(t?.data)
                } else searchIllResult.postValue(null)
            }
        }, object : ColorAction() {
            override fun customCall(code: Int, msg: String?) {
                super.customCall(code, msg)
                searchIllResult.postValue(null)
            }
        })
    }
}
