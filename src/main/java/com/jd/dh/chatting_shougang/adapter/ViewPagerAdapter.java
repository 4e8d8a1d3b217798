/*
 * Shows chat image messages as full-screen ViewPager pages and lets the user fetch the full image
 * or save it to the device. instantiateItem picks what to show for each page, in this order: the
 * decoded local original, then the cached thumbnail, and finally a download of the thumbnail URL.
 * When a thumbnail or original is downloaded, its file path is written back onto the message and
 * persisted through DbHelper, so later pages for the same message take the local-file branches. A
 * long press opens a list dialog whose first entry copies the best available file on a background
 * thread and reports the result on the UI thread.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.activity.ActivityImagePreview;
import com.jd.dh.chatting_shougang.utils.MediaScanner;
import com.jd.dh.chatting_shougang.utils.dialog.ListDialog;
import com.jd.dh.common.BuildConfig;
import com.jd.dh.common.utils.BitmapUtils;
import com.jd.dh.common.utils.FileType;
import com.jd.dh.common.utils.FileUtils;
import com.jd.dh.common.utils.ImageLoader;
import com.jd.dh.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import jd.cdyjy.jimcore.core.utils.ImageUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPagerAdapter extends PagerAdapter {
    /**
     * The list reference passed to the constructor is kept as is, without copying; setItems
     * mutates it in place. A null list makes getCount return 0 and instantiateItem return null.
     */
    ArrayList<TbChatMessages> messages;
    /**
     * Must be an Activity, because the tap handler and the save callback cast it to one.
     */
    private Context mContext;

    public ViewPagerAdapter(Context context, ArrayList<TbChatMessages> msgs) {
        this.mContext = context;
        this.messages = msgs;
    }

    /**
     * The inflated view is both added to the container and returned as the page key;
     * isViewFromObject matches keys to views by identity, and destroyItem removes the same view.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        if (messages == null) {
            return null;
        }

        // attachToRoot is false because the next line adds the view explicitly, which the pager
        // needs before the page can be shown.
        View view = LayoutInflater.from(mContext).inflate(R.layout.chatting_layout_image_preview_content, container,
                false);
        container.addView(view);
        final PhotoView imageView = (PhotoView) view.findViewById(R.id.layout_image_preview_image);
        final View originalBtn = view.findViewById(R.id.layout_image_perview_orginal);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.layout_image_preview_pb);
        final TbChatMessages info = messages.get(position);
        // Screen width and height bound every decode below, so a large original is loaded at no
        // more than screen size.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        if (BuildConfig.DEBUG) {
            Log.e("GifHeaderParser", ">>> instantiateItem: position is" + position);
            Log.e("GifHeaderParser", ">>> info.url is" + info.url);
            Log.e("GifHeaderParser", ">>> info.localPath is" + info.localPath);
            Log.e("GifHeaderParser", ">>> info.thumbnailPath is" + info.thumbnailPath);
        }

        // The literal text "null" is treated like an empty path, so such a value never reaches the
        // decoder.
        if (!TextUtils.isEmpty(info.localPath) && !"null".equals(info.localPath)) {
            Bitmap bitmap = ImageUtils.loadBitmapFromPath(info.localPath, dm.widthPixels, dm.heightPixels);
            if (bitmap != null) {
                // The full image is already shown, so the button for fetching the original is
                // hidden.
                originalBtn.setVisibility(View.GONE);
                imageView.setImageBitmap(bitmap);
            } else if (!TextUtils.isEmpty(info.thumbnailPath)) {
                originalBtn.setVisibility(View.VISIBLE);
                bitmap = ImageUtils.loadBitmapFromPath(info.thumbnailPath, dm.widthPixels, dm.heightPixels);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.chatting_image_error);
                }
            } else {
                originalBtn.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.chatting_image_error);
            }
        } else if (TextUtils.isEmpty(info.thumbnailPath)) {
            progressBar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance()
                    .displayImage(imageView, info.thumbnailUrl, new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource,
                                                    Transition transition) {
                            // The loader hands back a downloaded File. Storing and persisting its
                            // path means the next instantiation of this message takes the
                            // cached-thumbnail branch instead of downloading again.
                            File file = (File) resource;
                            info.thumbnailPath = file.getAbsolutePath();
                            DbHelper.updateMsgThumbnailFile(info);
                            Bitmap bitmap = ImageUtils.loadBitmapFromPath(info.thumbnailPath, dm.widthPixels,
                                    dm.heightPixels);
                            imageView.setImageBitmap(bitmap);
                            originalBtn.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // On failure only the progress bar is hidden; the image view keeps
                            // whatever the loader set.
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            originalBtn.setVisibility(View.VISIBLE);
            Bitmap bitmap = ImageUtils.loadBitmapFromPath(info.thumbnailPath, dm.widthPixels, dm.heightPixels);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.chatting_image_error);
            }
        }

        imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                showListDialog(info);
                // Returning false leaves the long-press event unconsumed.
                return false;
            }
        });
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                ((Activity) mContext).finish();
            }
        });
        originalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Downloads the full image from info.url and shows progress until the loader calls
                // back.
                progressBar.setVisibility(View.VISIBLE);
                ImageLoader.getInstance()
                        .displayImage(imageView, info.url, new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object resource,
                                                        Transition transition) {
                                File file = (File) resource;
                                // Persisting localPath makes the next instantiateItem for this
                                // message decode the original and hide the button.
                                info.localPath = file.getAbsolutePath();
                                DbHelper.updateMsgLocalFile(info);
                                Uri uri = Uri.fromFile(file);
                                imageView.setImageURI(uri);
                                // v is the original button that was clicked; it is hidden once the
                                // full image is shown.
                                v.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    public TbChatMessages getItem(int position) {
        // There is no null or range check, so an invalid position throws from ArrayList.get.
        return messages.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Keys are the page views themselves (see instantiateItem), so identity comparison is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // This override only adds debug logging of the current page position.
        super.setPrimaryItem(container, position, object);
        if (BuildConfig.DEBUG) {
            Log.e("GifHeaderParser", ">>> setPrimaryItem: current is " + position);
        }
    }

    /**
     * 显示列表dialog
     */
    private void showListDialog(final TbChatMessages msg) {

        // Only the first entry (index 0, save) has an action in the switch below; any other choice
        // does nothing.
        String[] items = mContext.getResources().
                getStringArray(R.array.chatting_list_dialog_picetur);

        // Dialog height is the screen height divided by 2.7, truncated; for example 1920 / 2.7 =
        // 711.1, which gives 711.
        int dialogHeight = (int) (BitmapUtils.mScreenHeight / 2.7);
        ListDialog dlg = new ListDialog(mContext, -1, dialogHeight, new ListDialog.ListItemClick() {
            @Override
            public void onItemClick(int item) {
                switch (item) {
                    case 0:
                        // The original path is preferred over the thumbnail path. If both are
                        // empty, path stays null and SaveToLocal reports failure.
                        if (msg != null) {
                            String url = msg.url;
                            String path = null;
                            if (!TextUtils.isEmpty(msg.localPath)) {
                                path = msg.localPath;
                            } else if (!TextUtils.isEmpty(msg.thumbnailPath)) {
                                path = msg.thumbnailPath;
                            }
                            SaveToLocal(url, path, new SaveBitmapListener() {
                                @Override
                                public void onFinish(final boolean result) {
                                    // onFinish is called from SaveToLocal's worker thread, so the
                                    // UI updates below are posted to the UI thread.
                                    boolean result_final = result;
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only ActivityImagePreview shows the request dialog
                                            // in SaveToLocal, so only that host dismisses it and
                                            // uses its own message display; other hosts get a
                                            // toast.
                                            if (mContext instanceof ActivityImagePreview) {
                                                ((ActivityImagePreview) mContext).dismissRequestDialog();
                                                if (result_final) {
                                                    ((ActivityImagePreview) mContext).showMyMsg(true, "保存成功");
                                                } else {
                                                    ((ActivityImagePreview) mContext).showMyMsg(false,
                                                            "图片保存失败，请重新尝试");
                                                }
                                            } else {
                                                if (result_final) {
                                                    ToastUtils.showShort(mContext, "保存成功！");
                                                } else {
                                                    ToastUtils.showShort(mContext, "图片保存失败，请重新尝试");
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                        break;

                    default:
                        break;
                }
            }
        });


        // The String[] resource is copied into an ArrayList<Object> so it can be passed to
        // setListData.
        ArrayList<Object> list = new ArrayList<>();
        Collections.addAll(list, items);
        dlg.setTitleText("图片");
        dlg.setListData(list);
        dlg.setCancleVisibility(true);
        dlg.show();
    }

    /**
     * save the image into local
     *
     * @param url url, used for the file extension
     * @param path path
     */
    private void SaveToLocal(final String url, final String path, final SaveBitmapListener listener) {
        // The request dialog is shown on the calling UI thread before the worker starts;
        // showListDialog's callback dismisses it.
        if (mContext instanceof ActivityImagePreview) {
            ((ActivityImagePreview) mContext).showRequestDialog();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                String fileName = path;
                // With no source path the listener gets false, and no file is touched.
                if (fileName == null) {
                    if (listener != null) {
                        listener.onFinish(result);
                    }
                } else {
                    // The extension comes from the URL. When none is found, ".jpg" is appended to
                    // the name derived from the source path, giving saveDir/name.jpg.
                    String expandedName = FileUtils.getExpandedNameByUrl(url);
                    String newFile;
                    if (expandedName == null) {
                        newFile = FileUtils.getImageSaveDir() + "/" + FileUtils.getFileName(fileName) + ".jpg";
                    } else {
                        newFile = FileUtils.getImageSaveDir() + "/" + FileUtils.getFileName(fileName)
                                + expandedName;
                    }

                    File f = new File(newFile);
                    // An existing file with the target name is deleted first, so the copy does not
                    // meet an old file; the result of delete is not checked.
                    if (f.exists()) {
                        f.delete();
                    }

                    // The media scan runs only after a successful copy, so the new file is
                    // registered along with its MIME type.
                    result = FileUtils.copyFile(fileName, newFile);
                    if (result) {
                        MediaScanner mediaScanner = new MediaScanner(mContext);
                        String type = FileType.getMimeType(newFile);
                        mediaScanner.scanFile(newFile, type);
                    }
                    if (listener != null) {
                        listener.onFinish(result);
                    }
                }
            }
        }).start();
    }

    /**
     * Callback for SaveToLocal; it runs on the worker thread, not on the UI thread.
     */
    private interface SaveBitmapListener {
        void onFinish(boolean result);
    }

    /**
     * Replaces the list contents in place and then notifies the pager. The messages list must be
     * non-null here.
     */
    public void setItems(ArrayList<TbChatMessages> msgs) {
        messages.clear();
        messages.addAll(msgs);
        notifyDataSetChanged();
    }
}
