package com.jd.dh.chatting_shougang.net;

import com.jd.dh.chatting_shougang.bean.MsRxWithdrawStatusDto;
import com.jd.dh.common.tools.network.ColorResponse;
import com.jd.dh.common.tools.network.ColorResponseHandler;
import com.jd.dh.common.tools.network.HttpSettingsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChattingServiceRepository {

    /**
     * The withdraw status of each prescription, delivered on the main thread. A failed call or an error
     * reply gives an empty list, so the caller asks again later.
     */
    public static Observable<List<MsRxWithdrawStatusDto>> getRxWithdrawStatus(List<Long> rxIds) {
        return HttpSettingsUtils.httpSettingListCall("chat_queryRxWithdrawStatus", MsRxWithdrawStatusDto.class,
                        Collections.singletonMap("rxIds", rxIds))
                .flatMap(new ColorResponseHandler<List<MsRxWithdrawStatusDto>>())
                .map(ColorResponse::getData)
                .map(list -> list == null ? new ArrayList<MsRxWithdrawStatusDto>() : list)
                .onErrorReturn(e -> new ArrayList<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
