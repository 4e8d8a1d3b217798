package com.jd.dh.chatting_shougang.audio.AudioEncoder;

import com.jd.dh.chatting_shougang.audio.AudioRecorder;

/**
 * Base of the voice encoders: recordToFile records from its AudioRecorder into destinationFile
 * (a new file per init) until the recorder leaves STATUS_START, then calls finishVioicFile.
 */
public abstract class AudioEncoder {
    /** 8 kHz mono: narrowband speech for both AMR-NB and Speex. */
    public static final int SAMPLE_RATE = 8000;
    public static final int CHANNEL_COUNT = 1;
    public static final int BIT_RATE = 12200;

    protected String destinationFile;
    protected String expandedName;
    protected AudioRecorder mAudioRecorder;
    protected int mSampleRate = SAMPLE_RATE;
    protected int mChannelCount = CHANNEL_COUNT;
    protected int mBitRate = BIT_RATE;

    public void setAudioRecorder(AudioRecorder audioRecorder) {
        mAudioRecorder = audioRecorder;
    }

    /** Called before each recording; subclasses pick the file here. */
    public void init(int sampleRate, int channelCount, int bitRate) {
        mSampleRate = sampleRate;
        mChannelCount = channelCount;
        mBitRate = bitRate;
    }

    public abstract void recordToFile();

    /** Encodes a raw 16-bit PCM file into destinationFile. */
    public abstract void encode(String pcmPath);

    /** Whole seconds of the last recording. */
    public abstract int getDuration();

    public abstract void release();

    protected void finishVioicFile() {
        if (mAudioRecorder != null && mAudioRecorder.getCallBack() != null) {
            mAudioRecorder.getCallBack().onFinish(destinationFile, getDuration());
        }
    }
}
