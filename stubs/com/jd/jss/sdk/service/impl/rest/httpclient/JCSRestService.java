// Stand-in for the host's JD cloud storage (JSS) SDK: the REST client. Objects live on the stand-in
// file server: PUT <endpoint>files/<bucket>/<name> stores the file, GET of the same URL (the out link)
// returns it. Requests are signed with the access key pair when one is set.
package com.jd.jss.sdk.service.impl.rest.httpclient;

import android.util.Base64;

import com.jd.jss.sdk.exceptions.ServiceException;
import com.jd.jss.sdk.security.JCSCredentials;
import com.jd.jss.sdk.service.JCSService;
import com.jd.jss.sdk.service.OnFileUploadListener;
import com.jd.jss.sdk.service.config.ConfigManager;
import com.jd.jss.sdk.service.model.StorageObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class JCSRestService implements JCSService {
    private final JCSCredentials credentials;

    public JCSRestService(JCSCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public void putObject(String bucketName, StorageObject object) throws ServiceException {
        String path = "files/" + bucketName + "/" + object.getName();
        String type = URLConnection.guessContentTypeFromName(object.getName());
        type = type == null ? "application/octet-stream" : type;
        OnFileUploadListener listener = object.getOnFileUploadListener();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ConfigManager.getInstance().getEndpoint() + path).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(ConfigManager.getInstance().getTimeoutMs());
            conn.setReadTimeout(ConfigManager.getInstance().getTimeoutMs());
            conn.setFixedLengthStreamingMode(object.getContentLength());
            conn.setRequestProperty("Content-Type", type);
            sign(conn, "PUT", type, "/" + bucketName + "/" + object.getName());
            long sent = 0;
            try (InputStream in = new FileInputStream(object.getFile()); OutputStream out = conn.getOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (object.isCancelFileUpload()) {
                        if (listener != null) {
                            listener.onStop();
                        }
                        throw new ServiceException("upload canceled", "canceled", null);
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    if (listener != null) {
                        listener.onProgress(sent);
                    }
                }
            }
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                throw new ServiceException("upload failed: HTTP " + status, String.valueOf(status), readAll(conn.getErrorStream()));
            }
        } catch (IOException e) {
            throw new ServiceException("upload failed: " + e, "io", null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public String createOutLink(String bucketName, String key, long expireSeconds) {
        String link = ConfigManager.getInstance().getEndpoint() + "files/" + bucketName + "/" + key;
        return expireSeconds > 0 ? link + "?Expires=" + (System.currentTimeMillis() / 1000 + expireSeconds) : link;
    }

    private void sign(HttpURLConnection conn, String method, String type, String resource) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        conn.setRequestProperty("Date", date);
        if (credentials == null || credentials.getAccessKey() == null || credentials.getSecretKey() == null) {
            return;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(credentials.getSecretKey().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] signature = mac.doFinal((method + "\n\n" + type + "\n" + date + "\n" + resource).getBytes(StandardCharsets.UTF_8));
            conn.setRequestProperty("Authorization", "jingdong " + credentials.getAccessKey() + ":"
                    + Base64.encodeToString(signature, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IOException("cannot sign request", e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
