/*
 * Uploads one JSSObjectEntity to JSS storage on a background thread. doInBackground makes sure
 * JSSConfigUtils has a service and checks that the file exists and is not empty. For an image it
 * saves the cached bitmap to a temporary file and uploads that instead. It puts the object into
 * the file bucket, deletes the temporary file and stores a formatted out-link on the entity.
 * Errors are kept in isError and exception during the background step and delivered in
 * onPostExecute as onFail; otherwise onSuccess follows, and a cancelled task gets onCancel. The
 * entity itself is the data argument of every callback.
 */
package com.jd.dh.chatting_shougang.upload;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jd.dh.common.utils.FileType;
import com.jd.dh.common.utils.FileUtils;
import com.jd.jss.sdk.exceptions.ServiceException;
import com.jd.jss.sdk.service.JCSService;
import com.jd.jss.sdk.service.OnFileUploadListener;
import com.jd.jss.sdk.service.model.StorageObject;

import java.io.File;
import java.io.IOException;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * JssService服务 ，压缩文件 上传文件
 */
public class JSSUploadFileUtils extends AsyncTask<Object, Integer, Object> {


    /**
     * A null listener suppresses onStart, onSuccess, onFail and onCancel.
     */
    private OnUploadListener lister;
    private final String TAG = "JSS-SDK";

    /**
     * Set to params[0] in doInBackground and returned unchanged, so callbacks receive the same
     * entity object that was passed in.
     */
    private Object result = null;

    /**
     * Written on the background thread and read in onPostExecute; exception holds the matching
     * cause.
     */
    private boolean isError = false;

    private Exception exception = null;

    private File originalFile = null;
    /**
     * Set only for images. Once set, originalFile points to it too, so the compressed copy is what
     * gets uploaded.
     */
    private File commpressFile = null;

    private JCSService service = null;

    /**
     * One storage object per task. Its content length is the denominator of the progress
     * percentage.
     */
    private StorageObject storageObject;
    private String id;

    public JSSUploadFileUtils(String id, OnUploadListener lister) {
        this.lister = lister;
        this.storageObject = new StorageObject();
        this.id = id;
    }

    public Object getResult() {
        return this.result;
    }

    @Override
    protected void onPreExecute() {
        isError = false;
        if (null != this.lister) {
            // This runs before doInBackground has stored the entity, so onStart receives null.
            lister.onStart(this.result);
        }

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object result) {
        // A cancelled task reports through onCancelled instead, so nothing is delivered here.
        if (isCancelled())
            return;

        // A null params[0] ends the task with no success or failure callback at all.
        if (result == null)
            return;

        if (isError) {
            if (null != this.lister) {
                this.lister.onFail(id, this.exception, result);
            }
        } else {
            if (null != this.lister) {
                this.lister.onSuccess(result);
            }
        }

        isError = false;
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (null != this.lister) {
            lister.onCancel(id, this.result);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params[0] must be a JSSObjectEntity or null; any other type fails at the cast below.
        result = params[0];

        if (null == result)
            return result;

        JSSObjectEntity entity = (JSSObjectEntity) result;
        JCSService service = JSSConfigUtils.getInst().service;
        // With no service yet, the configuration is reloaded from preferences. Empty keys after
        // the reload are turned into a configuration error reported through onFail.
        if (null == service) {
            try {
                JSSConfigUtils.getInst().init(App.getAppContext());
                if (TextUtils.isEmpty(JSSConfigUtils.getInst().jssAccessKey)
                        || TextUtils.isEmpty(JSSConfigUtils.getInst().jssSercretkey))
                    throw new RuntimeException("读取xml文件中的配置出现问题");
            } catch (Exception e) {
                LogUtils.e(TAG, "JSS Exception:if(service==null){ ", e);
                this.exception = new Exception("系统获取配置信息出错");
                this.isError = true;
                return result;
            }

            service = JSSConfigUtils.getInst().service;
        }

        // An empty filePath skips the upload entirely. isError stays false, so onSuccess is called
        // with jssOutLink still unset.
        if (!TextUtils.isEmpty(entity.filePath)) {
            // These early returns are reported as errors, since nothing is uploaded and no link
            // exists.
            if (service == null) {
                this.exception = new Exception("系统获取配置信息出错");
                this.isError = true;
                return result;
            }

            this.originalFile = new File(entity.filePath);

            // A missing or zero-length file is rejected before any compression or network work.
            if (!this.originalFile.exists() || this.originalFile.length() <= 0) {
                this.exception = new Exception("File is missing or empty: " + entity.filePath);
                this.isError = true;
                return result;
            }

            /**
             * 判断是不是图片
             */
            if (FileType.isImage(FileType.getTypeInt(entity.filePath))) {
                try {
                    Bitmap bitmap = ImageMgr.getInstance().getBitmapFromCache(entity.filePath);
                    // The temporary name keeps the source's extension. For example, "/a/b.jpg"
                    // becomes the camera directory plus a millisecond timestamp followed by
                    // ".jpg".
                    String compressPath = String.valueOf(FileUtils.getCameraDir()) + File.separator + String.valueOf(System.currentTimeMillis()) + entity.filePath.substring(entity.filePath.lastIndexOf('.'));
                    ImageMgr.getInstance().save(compressPath, bitmap);
                    commpressFile = new File(compressPath);
                    originalFile = commpressFile;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            storageObject.setOnFileUploadListener(new OnFileUploadListener() {

                @Override
                public void onStop() {

                }

                @Override
                public void onProgress(long uploadByte) {
                    // The percentage is uploadByte / contentLength * 100, truncated to an int and
                    // reported only when even. Example: 512 of 1000 bytes gives 51 and is skipped;
                    // 520 gives 52 and is reported.
                    if ((int) ((float) uploadByte / storageObject.getContentLength() * 100) % 2 == 0) {
                        lister.onProgress(id, (int) ((float) uploadByte / storageObject.getContentLength() * 100), result);
                    }
                    //支持取消
                    if (isCancelled() && storageObject != null) {
                        storageObject.setCancelFileUploadFlag(true);
                    }
                }
            });

            storageObject.AttachFileObject(originalFile);

            try {

                // Images also go into the file bucket; jssImgBucketName is not used here.
                storageObject.setBucketName(JSSConfigUtils.getInst().jssFileBucketName);
                service.putObject(storageObject.getBucketName(), storageObject);
            } catch (Exception e) {
                if (e instanceof ServiceException) {
                    ServiceException jssException = (ServiceException) e;
                    if (jssException.getErrorJson() != null)
                        LogUtils.e(TAG, jssException.getErrorJson());

                    // A ServiceException with the error code "106" leaves isError unset, so the
                    // task goes on to create the out-link. Any other exception is recorded as the
                    // failure.
                    if (!"106".equals(jssException.getErrorCode())) {
                        this.exception = jssException;
                        this.isError = true;
                    }
                } else {
                    this.exception = e;
                    this.isError = true;
                }
            }

            // The temporary copy is deleted whether the upload succeeded or failed.
            if (commpressFile != null && commpressFile.exists()) {
                commpressFile.delete();
            }

            if (this.isError) {
                return result;
            }

            // Reached only after a put that counted as successful. An empty URL leaves jssOutLink
            // null.
            String url = service.createOutLink(storageObject.getBucketName(), storageObject.getName(), 0);
            if (!TextUtils.isEmpty(url)) {
                entity.jssOutLink = createJSSOutlink(url, entity.fileType);
            }
        }

        return result;
    }

    /**
     * Files and audio get the raw URL. Images get an HTML anchor wrapping an img tag, with the URL
     * used twice. Any other fileType returns null.
     */
    private String createJSSOutlink(String url, int fileType) {
        String result = null;
        switch (fileType) {

            case JSSObjectEntity.TYPE_FILE:
            case JSSObjectEntity.TYPE_AUDIO:
                result = url;
                break;
            case JSSObjectEntity.TYPE_IMAGE:
                result = String.format(
                        "<a rel=\"gallery\" title=\"\" href=\"%s\"><img class=\"message-img\" src=\"%s\" /></a>",
                        url, url);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 上传监听接口
     */
    public interface OnUploadListener {
        public void onStart(Object data);

        public void onSuccess(Object data);

        /**
         * Called on the main thread from onPostExecute, with the task id, the recorded exception
         * and the entity.
         */
        public void onFail(String id, Exception e, Object data);

        public void onCancel(String id, Object data);

        /**
         * Called from inside the SDK upload listener, not through publishProgress, so the
         * AsyncTask does not move it to the main thread.
         */
        public void onProgress(String id, int percent, Object data);
    }
}
