/*
 * Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): uploads of voice, image and video files. Posts the
 * file as the multipart part "upload" to HostSettings.fileUrl + "file/uploadFile.action" (the host's upload
 * protocol) and reads the stored file's URL from the answer's "path".
 */
package com.jd.jdh_chat.load.upload;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jd.dh.host.HostSettings;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class JDHUploadUtil {
    public interface UploadListener {
        void onProgress(String msgId, int percent);

        /** url is null on failure or cancel. */
        void onFinished(String msgId, String url, boolean canceled);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Map<String, Call> CALLS = new ConcurrentHashMap<>();

    public static void upload(final String msgId, String path, String pin, final UploadListener listener) {
        final File file = new File(path);
        String base = HostSettings.fileUrl;
        if (base == null || !file.isFile()) {
            listener.onFinished(msgId, null, false);
            return;
        }
        final RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        RequestBody counted = new RequestBody() {
            @Override
            public MediaType contentType() {
                return fileBody.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return fileBody.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = Math.max(1, contentLength());
                BufferedSink out = Okio.buffer(new ForwardingSink(sink) {
                    long done;

                    @Override
                    public void write(Buffer source, long count) throws IOException {
                        super.write(source, count);
                        done += count;
                        listener.onProgress(msgId, (int) (done * 100 / total));
                    }
                });
                fileBody.writeTo(out);
                out.flush();
            }
        };
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("upload", file.getName(), counted)
                .addFormDataPart("pin", pin == null ? "" : pin)
                .build();
        String url = (base.endsWith("/") ? base : base + "/") + "file/uploadFile.action";
        Call call = CLIENT.newCall(new Request.Builder().url(url).post(body).build());
        CALLS.put(msgId, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CALLS.remove(msgId);
                listener.onFinished(msgId, null, call.isCanceled());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                CALLS.remove(msgId);
                String path = null;
                try {
                    JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    path = response.isSuccessful() && json.has("path") ? json.get("path").getAsString() : null;
                } catch (RuntimeException ignored) {
                    // not JSON: counts as a failure
                }
                listener.onFinished(msgId, path, false);
            }
        });
    }

    public static void cancelUpload(String msgId) {
        Call call = msgId == null ? null : CALLS.remove(msgId);
        if (call != null) {
            call.cancel();
        }
    }
}
