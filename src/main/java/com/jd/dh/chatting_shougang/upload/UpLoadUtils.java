/*
 * Sends files to the upload service as multipart POSTs through the OkHttp client from
 * DownLoadHelper. Each POST carries the file as the part named "upload" together with an appId and
 * the user's pin. upLoadBitmap and upLoadFile send asynchronously and register the Call and
 * listener in UpLoadManager under msgId. They map the outcome to onCompleted, onFailure or
 * onCancled. syncUploadBitmap blocks and returns the raw Response. Returned paths are rewritten
 * from http to https.
 */
package com.jd.dh.chatting_shougang.upload;

import android.text.TextUtils;

import com.jd.dh.common.utils.UserUtils;

import java.io.File;
import java.io.IOException;

import jd.cdyjy.jimcore.core.http.HttpType;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.http.entities.IepBitmapUpload;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传工具类 文件
 */

public class UpLoadUtils {
    private OkHttpClient mClient;
    private static volatile UpLoadUtils mInstance;
    private DownLoadHelper mHelper;

    private UpLoadUtils() {
        mHelper = new DownLoadHelper();
        // Shares the helper's client, so these uploads use its configuration.
        mClient = mHelper.getClient();
    }

    public static UpLoadUtils getInstance() {
        if (mInstance == null) {
            synchronized (UpLoadUtils.class) {
                if (mInstance == null) {
                    mInstance = new UpLoadUtils();
                }
            }
        }
        return mInstance;
    }

    public void upLoadBitmap(final String msgId, final String filepath, final UIProgressRequestListener listener) {
        String url = HttpType.HTTP_TYPE + "files.example/file/uploadImg.action";
        File file = new File(filepath);
        // The file is read when OkHttp writes the body, so a missing file shows up later as an
        // IOException in onFailure.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/pjpeg"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(mHelper.createFormData("upload", mHelper.getFileName(filepath), fileBody))
                .addFormDataPart("appId", "YOUR_APP_ID")
                .addFormDataPart("pin", UserUtils.getWJLoginHelper().getPin())
                .build();
        // The body is wrapped so the listener receives byte-level progress as it is written.
        Request request = new Request.Builder().url(url).post(mHelper.addProgressRequestListener(requestBody, listener)).build();
        Call call = mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled through its Call object arrives here as a failure and is routed
                // to onCancled instead of onFailure.
                if (call != null && call.isCanceled()) {
                    if (listener != null) {
                        listener.onCancled(msgId);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(msgId);
                    }
                }
                LogUtils.e("UpLoadUtils", "------------upload failure = " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Error status codes arrive here too. An error status, a non-zero code or a body
                // that does not parse into IepBitmapUpload is reported through onFailure.
                String json = response.body().string();
                IepBitmapUpload upload = JsonUtils.getInstance().fromJson(json, IepBitmapUpload.class);
                // Success needs all three: an HTTP success status, a parsed body and a code of 0.
                // Otherwise onFailure is called.
                if (response.isSuccessful() && upload != null && upload.code == 0) {
                    upload.path = convert2HttpsSchema(upload.path);
                    if (listener != null) {
                        listener.onCompleted(msgId, filepath, upload.path);
                    }
                } else if (listener != null) {
                    listener.onFailure(msgId);
                }

            }
        });
        // Registered under msgId so the Call can be found later, for example to cancel it. The
        // listener's terminal callbacks remove the entry.
        EntityUpLoad upLoad = new EntityUpLoad();
        upLoad.mCall = call;
        upLoad.mUpLoadListener = listener;
        UpLoadManager.getInstance().put(msgId, upLoad);
    }

    /**
     * 同步上传图片  在异步线程中使用该方法
     * @param filepath
     * @param type  1 图片，其他 文件
     * @param listener
     * @throws IOException
     */
   public Response syncUploadBitmap(String filepath,int type, final UIProgressRequestListener listener) throws IOException {
        String context = "files.example/file/uploadFile.action";
        // Type 1 selects the image endpoint and the image/pjpeg media type; any other value
        // uploads as a generic file.
        if (type == 1) {
            context = "files.example/file/uploadImg.action";
        }
        String url = HttpType.HTTP_TYPE + context;
        File file = new File(filepath);
        RequestBody fileBody = RequestBody.create(MediaType.parse(type == 1?"image/pjpeg":"application/octet-stream"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(mHelper.createFormData("upload", mHelper.getFileName(filepath), fileBody))
                .addFormDataPart("appId", "YOUR_APP_ID")
                .addFormDataPart("pin", UserUtils.getWJLoginHelper().getPin())
                .build();
        Request request = new Request.Builder().url(url).addHeader("Connection","close").post(mHelper.addProgressRequestListener(requestBody, listener)).build();
        // Blocks the calling thread. IOExceptions propagate, the caller must close the Response,
        // and nothing is registered in UpLoadManager. The listener receives only progress
        // callbacks here.
        return mClient.newCall(request).execute();
    }

    /**
     * Same flow as upLoadBitmap, except it uses the file endpoint and application/octet-stream.
     */
    public void upLoadFile(final String msgId, final String filepath, final UIProgressRequestListener listener) {
        String url = HttpType.HTTP_TYPE + "files.example/file/uploadFile.action";
        File file = new File(filepath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(mHelper.createFormData("upload", mHelper.getFileName(filepath), fileBody))
                .addFormDataPart("appId", "YOUR_APP_ID")
                .addFormDataPart("pin", UserUtils.getWJLoginHelper().getPin())
                .build();
        Request request = new Request.Builder().url(url).post(mHelper.addProgressRequestListener(requestBody, listener)).build();
        Call call = mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call != null && call.isCanceled()) {
                    if (listener != null) {
                        listener.onCancled(msgId);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(msgId);
                    }
                }
                LogUtils.e("UpLoadUtils", "------------upload failure = " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                IepBitmapUpload upload = JsonUtils.getInstance().fromJson(json, IepBitmapUpload.class);
                if (response.isSuccessful() && upload != null && upload.code == 0) {
                    upload.path = convert2HttpsSchema(upload.path);
                    if (listener != null) {
                        listener.onCompleted(msgId, filepath, upload.path);
                    }
                } else if (listener != null) {
                    listener.onFailure(msgId);
                }

            }
        });
        EntityUpLoad upLoad = new EntityUpLoad();
        upLoad.mCall = call;
        upLoad.mUpLoadListener = listener;
        UpLoadManager.getInstance().put(msgId, upLoad);
    }

    private String convert2HttpsSchema(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http://")) {
            return url.replace("http://", "https://");
        }
        return url;
    }
}
