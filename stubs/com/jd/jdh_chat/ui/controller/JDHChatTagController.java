/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): the bar of tag buttons above the input bar. */
package com.jd.jdh_chat.ui.controller;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.jdh_chat.ui.adapter.JDHChatTagAdapter;
import com.jd.jdh_chat.ui.config.JDHTagConfig;
import com.jd.jdh_chat.ui.entry.JDHChatTagEntry;
import com.jd.jdh_chat.ui.helper.JDHMessageItemHelper;

import java.util.List;

public class JDHChatTagController {
    private final RecyclerView bar;
    private final JDHChatTagAdapter adapter;

    JDHChatTagController(JDHChatViewController viewController, Context context) {
        bar = new RecyclerView(context);
        bar.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new JDHChatTagAdapter(viewController.getMessageController());
        bar.setAdapter(adapter);
        int pad = JDHMessageItemHelper.dp(context, 6);
        bar.setPadding(pad, pad, pad, pad);
        bar.setVisibility(View.GONE);
    }

    View getView() {
        return bar;
    }

    void setConfig(JDHTagConfig config) {
        adapter.setSpacingDp(config.tagSpacing);
    }

    public void setTags(List<JDHChatTagEntry> tags) {
        adapter.setTags(tags);
        bar.setVisibility(tags == null || tags.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
