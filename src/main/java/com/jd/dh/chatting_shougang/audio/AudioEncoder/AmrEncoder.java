package com.jd.dh.chatting_shougang.audio.AudioEncoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.jd.dh.chatting_shougang.audio.AudioRecorder;
import com.jd.dh.common.utils.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/** Records AMR-NB (.amr) with MediaRecorder, reporting the microphone level while it runs. */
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

    @Override
    public void recordToFile() {
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioSamplingRate(mSampleRate);
            recorder.setAudioChannels(mChannelCount);
            recorder.setAudioEncodingBitRate(mBitRate);
            recorder.setOutputFile(destinationFile);
            recorder.prepare();
            recorder.start();
            long start = SystemClock.elapsedRealtime();
            while (mAudioRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                Thread.sleep(100);
                int amplitude = recorder.getMaxAmplitude();
                mAudioRecorder.setLastVolume(amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0);
            }
            recorder.stop();
            duration = (int) ((SystemClock.elapsedRealtime() - start) / 1000);
            finishVioicFile();
        } catch (Exception e) {
            mAudioRecorder.getCallBack().onError(e);
        } finally {
            recorder.release();
        }
    }

    @Override
    public void encode(String pcmPath) {
        try (FileInputStream in = new FileInputStream(pcmPath); FileOutputStream out = new FileOutputStream(destinationFile)) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, mSampleRate, mChannelCount);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
            MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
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
            duration = (int) (samples / mSampleRate);
        } catch (Exception e) {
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
