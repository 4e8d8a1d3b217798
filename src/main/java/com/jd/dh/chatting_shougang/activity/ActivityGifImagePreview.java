/*
 * Shows the GIF carried by a chat message in a full-screen preview with a back arrow. onCreate
 * sets the layout and toolbar, reads the message from the launching intent's "message" extra, then
 * initView binds the image view and hands it and the message to ImageLoader.
 */
package com.jd.dh.chatting_shougang.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.jd.dh.R;
import com.jd.dh.common.base.activity.BaseActivity;
import com.jd.dh.common.tools.image.ImageLoader;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

public class ActivityGifImagePreview extends BaseActivity {

    ImageView mGifImage;
    TbChatMessages mInitMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.chatting_activity_gif_preview);

        initToolBar();

        if (getIntent() != null) {
            // The extra must hold a serialized TbChatMessages; when it is absent, mInitMsg stays
            // null and initView leaves the view empty.
            mInitMsg = (TbChatMessages) getIntent().getSerializableExtra("message");
        }

        // This runs after the extra is read because initView only loads the GIF when mInitMsg is
        // set.
        initView();
    }

    private void initToolBar() {
        mToolbar.setNavigationIcon(R.drawable.chatting_top_back_white_selector);
    }

    public void initView() {
        mGifImage = findViewById(R.id.gifImage);
        if (mInitMsg != null) {
            ImageLoader.getInstance().displayGifImg(mGifImage, mInitMsg, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back, and the event is still passed to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
