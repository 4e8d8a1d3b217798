/*
 * Stand-in for the host app's Kotlin helper (com.jd.dh.common.tools.network.handleResponse): checks the
 * reply (error replies go to the error path), runs the call on io and delivers on the main thread.
 */
package com.jd.dh.common.tools.network

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

fun <T> Observable<ColorResponse<T>>.handleResponse(): Observable<ColorResponse<T>> =
    flatMap(ColorResponseHandler<T>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
