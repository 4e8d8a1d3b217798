/*
 * Supplies the parts of an OkHttp file transfer: a shared client, wrappers that report progress on
 * request and response bodies, and multipart part building. It also turns a download URL into a
 * local path and streams the response body to that file. The client is a static field set only by
 * the constructor, so an instance must exist before the static addProgressResponseListener is
 * called. saveDownLoadFile drives the listener: progress after each chunk, then onComplete, or on
 * an exception either onCancle or onFailure, chosen from the exception type and message.
 */
package com.jd.dh.chatting_shougang.upload;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.jd.dh.common.utils.FileType;
import com.jd.dh.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件下载帮助类
 *
 */
public class DownLoadHelper {
    /**
     * Static and replaced by every constructor call, so addProgressResponseListener builds on the
     * newest instance's client; it stays null until the first instance is created.
     */
    private static OkHttpClient mClient;

    public DownLoadHelper() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(NetworkConstantEvn.HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS) // 设置连接超时时间
                .readTimeout(NetworkConstantEvn.HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true) // 是否自动重连
                .build();

    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * 添加下载进度回调拦截器
     *
     * @param progressListener 进度变化回调接口
     * @return 客户端
     */
    public static OkHttpClient addProgressResponseListener(final IProgressResponseListener progressListener) {
        // newBuilder keeps the base client's timeouts, retry setting and connection pool. A
        // network interceptor runs on each network response, so the wrapped body counts bytes as
        // they come off the wire.
        return mClient.newBuilder().addNetworkInterceptor(new Interceptor() {//在网络拦截器中注册
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                // Only the body is swapped and nothing is read here; progress is reported as the
                // caller later consumes the stream.
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        }).build();
    }

    /**
     * 添加文件上传进度监控
     * @param requestBody 请求体
     * @param listener 监听器
     * @return 已注册监听的请求体
     */
    public ProgressRequestBody addProgressRequestListener(RequestBody requestBody, UIProgressRequestListener listener) {
        // 包装完成的请求体
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, listener);
        return progressRequestBody;
    }

    /**
     * 创建FormData
     *
     * @param name !空名称
     * @param url  文件名 可以为null
     * @param body 请求体
     * @return !空FormData
     */
    public MultipartBody.Part createFormData(String name, String url, RequestBody body) {
        // Both null and empty names are rejected, and either one throws NullPointerException.
        if (TextUtils.isEmpty(name)) {
            throw new NullPointerException("upLoad file name is null");
        }
        // Example: name "file" and url "a.jpg" give the header value
        // form-data;name=file;filename=a.jpg, with neither value quoted.
        final StringBuilder disposition = new StringBuilder("form-data;name=").append(name);
        // 上传文件
        if (!TextUtils.isEmpty(url)) {
            disposition.append(";filename=").append(url);//接收文件name=是键，filename=是文件名称，如果不写则为body key值（name）
        }

        Headers headers = Headers.of("Content-Disposition", disposition.toString());
        return MultipartBody.Part.create(headers, body);
    }


    //下载地址URL中可能带有中文等特殊字符，需要转码
    public String encodeGB(String string) {
        String split[] = string.split("/");
        for (int i = 1; i < split.length; i++) {
            try {
                split[i] = URLEncoder.encode(split[i], "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Segment 0 (the scheme, such as "http:") is never encoded. It serves as the
            // accumulator that every later encoded segment is appended to.
            split[0] = split[0] + "/" + split[i];
        }
        // URLEncoder writes spaces as "+", which is form encoding; this changes them to the %20
        // used in paths. A literal "+" in the input was already encoded as %2B, so it is not
        // affected.
        split[0] = split[0].replaceAll("\\+", "%20");
        return split[0];
    }

    /**
     * 获取下载文件名
     *
     * @param url 下载链接
     * @return 文件名
     */
    public String getDownLoadFileName(String url) {
        StringBuilder downLoadPath = new StringBuilder();
        // The directory is external storage plus FileUtils.DIR_BASE and is created when missing;
        // the mkdirs result is not checked.
        downLoadPath.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append(FileUtils.DIR_BASE).append("/");
        File dir = new File(downLoadPath.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        downLoadPath.append(Uri.parse(encodeGB(url)).getLastPathSegment());
        return downLoadPath.toString();
    }

    /**
     * 保存下载文件
     *
     * @param msgId    消息ID 用于回调监听
     * @param fileName 带绝对路径的文件名
     * @param response 下载响应
     * @param listener 监听结果回调
     * @return 是否保存成功
     */
    public boolean saveDownLoadFile(String msgId, String url, String fileName, Response response, final UIProgressResponseListener listener) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        boolean flag = false;
        String filePath = "";
        try {
            is = response.body().byteStream();
            // contentLength is -1 when the server sends no length, and that value goes to the
            // progress callback unchanged.
            long total = response.body().contentLength();
            // The actual target path comes from getDownLoadFilePath. For a non-empty fileName its
            // last segment is replaced by one taken from url, so the directory in fileName is
            // never used.
            filePath = getDownLoadFilePath(url, fileName);
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            long sum = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // done is always false here; the end of the download is signalled only by
                // onComplete.
                listener.onThreadResponseProgress( sum, total, false);
            }
            fos.flush();
            // onComplete is inside the try block, so if it throws, the exception is caught,
            // onFailure or onCancle is called, and the method returns false.
            listener.onComplete(msgId,filePath);
            // 下载完成
            flag = true;
        } catch (Exception e) {
            // 创建错误描述
            String errMsg = "";
            boolean flgCancle = false;
            // ConnectException is a subclass of SocketException, so it must be tested first or it
            // would fall into the message matching below. SocketTimeoutException is not a
            // SocketException.
            if (e instanceof ConnectException) {
                errMsg = "连接服务器失败";
            } else if (e instanceof SocketTimeoutException) {
                errMsg = "连接服务器超时";
            } else if (e instanceof SocketException) {
                String error = e.getMessage();
                if ((!TextUtils.isEmpty(error))) {
                    // Matching is case-sensitive and the first match wins. For example, "Socket
                    // closed" matches "close" and is reported as a cancel, while "Connection
                    // reset" gives the data read/write error.
                    if (error.contains("refused")) {
                        errMsg = "连接服务器被拒绝";
                    } else if (error.contains("close")) {
                        errMsg = "连接被关闭";
                        // 连接被关闭视为取消下载
                        flgCancle = true;
                    } else if (error.contains("reset")) {
                        errMsg = "数据读写出错";
                    } else if (error.contains("pipe")) {
                        errMsg = "网络异常";
                    } else {
                        errMsg = "连接服务器异常";
                    }
                } else {
                    errMsg = "未知错误 2";
                }
            } else {
                errMsg = "未知错误 1 ";
            }
            // Every error text ends with a blank line followed by the exception's toString.
            errMsg += "\n\n异常信息如下：\n" + e.toString();
            if (flgCancle) {
                listener.onCancle(msgId);
            }else {
                listener.onFailure(msgId, errMsg);
            }
        } finally {
            // Both streams are closed whether or not the copy succeeded, and close errors are
            // ignored, so they never change the returned flag.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // 流关闭异常，忽略不计
                }

            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // 流关闭异常 ，忽略不计
                }
            }
        }
        return flag;
    }

    public final String getFileName(String filePath) {
        if (filePath == null) {
            return filePath;
        }

        // Only a slash after index 0 splits the path: "dir/a.jpg" gives "a.jpg", but "/a.jpg" is
        // returned whole.
        int splash = filePath.lastIndexOf("/");
        if (splash > 0) {
            return filePath.substring(splash + 1);
        }

        return filePath;
    }

    public String getDownLoadFilePath(String url, String fileName){
        String localFileName = null;
        boolean isJSS = isNewJSS(url);
        boolean isPic = false;
        if (isJSS){
            String filename = getFileName(url.substring(0, url.indexOf("?Expires=")));
            int i = FileType.getTypeInt(filename);
            isPic=FileType.isImage(i);
        }else {
            int i = FileType.getTypeInt(url);
            isPic=FileType.isImage(i);
        }
        String storePath = null;
        if(isJSS){
            localFileName= url.substring(0, url.indexOf("?Expires="));
        }
        // Every result, whether signed or not, is placed directly in FileUtils' cache directory.
        String dateSavePath = FileUtils.getFileCacheDir().getAbsolutePath()+File.separator;
        if (isJSS) {
            if (!TextUtils.isEmpty(localFileName)) {
                int start = localFileName.lastIndexOf('/') + 1;
                int end = localFileName.length();
                fileName = localFileName.substring(start, end);
            }
            if (isPic){
                storePath = dateSavePath + fileName;
            }else{
                // 下载目录为一个临时缓存目录
                storePath = dateSavePath + fileName;
            }
        } else {
            // For unsigned URLs the name is the text after the last "/" of the whole URL, query
            // string included.
            if (!TextUtils.isEmpty(fileName)) {
                int start = url.lastIndexOf('/') + 1;
                int end = url.length();
                fileName = url.substring(start, end);
            }
            if(isPic){
                storePath = dateSavePath + fileName;
            }else{
                storePath = dateSavePath + fileName;
            }
        }
        return storePath;
    }

    public boolean isNewJSS(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }
        // All three markers must appear somewhere in the URL, in any order and position; null or
        // empty input returns false.
        if( url.contains("Expires=")  && url.contains("AccessKey=") && url.contains("Signature=")){
            return true;
        }
        return false;
    }
}
