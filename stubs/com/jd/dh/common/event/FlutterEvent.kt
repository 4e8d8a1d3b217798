/* Stand-in for the host app's Flutter page events (posted on EventBus for the host's Flutter pages). */
package com.jd.dh.common.event

enum class FlutterEventType { RESUME }

class FlutterEvent {
    var type: FlutterEventType? = null
}
