/*
 * Records microphone audio into a Speex file, and can re-encode a raw PCM file into an AMR file.
 * init sets the extension and destinationFile, which both recordToFile and encode open for
 * writing, so init has to run before either of them. recordToFile pulls frames from the shared
 * mAudioRecorder and encodes them with the native Speex object. It writes the frames after a
 * reserved header area, then fills that header in and stores the duration returned by getDuration.
 * encode instead pushes a PCM file through an Android MediaCodec AMR encoder, and release closes
 * the Speex object that the constructor opened.
 */
package com.jd.dh.chatting_shougang.audio.AudioEncoder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.jd.dh.chatting_shougang.audio.AudioRecorder;
import com.jd.dh.common.tools.log.JdLogger;
import com.jd.dh.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

import jd.cdyjy.commonlib.Speex;
import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Speex Audio Encoder
 */
public class SpeexEncoder extends AudioEncoder {
    private final static String TAG = SpeexEncoder.class.getSimpleName();
    //AMR file header written at the beginning of the encoded file
    private static byte[] header = new byte[]{'#', '!', 'A', 'M', 'R', '\n'};
    /**
     * Native Speex codec, created and initialised in the constructor and closed by release;
     * recordToFile encodes every frame through it.
     */
    private Speex mSpeex = null;

    /**
     * Read from the generated Speex header by recordToFile; stays 0 until a recording produces
     * encoded bytes, and encode never changes it.
     */
    private int duration = 0;

    /**
     * The null check always passes because the field starts null, so every instance creates and
     * initialises its own Speex object.
     */
    public SpeexEncoder() {
        if (mSpeex == null) {
            mSpeex = new Speex();
            mSpeex.init();
        }
    }

    /**
     * Blocks for the whole recording: each pass reads one frame of PCM shorts, encodes it and
     * appends the result, so the file grows frame by frame. Errors reach the recorder callback
     * only when one is set; an empty recording closes the file with no callback at all.
     */
    public void recordToFile() {
        JdLogger.d(TAG, ">>> run() called");
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(new File(destinationFile), "rw");
            // Skips the header area so encoded frames land after it; the header is written into
            // this gap once the total encoded length is known.
            randomAccessFile.seek(Speex.SpeexHeader.getSize());

            // One frame size serves both as the number of shorts read and as the size of the
            // encoder's byte output array.
            int encodeFrameSize = mSpeex.getEncodeFrameSize();
            short[] buffer = new short[encodeFrameSize];
            byte[] encodeSource = new byte[encodeFrameSize];

            int bufferReadResult = 0;
            int speexEncodeLength = 0;
            mAudioRecorder.setStatus(AudioRecorder.Status.STATUS_START);

            // Loops until the recorder status leaves STATUS_START or its AudioRecord becomes null.
            while (mAudioRecorder.getStatus() == AudioRecorder.Status.STATUS_START && mAudioRecorder.getAudioRecord() != null) {
                // Zeroing first means a short read leaves silence, not stale samples from the
                // previous frame, in the tail that gets encoded.
                Arrays.fill(buffer, (short) 0);
                bufferReadResult = mAudioRecorder.getAudioRecord().read(buffer, 0, encodeFrameSize);

                // The full frame length is always passed, whatever read returned; only the byte
                // count this call returns is written and summed.
                int effectiveDataBytes = mSpeex.encode(buffer, encodeFrameSize, encodeSource);
                //根据读取的数据计算分贝值
                refeshVolume(buffer, bufferReadResult);

                speexEncodeLength = speexEncodeLength + effectiveDataBytes;
                randomAccessFile.write(encodeSource, 0, effectiveDataBytes);
            }

            // Zero encoded bytes means nothing usable was recorded, so no header and no duration
            // are produced.
            if (speexEncodeLength != 0) {
                JdLogger.d(TAG, ">>> run: speexEncodeLength: " + String.valueOf(speexEncodeLength));
                // The scratch array is twice the header size, but only the first getSize() bytes
                // are written into the reserved gap.
                byte[] header = new byte[Speex.SpeexHeader.getSize() * 2];
                // The header records the sample rate, the constant 2 and the total encoded length
                // summed in the loop.
                mSpeex.creatSpeexHeader(SAMPLE_RATE, 2, speexEncodeLength, header);
                // Parsing the generated bytes back into a SpeexHeader lets getSpeexDuration read
                // the duration from it.
                Speex.SpeexHeader speexHeader = Speex.SpeexHeader.copySpeexHeader(header);
                //获取文件时长
                duration = getSpeexDuration(speexHeader);
                //将SPEEX头部写入文件
                randomAccessFile.seek(0);
                randomAccessFile.write(header, 0, Speex.SpeexHeader.getSize());
                finishVioicFile();
            } else {
                try {
                    randomAccessFile.close();
                } catch (Exception e) {
                    JdLogger.e(TAG, ">>> run: " + e);
                }
                return;
            }
        } catch (Exception e) {
            // Both the log and the onError call are skipped when no callback is registered.
            if (mAudioRecorder.getCallBack() != null) {
                LogUtils.e(TAG, e);
                mAudioRecorder.getCallBack().onError(e);
            }
        }

        // Reached after success or after a caught exception; the empty-recording branch has
        // already closed the file and returned.
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                if (mAudioRecorder.getCallBack() != null) {
                    JdLogger.e(TAG, ">>> run: " + e);
                    mAudioRecorder.getCallBack().onError(e);
                }
            }
        }
    }

    /**
     * Fixes the extension to .spx and asks FileUtils for a cache path with it; recordToFile and
     * encode both write to that path.
     */
    @Override
    public void init(int sampleRate, int channelCount, int bitRate) {
        super.init(sampleRate, channelCount, bitRate);
        expandedName = ".spx";
        destinationFile = FileUtils.creatAudioCachePath(expandedName);
    }

    /**
     * Reads raw PCM bytes from filepath and feeds them to a MediaCodec AMR encoder (audio/3gpp).
     * It writes the AMR file header to destinationFile, followed by every encoded output buffer.
     * The source file is deleted only after a run with no exception; any exception is printed, and
     * the finally block closes the streams and stops and releases the codec.
     */
    @SuppressLint({"WrongConstant", "WrongConstant"})
    @TargetApi(16)
    @Override
    public void encode(String filepath) {
        MediaCodec mediaCodec = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            mediaCodec = MediaCodec.createEncoderByType("audio/3gpp");

            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, "audio/3gpp");
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            //read file and encode
            boolean encoding = true;
            File file = new File(filepath);
            fis = new FileInputStream(file);
            File destination = new File(destinationFile);
            fos = new FileOutputStream(destination);
            // The fixed AMR header goes first, before any codec output.
            fos.write(header);
            // Size of the read buffer; each read is further capped at the current input buffer's
            // limit.
            int inputSize = 44100 * 2;
            mediaCodec.start();
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();

            byte[] buffer = new byte[inputSize];
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Timestamp given to the next queued buffer, derived from the bytes queued so far.
            double presentationTimeUs = 0;
            int audioSampleNumber = 0;
            // keep draining output until the end-of-stream flag is reached
            do {
                int inputBufferIndex = 0;
                // Fills input buffers until none is free (dequeue with zero timeout returns -1) or
                // the source file is exhausted.
                while (inputBufferIndex != -1 && encoding) {
                    inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        int length = fis.read(buffer, 0, inputBuffer.limit());
                        if (length == -1) {
                            // At end of file an empty buffer carrying flag 4, MediaCodec's
                            // end-of-stream flag, is queued and feeding stops.
                            mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, (long) presentationTimeUs, 4);
                            encoding = false;
                        } else {
                            audioSampleNumber += length;
                            inputBuffer.put(buffer, 0, length);
                            mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, (long) presentationTimeUs, 0);
                            // Two bytes count as one sample, so after 3200 bytes at a sample rate
                            // of 8000 the next timestamp is 1000000 * 1600 / 8000 = 200000 us.
                            int sampleNumber = audioSampleNumber / 2;
                            presentationTimeUs = 1000000L * ((long) sampleNumber) / SAMPLE_RATE;
                        }
                    }
                }

                // Drains every output buffer that is ready; -1 means none is available now, which
                // ends this pass and goes back to feeding input.
                for (int outputBufferIndex = 0; outputBufferIndex != -1; ) {
                    outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                    // The cached buffer array must be refreshed after this signal before it is
                    // indexed again.
                    if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputBuffers = mediaCodec.getOutputBuffers();
                    } else if (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        // Only the range described by bufferInfo holds valid data, so position and
                        // limit are set before copying.
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        byte[] data = new byte[bufferInfo.size];
                        outputBuffer.get(data, 0, bufferInfo.size);
                        fos.write(data, 0, bufferInfo.size);
                        mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    }
                }
            } while (bufferInfo.flags != 4);
            fis.close();
            fos.flush();
            fos.close();
            File sourceFile = new File(filepath);
            if (sourceFile.exists()) {
                sourceFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing again here covers the exception path; after a normal run the streams are
            // already closed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            // stop can throw if the codec never reached the started state; release still runs
            // either way.
            if (mediaCodec != null) {
                try {
                    mediaCodec.stop();
                } catch (Exception ignored) {
                }
                mediaCodec.release();
            }
        }
    }

    /**
     * Returns the value stored by the last recordToFile that encoded data, otherwise 0.
     */
    @Override
    public int getDuration() {
        return duration;
    }

    /**
     * Closes the native Speex object; any failure is only logged.
     */
    @Override
    public void release() {
        if (mSpeex != null) {
            try {
                mSpeex.close();
            } catch (Exception e) {
                JdLogger.e(TAG, ">>> releaseResource: ", e);
            }
        }
    }

    /**
     * The duration is taken straight from the header's reserved2 field, with no conversion.
     */
    public static int getSpeexDuration(Speex.SpeexHeader speexHeader) {
        return speexHeader.reserved2;
    }

    /**
     * Estimates loudness as 10 * log10 of the mean squared sample, and stores it as the recorder's
     * last volume, truncated to int and floored at 0. Example: with every sample at 100 and len
     * equal to the frame length, the mean is 10000 and the result is 40 dB.
     */
    private void refeshVolume(short[] lin, double len) {
        long volume = 0;
        // Squares are summed over the whole array, including zero-filled samples past len, but
        // divided only by len.
        for (int i = 0; i < lin.length; i++) {
            volume += lin[i] * lin[i];
        }
        double mean = volume / len;
        double volumedB = (10 * Math.log10(mean));
        JdLogger.d(TAG, "分贝值:" + volumedB);
        // Silence gives log10(0) = -Infinity, which this clamp turns into 0; a negative len gives
        // NaN, which skips the clamp but still casts to 0.
        if (volumedB < 0) {
            volumedB = 0;
        }
        mAudioRecorder.setLastVolume((int) volumedB);
    }
}
