/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): builds the chat view's parts and hands out their controllers. */
package com.jd.jdh_chat.ui.controller;

import android.app.Activity;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jd.jdh_chat.im.JDHChatPageHelper;
import com.jd.jdh_chat.ui.JDHChatView;
import com.jd.jdh_chat.ui.callback.JDHChatInputCallback;
import com.jd.jdh_chat.ui.callback.JDHChatMessageCallback;
import com.jd.jdh_chat.ui.callback.JDHImageLoaderCallback;
import com.jd.jdh_chat.ui.config.JDHInputConfig;
import com.jd.jdh_chat.ui.config.JDHMessageConfig;
import com.jd.jdh_chat.ui.config.JDHTagConfig;

public class JDHChatViewController {
    private final JDHChatMessageController messageController;
    private final JDHChatTagController tagController;
    private final JDHChatInputController inputController;
    private final JDHChatFunctionController functionController;
    private JDHChatPageHelper pageHelper;
    private JDHImageLoaderCallback imageLoaderCallback;

    public JDHChatViewController(JDHChatView chatView) {
        messageController = new JDHChatMessageController(this, chatView.getContext());
        tagController = new JDHChatTagController(this, chatView.getContext());
        inputController = new JDHChatInputController(this, chatView.getContext());
        functionController = new JDHChatFunctionController(this, chatView.getContext());
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        chatView.addView(messageController.getListView(), new LinearLayout.LayoutParams(match, 0, 1));
        chatView.addView(tagController.getView(), new LinearLayout.LayoutParams(match, wrap));
        chatView.addView(inputController.getView(), new LinearLayout.LayoutParams(match, wrap));
        chatView.addView(functionController.getView(), new LinearLayout.LayoutParams(match, wrap));
    }

    public void setupPageHelper(JDHChatPageHelper pageHelper) {
        this.pageHelper = pageHelper;
    }

    public JDHChatPageHelper getPageHelper() {
        return pageHelper;
    }

    public void setImageLoaderCallback(JDHImageLoaderCallback callback) {
        imageLoaderCallback = callback;
    }

    public JDHImageLoaderCallback getImageLoaderCallback() {
        return imageLoaderCallback;
    }

    public void setMessageConfig(Activity activity, JDHMessageConfig config, JDHChatMessageCallback callback) {
        messageController.setMessageConfig(config, callback);
    }

    /** extraWatcher, when not null, also watches the input text. */
    public void setInputConfig(Activity activity, JDHInputConfig config, JDHChatInputCallback callback, TextWatcher extraWatcher) {
        inputController.setConfig(config, callback, extraWatcher);
    }

    public void setTagConfig(Activity activity, JDHTagConfig config) {
        tagController.setConfig(config);
    }

    public JDHChatMessageController getMessageController() {
        return messageController;
    }

    public JDHChatInputController getChatInputController() {
        return inputController;
    }

    public JDHChatFunctionController getChatFunctionController() {
        return functionController;
    }

    public JDHChatTagController getTagController() {
        return tagController;
    }
}
