/*
 * Shows one chat image full-screen on a dark background, using an animated view for GIFs and a
 * zoomable PhotoView for other images. onCreate fixes the order: it requests window transitions,
 * sets the layout, hides the action bar and colours the status bar and toolbar. It then reads the
 * "image" and "isGif" extras in initData and binds the views in initView. Only after that does it
 * fill exactly one of the two image views. Tapping the menu button brings the action bar back and
 * hides the button.
 */
package com.jd.dh.chatting_shougang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.jd.dh.R;
import com.jd.dh.common.base.activity.BaseActivity;
import com.jd.dh.common.tools.image.ImageLoader;

import jd.cdyjy.jimcore.core.utils.ImageUtils;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

import uk.co.senab.photoview.PhotoView;

public class ActivityImagePreview extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    final static private String TAG = ActivityImagePreview.class.getSimpleName();

    private boolean isGifImage;
    private TbChatMessages mInitMsg;

    private View mMenuView;

    private PhotoView mQuickPhoto;
    private ImageView mGifImage;

    /**
     * Any message this handler receives hides the menu button; onDestroy clears pending what-0
     * messages and drops the reference.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mMenuView != null) {
                mMenuView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes ahead of
        // super.onCreate and setLayout.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.chatting_dark_black));
        setLayout(R.layout.chatting_activity_image_preview);
        // The action bar starts hidden; onClick on the menu button shows it again.
        getActionBarWrapper().hide();
        initStatusBar();
        // initData, then initView, then the show call: both show methods read mInitMsg and the
        // bound views.
        initData();
        initView();
        // isGifImage defaults to false, so a missing "isGif" extra takes the bitmap path.
        if (isGifImage) {
            showGifView();
        } else {
            showImageView();
        }
    }

    private void showImageView() {
        // Prefers the full local file and falls back to the thumbnail. The screen's pixel width
        // and height are passed as the target size. If both paths are empty, the PhotoView stays
        // blank.
        if (!TextUtils.isEmpty(mInitMsg.localPath)) {
            Bitmap bitmap = ImageUtils.loadBitmapFromPath(mInitMsg.localPath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            mQuickPhoto.setImageBitmap(bitmap);
        } else if (!TextUtils.isEmpty(mInitMsg.thumbnailPath)) {
            Bitmap bitmap = ImageUtils.loadBitmapFromPath(mInitMsg.thumbnailPath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            mQuickPhoto.setImageBitmap(bitmap);
        }
    }

    private void showGifView() {
        // The GIF path tolerates a missing message and then shows nothing.
        if (mInitMsg != null) {
            ImageLoader.getInstance().displayGifImg(mGifImage, mInitMsg, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initStatusBar() {
        mPaletteColor.paletteStatusBarColor(getResources().getColor(R.color.chatting_dark_black));
        mToolbar.setBackgroundResource(R.color.chatting_dark_black);
        mToolbar.setNavigationIcon(R.drawable.chatting_top_back_white_selector);
    }

    private void initView() {
        mMenuView = findViewById(R.id.activity_image_preview_menu_button);
        mMenuView.setOnClickListener(this);
        mQuickPhoto = (PhotoView) findViewById(R.id.quickPhoto);
        mGifImage = findViewById(R.id.gifImage);
    }

    private void initData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            mInitMsg = (TbChatMessages) intent.getSerializableExtra("image");
            // Defaults to false when the flag is absent.
            isGifImage = intent.getBooleanExtra("isGif", false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The reveal is one-way: the bar is shown and the button hidden, and nothing here
            // reverses it.
            case R.id.activity_image_preview_menu_button:
                getActionBarWrapper().show();
                mMenuView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset make the cleanup run once; removeMessages(0) drops pending
        // messages with what 0.
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler = null;
        }
    }
}
