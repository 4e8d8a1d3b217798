/* Stand-in for the host app's inquiry picture pager: shows the given pictures (extras "position", "pictures": urls) like the picture viewer. */
package com.jd.dh.common.picture.activity;

import android.content.Intent;

import com.jd.dh.picture_viewer.bean.PicBean;
import com.jd.dh.picture_viewer.preview.JDHPicPreViewActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityInquirePicturesView extends JDHPicPreViewActivity {
    @Override
    protected void readItems(Intent intent) {
        List<String> urls = intent.getStringArrayListExtra("pictures");
        items = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                items.add(new PicBean(url, null, null, null, false, null, null, null));
            }
        }
        intent.putExtra("pos", intent.getIntExtra("position", 0));
    }
}
