/*
 * Chat function entry carrying tag and action strings, empty by default.
 */
package com.jd.dh.chatting_shougang.bean

import com.jd.jdh_chat.ui.entry.JDHChatFunctionEntry

class CustomDrawFunEntry : JDHChatFunctionEntry() {
    var tag: String = ""
    var action: String = ""
}
