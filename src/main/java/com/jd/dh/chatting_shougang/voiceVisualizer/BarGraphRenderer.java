package com.jd.dh.chatting_shougang.voiceVisualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the FFT magnitudes as vertical bars, one per divisions-th frequency bin, hanging from the
 * top edge (top) or standing on the bottom edge; bars are spaced at twice the stroke width.
 */
public class BarGraphRenderer extends Renderer {
    private static final float MAX_DB = 50f;

    private final int mDivisions;
    private final Paint mPaint;
    private final boolean mTop;

    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        mDivisions = Math.max(1, divisions);
        mPaint = paint;
        mTop = top;
    }

    @Override
    public void render(Canvas canvas, FFTData data, Rect rect) {
        if (data == null || data.bytes == null || rect.width() <= 0) {
            return;
        }
        byte[] fft = data.bytes;
        int bins = fft.length / (2 * mDivisions);
        int bars = Math.min(bins, (int) (rect.width() / Math.max(1f, mPaint.getStrokeWidth() * 2)));
        for (int i = 0; i < bars; i++) {
            int k = 2 * mDivisions * (i * bins / bars);
            float re = fft[k];
            float im = fft[k + 1];
            float db = (float) (10 * Math.log10(re * re + im * im + 1));
            float height = rect.height() * Math.min(1f, db / MAX_DB);
            float x = rect.left + (i + 0.5f) * rect.width() / bars;
            if (mTop) {
                canvas.drawLine(x, rect.top, x, rect.top + height, mPaint);
            } else {
                canvas.drawLine(x, rect.bottom, x, rect.bottom - height, mPaint);
            }
        }
    }
}
