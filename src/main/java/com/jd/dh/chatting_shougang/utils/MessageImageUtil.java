/*
 * Fetches a chat message's thumbnail through the shared image loader. Once the file is ready, it
 * hides the progress bar, then on an IO thread records the file path and computed view size on the
 * message, saves it to the database and preloads the image. Finally it refreshes the adapter on
 * the main thread. Nothing happens without a network or a thumbnail URL, and a failed download is
 * left to the loader's default handling.
 */
package com.jd.dh.chatting_shougang.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jd.dh.chatting_shougang.adapter.VHAdapter;
import com.jd.dh.common.tools.image.ImageLoader;
import com.jd.dh.common.utils.CommonUtil;

import java.io.File;

import jd.cdyjy.jimcore.core.utils.NetworkUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 接诊消息加载图片
 */
public class MessageImageUtil {


    public static void loadUrlImage(final Context context,
                                    final VHAdapter chattingMessageAdapter, final ProgressBar progressBar, final TbChatMessages msg) {
        // Returns without touching the progress bar or the adapter when offline or when the
        // message has no thumbnail URL.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        if (TextUtils.isEmpty(msg.thumbnailUrl)) {
            return;
        }
        ImageLoader.getInstance().displayThumbImage(context, msg.thumbnailUrl, new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure itself; the progress bar is not
                // hidden in this case.
                return false;
            }

            @Override
            public boolean onResourceReady(final File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // The message is changed and persisted off the main thread, with the path set
                // first so the sizing, saving and preloading steps get the message with its path
                // filled in.
                Observable.create(new Observable.OnSubscribe<TbChatMessages>() {
                    @Override
                    public void call(Subscriber<? super TbChatMessages> subscriber) {
                        msg.thumbnailPath = resource.getAbsolutePath();
                        CoreCommonUtils.computerImageViewSize(msg);
                        DbHelper.updateMsgThumbnailFile(msg);
                        CommonUtil.preloadImage(msg);
                        subscriber.onNext(msg);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TbChatMessages>() {
                            @Override
                            public void onCompleted() {
                            }

                            // A failure in the background steps ends here, and the adapter is not
                            // refreshed.
                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(TbChatMessages messages) {
                                if (chattingMessageAdapter != null) {
                                    chattingMessageAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                // Returning false lets Glide go on delivering the file to its target as usual.
                return false;
            }
        });
    }
}
