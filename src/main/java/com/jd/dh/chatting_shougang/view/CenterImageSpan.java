/*
 * An image span that draws its drawable centred on the vertical middle of the text, not on the
 * baseline. It moves the canvas to that point, draws, then restores the canvas.
 */
package com.jd.dh.chatting_shougang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    public CenterImageSpan(Context context, @DrawableRes int resourceId) {
        super(context, resourceId, ALIGN_BASELINE);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable d = getDrawable();
        if (d != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // 文字区域的垂直中心
            int centerY = (fmPaint.descent + y + y + fmPaint.ascent) / 2;
            // Half the drawable's bottom bound is subtracted. With a bottom of 40, transY is 70,
            // so the image spans 70 to 110.
            int transY = centerY - (d.getBounds().bottom / 2);
            // Saving and restoring keeps the translation from moving whatever is drawn after this
            // span.
            canvas.save();
            canvas.translate(x, transY);
            d.draw(canvas);
            canvas.restore();
        }
    }
}
