package com.jd.dh.chatting_shougang.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.jd.dh.chatting_shougang.audio.AudioEncoder.AudioEncoder;

/**
 * Records one voice message at a time: startRecord runs the encoder's recordToFile on a worker
 * thread, which reads 16-bit mono PCM from getAudioRecord() (opened on first use) or records by
 * itself, until stop(). The encoder reports the file through CallBack.onFinish.
 */
public class AudioRecorder {

    public enum Status {STATUS_READY, STATUS_START, STATUS_STOP}

    public interface CallBack {
        /** Every volume sample, in dB. */
        void onRefreshVolume(int volume);

        /** The volume in dB, at most every VOLUME_INTERVAL_MS. */
        void volume(int volume);

        void onStart();

        void onError(Exception e);

        /** Whole seconds recorded so far. */
        void recordProgress(int progress);

        void onFinish(String path, int seconds);
    }

    private static final long VOLUME_INTERVAL_MS = 100;

    private final CallBack mCallBack;
    private final AudioEncoder mEncoder;
    private volatile Status mStatus = Status.STATUS_READY;
    private AudioRecord mAudioRecord;
    private Thread mWorker;
    private boolean mReleased;
    private long mStartTime;
    private long mLastVolumeTime;

    public AudioRecorder(CallBack callBack, AudioEncoder encoder) {
        mCallBack = callBack;
        mEncoder = encoder;
        encoder.setAudioRecorder(this);
    }

    public synchronized void startRecord() {
        // A stopped worker may still be encoding its file with the shared encoder: let it finish first.
        while (mWorker != null && mStatus != Status.STATUS_START) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
        if (mStatus == Status.STATUS_START || mReleased) {
            return;
        }
        mEncoder.init(AudioEncoder.SAMPLE_RATE, AudioEncoder.CHANNEL_COUNT, AudioEncoder.BIT_RATE);
        mStatus = Status.STATUS_START;
        mStartTime = SystemClock.elapsedRealtime();
        mCallBack.onStart();
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mEncoder.recordToFile();
                } finally {
                    finishWorker();
                }
            }
        }, "AudioRecorder");
        mWorker.start();
    }

    public void stop() {
        if (mStatus == Status.STATUS_START) {
            mStatus = Status.STATUS_STOP;
        }
    }

    /** Stops recording and frees the encoder once the worker has written its file. */
    public synchronized void release() {
        mReleased = true;
        stop();
        if (mWorker == null) {
            mEncoder.release();
        }
    }

    private synchronized void finishWorker() {
        mStatus = Status.STATUS_STOP;
        if (mAudioRecord != null) {
            try {
                mAudioRecord.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
        mWorker = null;
        notifyAll();
        if (mReleased) {
            mEncoder.release();
        }
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    /** The microphone as 16-bit mono PCM at AudioEncoder.SAMPLE_RATE, started on first call. */
    public synchronized AudioRecord getAudioRecord() {
        if (mAudioRecord == null && mStatus == Status.STATUS_START) {
            int minSize = AudioRecord.getMinBufferSize(AudioEncoder.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioEncoder.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, AudioEncoder.SAMPLE_RATE));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                throw new IllegalStateException("microphone not available");
            }
            record.startRecording();
            mAudioRecord = record;
        }
        return mAudioRecord;
    }

    public CallBack getCallBack() {
        return mCallBack;
    }

    public void setLastVolume(int dB) {
        mCallBack.onRefreshVolume(dB);
        long now = SystemClock.elapsedRealtime();
        if (now - mLastVolumeTime >= VOLUME_INTERVAL_MS) {
            mLastVolumeTime = now;
            mCallBack.volume(dB);
            mCallBack.recordProgress((int) ((now - mStartTime) / 1000));
        }
    }
}
