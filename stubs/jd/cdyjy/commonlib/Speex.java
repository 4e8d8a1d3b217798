// Stand-in for the host app's native Speex codec (jd.cdyjy.commonlib.Speex, JNI over libspeex):
// hands on to the pure-Java Speex codec jspeex (org.xiph.speex). Narrowband, 8 kHz mono, quality 8.
package jd.cdyjy.commonlib;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class Speex {
    private static final int MODE_NARROWBAND = 0;
    private static final int QUALITY = 8;
    private static final int SAMPLE_RATE = 8000;

    private SpeexEncoder mEncoder;
    private SpeexDecoder mDecoder;
    private int mEncodedFrameBytes;

    public void init() {
        mEncoder = new SpeexEncoder();
        mEncoder.init(MODE_NARROWBAND, QUALITY, SAMPLE_RATE, 1);
        mDecoder = new SpeexDecoder();
        mDecoder.init(MODE_NARROWBAND, SAMPLE_RATE, 1, true);
    }

    public void close() {
        mEncoder = null;
        mDecoder = null;
    }

    /** Samples per frame that encode takes. */
    public int getEncodeFrameSize() {
        return mEncoder.getFrameSize();
    }

    /** Encodes size samples (one frame) into out; returns the bytes written. */
    public int encode(short[] samples, int size, byte[] out) {
        if (!mEncoder.processData(samples, 0, size)) {
            return 0;
        }
        mEncodedFrameBytes = mEncoder.getProcessedData(out, 0);
        return mEncodedFrameBytes;
    }

    /** Decodes one encoded frame of size bytes into out; returns the samples written. */
    public int decode(byte[] encoded, int size, short[] out) {
        try {
            mDecoder.processData(encoded, 0, size);
        } catch (StreamCorruptedException e) {
            throw new IllegalArgumentException(e);
        }
        return mDecoder.getProcessedData(out, 0);
    }

    /**
     * Writes the header of a file of encodedLength bytes made by this encoder into out (like
     * speex_init_header(rate, nb_channels)): reserved1 is the bytes per encoded frame, reserved2
     * the duration in whole seconds.
     */
    public void creatSpeexHeader(int rate, int nbChannels, int encodedLength, byte[] out) {
        int frameSize = mEncoder.getFrameSize();
        int frames = mEncodedFrameBytes > 0 ? encodedLength / mEncodedFrameBytes : 0;
        ByteBuffer b = ByteBuffer.wrap(out, 0, SpeexHeader.SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.put("Speex   ".getBytes(StandardCharsets.US_ASCII));
        byte[] version = new byte[20];
        byte[] name = "jspeex 0.9.7".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, version, 0, name.length);
        b.put(version);
        b.putInt(1).putInt(SpeexHeader.SIZE).putInt(rate).putInt(MODE_NARROWBAND).putInt(4).putInt(nbChannels)
                .putInt(-1).putInt(frameSize).putInt(0).putInt(1).putInt(0)
                .putInt(mEncodedFrameBytes).putInt((int) ((long) frames * frameSize / rate));
    }

    /** The 80-byte Speex header at the start of a voice file. */
    public static class SpeexHeader {
        static final int SIZE = 80;

        public int rate;
        /** Bytes per encoded frame. */
        public int reserved1;
        /** Duration in whole seconds. */
        public int reserved2;

        public static int getSize() {
            return SIZE;
        }

        public static SpeexHeader copySpeexHeader(byte[] bytes) {
            ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            SpeexHeader header = new SpeexHeader();
            header.rate = b.getInt(36);
            header.reserved1 = b.getInt(72);
            header.reserved2 = b.getInt(76);
            return header;
        }
    }
}
