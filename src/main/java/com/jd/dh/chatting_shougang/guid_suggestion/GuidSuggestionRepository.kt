/*
 * Wraps a set of remote prescription calls, each returning an RxJava Observable of a
 * ColorResponse. Every method builds a fresh HashMap of request parameters and passes it to
 * HttpSettingsUtils with an API name and the expected result class. It then passes the resulting
 * Observable through handleResponse. The class holds no state, so the methods can be called in any
 * order and share nothing but the fixed strings and numbers they send.
 */
package com.jd.dh.chatting_shougang.guid_suggestion

import com.jd.dh.chatting_shougang.bean.IllSearchResultBean
import com.jd.dh.chatting_shougang.bean.OperateDrugRequestBean
import com.jd.dh.chatting_shougang.bean.RxDetailBean
import com.jd.dh.chatting_shougang.bean.RxPetExtendBean
import com.jd.dh.common.tools.network.ColorResponse
import com.jd.dh.common.tools.network.HttpSettingsUtils
import com.jd.dh.common.tools.network.handleResponse
import rx.Observable

class GuidSuggestionRepository {

    fun getRxDetail(comprehensiveRxId: Long): Observable<ColorResponse<RxDetailBean>> {

        val map = HashMap<String, Any?>()
        map["comprehensiveRxId"] = comprehensiveRxId
        map["tenantType"] = "PET1000"
        // The "PET1000" tenantType is also sent by queryPetIll, but not by the other calls.
        val returnObservable = HttpSettingsUtils.httpSettingCall("jdd_queryComprehensiveRxDetailById", RxDetailBean::class.java, map)

        return returnObservable.handleResponse()
    }

    fun submitRx(comprehensiveRxId: Long): Observable<ColorResponse<Boolean>> {
        val map = HashMap<String, Any?>()
        map["comprehensiveRxId"] = comprehensiveRxId
        // The result class is given as the primitive boolean class, and the response is typed as
        // ColorResponse of Boolean.
        val returnObservable = HttpSettingsUtils.httpSettingCall("amos_saas_submitChs", java.lang.Boolean.TYPE, map)
        return returnObservable.handleResponse()
    }

    fun saveRxInfo(comprehensiveRxId: Long, petExtend: RxPetExtendBean?): Observable<ColorResponse<Boolean>> {
        val map = HashMap<String, Any?>()
        map["comprehensiveRxId"] = comprehensiveRxId
        map["rxType"] = 6
        // When petExtend is null, only the id and rxType are sent. When it is present, all four
        // keys are put even if their values are null, because the map accepts nulls.
        petExtend?.apply {
            map["diagResult"] = petIllResult
            map["syndromeIdentifying"] = petSymptoms
            map["noticeInfo"] = petSuggest
            map["patientWeight"] = petWeight
        }
        val returnObservable = HttpSettingsUtils.httpSettingCall("amos_saas_tempSaveChsRx", java.lang.Boolean.TYPE, map)
        return returnObservable.handleResponse()
    }

    fun createRxDraft(diagId: Long): Observable<ColorResponse<Long>> {
        val map = HashMap<String, Any?>()
        map["diagId"] = diagId
        map["rxType"] = 6
        map["rxCategory"] = 1
        map["rxCreateChannel"] = 3
        // This call has no input rx id and is declared to return a Long rather than a Boolean.
        val returnObservable = HttpSettingsUtils.httpSettingCall("amos_saas_saveChsRx", java.lang.Long.TYPE, map)
        return returnObservable.handleResponse()
    }

    fun deleteDrug(comprehensiveRxId: Long, rxDrugSkuParamList: List<OperateDrugRequestBean>): Observable<ColorResponse<Boolean>> {
        val map = HashMap<String, Any?>()
        map["comprehensiveRxId"] = comprehensiveRxId
        map["operateType"] = 3
        // The list is put as given, so an empty list is still sent.
        map["rxDrugSkuParamList"] = rxDrugSkuParamList
        val returnObservable = HttpSettingsUtils.httpSettingCall("amos_saas_operateChsRxDrug", java.lang.Boolean.TYPE, map)
        return returnObservable.handleResponse()
    }

    fun queryPetSymptoms(comprehensiveRxId: Long, searchKey: String?): Observable<ColorResponse<List<IllSearchResultBean>>> {
        val map = HashMap<String, Any?>()
        map["rxId"] = comprehensiveRxId
        // A null searchKey leaves the key out of the map, while an empty string is still sent.
        searchKey?.let {
            map["searchKey"] = it
        }
        // The list variant of the call takes the element class, not a list class.
        val returnObservable = HttpSettingsUtils.httpSettingListCall("amos_saas_queryPetsSymptoms", IllSearchResultBean::class.java, map)
        return returnObservable.handleResponse()
    }

    fun queryPetIll(comprehensiveRxId: Long, searchKey: String?): Observable<ColorResponse<List<IllSearchResultBean>>> {
        val map = HashMap<String, Any?>()
        // The rx id goes under "rxId" here, not "comprehensiveRxId".
        map["rxId"] = comprehensiveRxId
        searchKey?.let {
            map["searchKey"] = it
        }
        map["tenantType"] = "PET1000"
        val returnObservable = HttpSettingsUtils.httpSettingListCall("jdd_queryPetsDisease", IllSearchResultBean::class.java, map)
        return returnObservable.handleResponse()
    }
}
