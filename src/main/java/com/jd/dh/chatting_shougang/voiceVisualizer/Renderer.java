package com.jd.dh.chatting_shougang.voiceVisualizer;

import android.graphics.Canvas;
import android.graphics.Rect;

/** Draws one frame of FFT data into a rectangle of the VisualizerView. */
public abstract class Renderer {

    public abstract void render(Canvas canvas, FFTData data, Rect rect);
}
