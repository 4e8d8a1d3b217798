package com.jd.dh.chatting_shougang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.jd.dh.chatting_shougang.voiceVisualizer.FFTData;
import com.jd.dh.chatting_shougang.voiceVisualizer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The bars of a voice message: a still picture from initVisualizeFFT, and the live spectrum of an
 * AudioTrack while link()ed to it. Right-hand (own) messages are drawn mirrored.
 */
public class VisualizerView extends View {
    private final List<Renderer> mRenderers = new ArrayList<>();
    private final Rect mRect = new Rect();
    private byte[] mStaticFFT;
    private volatile byte[] mLiveFFT;
    private Visualizer mVisualizer;
    private boolean mLeft = true;

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeft(boolean left) {
        mLeft = left;
        invalidate();
    }

    public void initVisualizeFFT(byte[] fft) {
        mStaticFFT = fft;
        invalidate();
    }

    public void addRenderer(Renderer renderer) {
        if (renderer != null) {
            mRenderers.add(renderer);
            invalidate();
        }
    }

    /**
     * Follows the FFT of the track's audio session; may be called from a worker thread. Where the
     * platform gives no Visualizer (it needs RECORD_AUDIO), the still picture stays.
     */
    public synchronized void link(AudioTrack track) {
        releaseVisualizer();
        try {
            mVisualizer = new Visualizer(track.getAudioSessionId());
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                    mLiveFFT = fft;
                    postInvalidate();
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            mVisualizer.setEnabled(true);
        } catch (RuntimeException e) {
            if (mVisualizer != null) {
                mVisualizer.release();
                mVisualizer = null;
            }
        }
    }

    /** Stops following the track and shows the still picture again. */
    public synchronized void release() {
        releaseVisualizer();
        mLiveFFT = null;
        postInvalidate();
    }

    private void releaseVisualizer() {
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] fft = mLiveFFT != null ? mLiveFFT : mStaticFFT;
        if (fft == null) {
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        if (!mLeft) {
            canvas.save();
            canvas.scale(-1, 1, getWidth() / 2f, 0);
        }
        FFTData data = new FFTData(fft);
        for (Renderer renderer : mRenderers) {
            renderer.render(canvas, data, mRect);
        }
        if (!mLeft) {
            canvas.restore();
        }
    }
}
