/*
 * Draws a grey full circle the size of the view's shorter side, centred, with a pink arc over it
 * that starts at the top and runs clockwise. setProgress stores the sweep in degrees and redraws,
 * so 90 draws a quarter.
 */
package com.bradatra.pregnant.customeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc over it, drawn clockwise from the top; the arc spans progress degrees.
 */
public class ProgressWheel extends View {
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF ringRect = new RectF();
    private int progress;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints share the 8dp stroke width, so the arc lies exactly over the ring.
        float ringWidth = 8 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(ringWidth);
        arcPaint.setColor(Color.rgb(255, 128, 171));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so the rect is inset by half a stroke to stay
        // inside the view. A 200x300 view with a 16 px stroke gives the rect 8,58 to 192,242.
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        ringRect.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        // -90 degrees is twelve o'clock, and the sweep is progress as given.
        canvas.drawArc(ringRect, -90, progress, false, arcPaint);
    }

    /*
    * 设置进度（角度）
    * */
    public void setProgress(int progress) {
        // The value is in degrees, not percent: 180 fills half the ring.
        this.progress = progress;
        invalidate();
    }
}
