/*
 * Passes a response body through while counting the bytes read from it. source() wraps the body's
 * source once and caches it, so every caller shares one stream and one counter. Each read adds its
 * byte count and reports three things to the listener: the total, the content length and whether
 * the end of the stream was reached.
 */
package com.jd.dh.chatting_shougang.upload;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/** Wraps a response body and reports the bytes read to the listener. */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody mBody;
    private final IProgressResponseListener mListener;
    private BufferedSource mSource;

    public ProgressResponseBody(ResponseBody body, IProgressResponseListener listener) {
        mBody = body;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        return mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (mSource == null) {
            mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                private long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // At the end of the stream read returns -1, which must not lower the total;
                    // that last call reports done with the total unchanged.
                    read += n != -1 ? n : 0;
                    if (mListener != null) {
                        mListener.onResponseProgress(read, contentLength(), n == -1);
                    }
                    return n;
                }
            });
        }
        return mSource;
    }
}
