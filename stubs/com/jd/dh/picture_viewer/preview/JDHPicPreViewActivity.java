/*
 * Stand-in for the host picture viewer's preview page (built in code): a pager over the given PicBeans
 * (extras "pos", "data"), pictures zoomable, videos played, with "n/total" at the bottom.
 */
package com.jd.dh.picture_viewer.preview;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.jd.dh.picture_viewer.bean.PicBean;
import com.jd.dh.picture_viewer.bean.PicBeanKt;
import com.jd.dh.picture_viewer.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class JDHPicPreViewActivity extends AppCompatActivity {
    protected List<PicBean> items = new ArrayList<>();
    private ViewPager pager;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readItems(getIntent());
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(indicator, lp);
        setContentView(root);
        pager.setAdapter(new MediaAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        int pos = Math.max(0, Math.min(getIntent().getIntExtra("pos", 0), items.size() - 1));
        pager.setCurrentItem(pos, false);
        showIndicator(pos);
    }

    /** Reads the items to show from the intent. */
    protected void readItems(Intent intent) {
        ArrayList<PicBean> data = intent.getParcelableArrayListExtra("data");
        if (data != null) {
            items = data;
        }
    }

    private void showIndicator(int position) {
        indicator.setText(items.isEmpty() ? "" : (position + 1) + "/" + items.size());
    }

    private class MediaAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PicBean bean = items.get(position);
            View page;
            if (bean.isVideo()) {
                VideoView video = new VideoView(JDHPicPreViewActivity.this);
                video.setMediaController(new MediaController(JDHPicPreViewActivity.this));
                String source = PicBeanKt.getVideoUrl(bean).getFirst();
                if (!TextUtils.isEmpty(source)) {
                    video.setVideoURI(Uri.parse(source));
                    video.setOnPreparedListener(mp -> video.start());
                }
                FrameLayout box = new FrameLayout(JDHPicPreViewActivity.this);
                box.addView(video, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
                page = box;
            } else {
                PhotoView photo = new PhotoView(JDHPicPreViewActivity.this);
                photo.setOnViewTapListener((v, x, y) -> finish());
                Object source = !TextUtils.isEmpty(bean.getLocalPath()) ? bean.getLocalPath() : bean.getUrl();
                Glide.with(JDHPicPreViewActivity.this).load(source).into(photo);
                page = photo;
            }
            container.addView(page, new ViewGroup.LayoutParams(-1, -1));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
