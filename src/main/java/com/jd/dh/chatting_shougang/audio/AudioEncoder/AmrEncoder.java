package com.jd.dh.chatting_shougang.audio.AudioEncoder;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.jd.dh.chatting_shougang.audio.AudioRecorder;
import com.jd.dh.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/** Records AMR-NB (.amr): PCM from the microphone, encoded with the platform's AMR-NB MediaCodec. */
public class AmrEncoder extends AudioEncoder {
    private static final byte[] AMR_HEADER = {'#', '!', 'A', 'M', 'R', '\n'};
    private int duration;

    @Override
    public void init(int sampleRate, int channelCount, int bitRate) {
        super.init(sampleRate, channelCount, bitRate);
        expandedName = ".amr";
        destinationFile = FileUtils.creatAudioCachePath(expandedName);
        duration = 0;
    }

    /**
     * Reads 16-bit PCM from the recorder's AudioRecord into a scratch file until the recorder
     * leaves STATUS_START, then encodes it to AMR-NB (encode) and reports the file.
     */
    @Override
    public void recordToFile() {
        File pcmFile = new File(destinationFile + ".pcm");
        try (FileOutputStream pcm = new FileOutputStream(pcmFile)) {
            short[] frame = new short[mSampleRate / 10];
            byte[] bytes = new byte[frame.length * 2];
            AudioRecord record;
            while (mAudioRecorder.getStatus() == AudioRecorder.Status.STATUS_START
                    && (record = mAudioRecorder.getAudioRecord()) != null) {
                int read = record.read(frame, 0, frame.length);
                if (read < 0) {
                    throw new IllegalStateException("AudioRecord.read: " + read);
                }
                long sum = 0;
                for (int i = 0; i < read; i++) {
                    sum += frame[i] * frame[i];
                    bytes[2 * i] = (byte) frame[i];
                    bytes[2 * i + 1] = (byte) (frame[i] >> 8);
                }
                pcm.write(bytes, 0, read * 2);
                double mean = read == 0 ? 0 : (double) sum / read;
                mAudioRecorder.setLastVolume(mean > 1 ? (int) (10 * Math.log10(mean)) : 0);
            }
        } catch (Exception e) {
            pcmFile.delete();
            mAudioRecorder.getCallBack().onError(e);
            return;
        }
        encode(pcmFile.getPath());
        pcmFile.delete();
        if (new File(destinationFile).exists()) {
            finishVioicFile();
        }
    }

    @Override
    public void encode(String pcmPath) {
        MediaCodec codec = null;
        try (FileInputStream in = new FileInputStream(pcmPath); FileOutputStream out = new FileOutputStream(destinationFile)) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, mSampleRate, mChannelCount);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            out.write(AMR_HEADER);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] chunk = new byte[4096];
            long samples = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                int in_ = inputDone ? -1 : codec.dequeueInputBuffer(10000);
                if (in_ >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(in_);
                    int read = in.read(chunk, 0, Math.min(chunk.length, buffer.remaining()));
                    long timeUs = samples * 1000000L / mSampleRate;
                    if (read <= 0) {
                        codec.queueInputBuffer(in_, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        buffer.put(chunk, 0, read);
                        codec.queueInputBuffer(in_, 0, read, timeUs, 0);
                        samples += read / 2;
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    byte[] data = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(data);
                    out.write(data);
                    codec.releaseOutputBuffer(outIndex, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            codec.stop();
            codec.release();
            codec = null;
            duration = (int) (samples / mSampleRate);
        } catch (Exception e) {
            if (codec != null) {
                codec.release();
            }
            new File(destinationFile).delete();
            if (mAudioRecorder != null) {
                mAudioRecorder.getCallBack().onError(e);
            }
        }
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void release() {
    }
}
