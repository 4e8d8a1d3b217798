/*
 * Posts a FlutterEvent of type RESUME on the default EventBus, so every registered FlutterEvent
 * subscriber receives it.
 */
package com.jd.dh.chatting_shougang.utils

import com.jd.dh.common.event.FlutterEvent
import com.jd.dh.common.event.FlutterEventType
import de.greenrobot.event.EventBus

object FlutterEventUtil {
    @JvmStatic
    fun sendFlutterEvent() {
        val flutterEvent = FlutterEvent()
        flutterEvent.type = FlutterEventType.RESUME
        EventBus.getDefault().post(flutterEvent)
    }
}
