/*
 * Lets the user page through image paths passed in the "paths" extra, mark each one as selected
 * (all start selected) and choose whether to send originals. The selected images are returned to
 * the caller. One ImageState list is shared with the pager adapter, and mCurrentIndex, kept by
 * ViewPagerChangeListener, picks the entry that the click handlers change and that the size label
 * describes. Confirming builds ImageInfo records with thumbnails on a background thread and posts
 * them to mConfirmHandler. On the main thread, that handler sets result 1000 and finishes.
 */
package com.jd.dh.chatting_shougang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.adapter.ImageSelectViewPagerAdapter;
import com.jd.dh.chatting_shougang.utils.ImageSelectUtils;
import com.jd.dh.common.base.activity.BaseActivity;
import com.jd.dh.common.utils.AppConfig;
import com.jd.dh.common.utils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import jd.cdyjy.jimcore.tools.CoreCommonUtils;

public class ActivityImageSelect extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key for the ArrayList of paths; the caller must supply it because InitData iterates
     * it directly.
     */
    public static String IMAGE_SELECT_PATHS = "paths";
    /**
     * Intent key for a boolean; when true, the menu title is always "确定", whatever the selection
     * count.
     */
    public static String IMAGE_CHANGE_HEAD = "changeHead";

    // MenuItem for action:发送
    private MenuItem mMenuItem;
    private ViewPager mViewPager;
    private ImageSelectViewPagerAdapter mPagerAdapter;
    private CheckBox mSelCheckBox;
    private TextView mSelTextView;
    private CheckBox mOriginalCheckBox;
    private TextView mOriginalTextView;
    /**
     * One flag for all pages, not per image; onPageSelected carries it to each new page.
     */
    private boolean mShowOriginal = false;

    private ArrayList<ImageState> mStateList;
    private ArrayList<String> mPaths;
    /**
     * Indexes both mStateList and the adapter's items, which hold the same entries in path order.
     */
    private int mCurrentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.chatting_activity_image_select);

        // Read before initView, which uses its size for the title.
        mPaths = getIntent().getStringArrayListExtra(IMAGE_SELECT_PATHS);

        initStatusBar();
        initView();
        InitData();
    }

    private void initStatusBar() {
        mPaletteColor.paletteStatusBarColor(getResources().getColor(R.color.chatting_dark_black));
    }

    private void initView() {
        mToolbar.setBackgroundResource(R.color.chatting_dark_black);
        mToolbar.setNavigationIcon(R.drawable.chatting_top_back_white_selector);
        if (mPaths != null && mPaths.size() > 0) {
            // With three paths and index 0, the title reads "1/3".
            mToolbar.setTitle((mCurrentIndex + 1) + "/" + mPaths.size());
        }
        mViewPager = (ViewPager) findViewById(R.id.activity_image_select_viewpager);
        mSelCheckBox = (CheckBox) findViewById(R.id.activity_image_select_sel);
        mOriginalCheckBox = (CheckBox) findViewById(R.id.activity_image_select_ck);
        mSelTextView = (TextView) findViewById(R.id.activity_image_select_sel_txt);
        mOriginalTextView = (TextView) findViewById(R.id.activity_image_select_ck_txt);
        // Starts checked to match every ImageState starting with sel true.
        mSelCheckBox.setChecked(true);

        mSelCheckBox.setOnClickListener(this);
        mSelTextView.setOnClickListener(this);
        mOriginalCheckBox.setOnClickListener(this);
        mOriginalTextView.setOnClickListener(this);
    }

    /**
     * Builds one ImageState per path in order, so page i of the pager is entry i of mStateList.
     */
    private void InitData() {
        mStateList = new ArrayList<ImageState>();
        for (String path : mPaths) {
            ImageState state = new ImageState();
            state.path = path;
            state.sel = true;
            mStateList.add(state);
        }
        mPagerAdapter = new ImageSelectViewPagerAdapter(this, mStateList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPagerChangeListener());
    }

    /**
     * Returns early until the menu exists; onCreateOptionsMenu calls this once it does. With 2 of
     * 3 selected the title becomes "发送(2)", and with none it is plain "发送".
     */
    private void showConfirmText() {
        if (mMenuItem == null) {
            return;
        }
        if (getIntent().getBooleanExtra(IMAGE_CHANGE_HEAD, false)) {
            mMenuItem.setTitle("确定");
        } else {
            int selNum = getSelCount();
            if (selNum > 0) {
                mMenuItem.setTitle("发送(" + selNum + ")");
            } else {
                mMenuItem.setTitle("发送");
            }
        }
    }

    private int getSelCount() {
        // Returns 0 when the state list has not been built yet.
        int num = 0;
        if (mStateList == null)
            return 0;
        for (ImageState state : mStateList) {
            if (state.sel)
                num++;
        }
        return num;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chatting_menu_chat_info_team, menu);
        MenuItemCompat.setShowAsAction(menu.getItem(0), MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The first inflated item is kept as the confirm action, forced into the toolbar, and
        // titled at once.
        mMenuItem = menu.getItem(0);
        showConfirmText();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up clears the shared AppConfig photo path and send flag before leaving; onKeyDown
            // does the same for the hardware back key.
            AppConfig.getInst().mPhotoPath = null;
            AppConfig.getInst().mSendPhoto = false;
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_chat_info_team_confirm) {
            // Confirm always runs with bSend true, so an empty selection shows a prompt instead of
            // returning.
            confirmInThread(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_image_select_ck) {//是否使用原图
            // By the time the click arrives, the checkbox has already toggled, so isChecked is the
            // new value.
            mShowOriginal = mOriginalCheckBox.isChecked();
            if (mShowOriginal && !TextUtils.isEmpty(mStateList.get(mCurrentIndex).path)) {
                showFileSize();
            } else {
                mOriginalTextView.setText("原图");
            }
        } else if (id == R.id.activity_image_select_ck_txt) {
            // The label toggles the checkbox by hand, mirroring the checkbox branch above.
            if (mOriginalCheckBox.isChecked()) {
                mShowOriginal = false;
                mOriginalCheckBox.setChecked(false);
                mOriginalTextView.setText("原图");
            } else {
                mShowOriginal = true;
                mOriginalCheckBox.setChecked(true);
                if (!TextUtils.isEmpty(mStateList.get(mCurrentIndex).path)) {
                    showFileSize();
                } else {
                    mOriginalTextView.setText("原图");
                }
            }
        } else if (id == R.id.activity_image_select_sel) {//是否选定当前图片
            // The current entry takes the checkbox's new state, then the title count and size
            // label are refreshed.
            mStateList.get(mCurrentIndex).sel = mSelCheckBox.isChecked();
            showConfirmText();
            showFileSize();
        } else if (id == R.id.activity_image_select_sel_txt) {
            if (mSelCheckBox.isChecked()) {
                mStateList.get(mCurrentIndex).sel = false;
                mSelCheckBox.setChecked(false);
            } else {
                mStateList.get(mCurrentIndex).sel = true;
                mSelCheckBox.setChecked(true);
            }
            showConfirmText();
            showFileSize();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mConfirmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            ArrayList<ImageSelectUtils.ImageInfo> images = (ArrayList<ImageSelectUtils.ImageInfo>) msg.obj;
            // arg1 is 1 for send and 0 otherwise, as set in confirmInThread.
            boolean isSend = msg.arg1 == 0 ? false : true;
            if (images.isEmpty() && isSend) {
                showMsg("请选择您要发送的图片");
                return;
            }
            if (isSend) {
                intent.putExtra("send", isSend);
            }
            intent.putExtra(ImageSelectUtils.EXTRA_IMAGES, images);
            // The caller receives result code 1000 with the selected list under EXTRA_IMAGES, plus
            // "send" only when sending.
            setResult(1000, intent);
            finish();
        }
    };

    /**
     * 确认事件，记录选择的图片列表
     */
    private void confirmInThread(final boolean bSend) {
        // A thumbnail is saved for every path, selected or not, but only selected entries go into
        // the list. The last argument is 1 when sending without originals and 0 otherwise: with
        // "原图" unchecked and bSend true it is 1.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<ImageSelectUtils.ImageInfo> images = new ArrayList<ImageSelectUtils.ImageInfo>();
                for (ImageState state : mStateList) {
                    ImageSelectUtils.ImageInfo info = new ImageSelectUtils.ImageInfo(null, state.path, null, null, BitmapUtils.saveThumbalnailToLocal(state.path), state.sel ? 1 : 2, !mShowOriginal && bSend ? 1 : 0);
                    if (state.sel) {
                        images.add(info);
                    }
                }
                Message msg = new Message();
                msg.what = 0;
                if (bSend)
                    msg.arg1 = 1;
                else
                    msg.arg1 = 0;
                msg.obj = images;
                // The field is copied to a local and checked because onDestroy nulls it; a result
                // computed after destroy is dropped.
                Handler handler = mConfirmHandler;
                if (handler != null) {
                    handler.sendMessage(msg);
                }

            }
        }).start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key clears the same AppConfig state as the up arrow, then default
        // handling proceeds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppConfig.getInst().mPhotoPath = null;
            AppConfig.getInst().mSendPhoto = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示文件大小，只计算当前原图的
     */
    private void showFileSize() {
        // Only the current page's file is counted, so the total equals that one file's size, taken
        // from FileInputStream.available(). The label changes only when originals are on and the
        // file exists; otherwise it is left as it was. The stream is closed in finally even after
        // a read error.
        long fileSizeAll = 0;
        for (int i = 0; i < mPagerAdapter.items().size(); i++) {
            ImageState state = mPagerAdapter.items().get(i);
            if (i == mCurrentIndex) {
                if (mShowOriginal) {
                    File f = new File(state.path);
                    if (f.exists()) {
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(f);
                            fileSizeAll += fis.available();
                            mOriginalTextView.setText("原图" + "  " + CoreCommonUtils.formatSizeShow(fileSizeAll));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-image state shared with ImageSelectViewPagerAdapter: the file path and whether it will
     * be sent.
     */
    public class ImageState {
        public String path;
        public boolean sel;
    }

    class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // On a page change the index, title and both checkboxes are resynced: selection comes
            // from the page's entry, and the original flag from the global setting.
            mCurrentIndex = position;
            if (mPaths != null && mPaths.size() > 0) {
                mToolbar.setTitle((position + 1) + "/" + mPaths.size());
            }
            mSelCheckBox.setChecked(mStateList.get(mCurrentIndex).sel);
            mOriginalCheckBox.setChecked(mShowOriginal);
            if (!mShowOriginal || TextUtils.isEmpty(mStateList.get(mCurrentIndex).path)) {
                mOriginalTextView.setText("原图");
            } else {
                showFileSize();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending results and nulls the field, so a worker thread that finishes later finds
        // no handler and posts nothing.
        if (mConfirmHandler != null) {
            mConfirmHandler.removeMessages(0);
            mConfirmHandler = null;
        }
    }
}
