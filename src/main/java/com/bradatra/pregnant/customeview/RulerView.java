/*
 * Draws a horizontal ruler with one tick per integer from firstValue to lastValue and a fixed red
 * I-shaped pointer at the centre, and lets the user drag the ticks under it. startX is the x of
 * firstValue's tick, and touch moves shift and clamp it. onDraw and the release handler both turn
 * startX into currentValue, the tick nearest the centre, which getCurrentValue returns. onMeasure
 * falls back to 200 pixels of height unless the height is exact, and to 300 of width only when the
 * width is unspecified.
 */
package com.bradatra.pregnant.customeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class RulerView extends View {
    private Paint rulerPaint = new Paint();
    private Paint pointerPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint backgroundPaint = new Paint();

    /**
     * Last touch x and the newest one; their difference is the drag step.
     */
    float currentX = 0, newX = 0; //滑动前后的当前位置
    /**
     * X of firstValue's tick; it moves between the two clamps in onTouchEvent.
     */
    float startX = 10;
    /**
     * Pixels between neighbouring ticks.
     */
    int space = 20;
    int pointerHeight = 190;
    int pointerWidth = 30;
    private int lineMaxHeight = 100;
    private int pointerTopMargin = 5;
    /**
     * Top y of every tick line.
     */
    private int keduTopMargin = 10;
    private int currentValue;
    private int firstValue;
    /**
     * Inclusive upper end of the scale, so 0 to 100 draws 101 ticks.
     */
    private int lastValue = 100;

    public RulerView(Context context) {
        super(context);
        initView();
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors call this, and the paints are reused by every onDraw.
     */
    private void initView() {
        rulerPaint.setColor(Color.BLACK);
        textPaint.setColor(Color.BLACK);
        pointerPaint.setColor(Color.RED);
        pointerPaint.setStrokeWidth(5);
        textPaint.setTextSize(20);

        backgroundPaint.setColor(Color.WHITE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // White rounded background, corner radius 10, filling the view.
        RectF backgroudRect = new RectF(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(backgroudRect, 10, 10, backgroundPaint);

        int lineHeight;
        for (int value = firstValue; value <= lastValue; value++) {

            // With startX 10, firstValue 0 and space 20, value 7 sits at 150.
            float lineX = startX + (value - firstValue) * space;

            // Multiples of 10 get full height, other multiples of 5 get 70% and the rest 50%, so a
            // lineMaxHeight of 100 gives 100, 70 and 50.
            if (value % 10 == 0) {
                lineHeight = lineMaxHeight;
            } else {
                if (value % 5 == 0) {
                    lineHeight = (int) (lineMaxHeight * 0.7);
                } else {
                    lineHeight = (int) (lineMaxHeight * 0.5);

                }
            }
            canvas.drawLine(lineX, keduTopMargin, lineX, keduTopMargin + lineHeight, rulerPaint);

            if (value % 10 == 0) {
                // Labels start at their tick's x and sit 10 pixels below the longest ticks.
                canvas.drawText(value + "", lineX, keduTopMargin + lineMaxHeight + 10, textPaint);
            }
        }

        // Value nearest the centre, firstValue + round((width/2 - startX) / space), with width/2
        // in integer division; with width 300 and startX 10 that is round(140 / 20) = 7.
        currentValue = firstValue + Math.round(-(startX - getWidth() / 2) / space);

        // Three lines form the pointer: a top bar, a vertical stem at the centre and a bottom bar
        // pointerHeight lower.
        canvas.drawLine(viewWidth / 2 - pointerWidth / 2, pointerTopMargin, viewWidth / 2 + pointerWidth / 2, pointerTopMargin, pointerPaint);
        canvas.drawLine(viewWidth / 2, pointerTopMargin, viewWidth / 2, pointerHeight + pointerTopMargin, pointerPaint);
        canvas.drawLine(viewWidth / 2 - pointerWidth / 2, pointerHeight + pointerTopMargin, viewWidth / 2 + pointerWidth / 2, pointerHeight + pointerTopMargin, pointerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = getImprovedDefaultWidth(widthMeasureSpec);
        int height = getImprovedDefaultHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY and AT_MOST both take the offered size; only UNSPECIFIED falls back to
     * hGetMaximumWidth.
     */
    private int getImprovedDefaultWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int spec_size = MeasureSpec.getSize(measureSpec);
        int widthSize;
        switch (mode) {
            case MeasureSpec.EXACTLY:
                widthSize = spec_size;
                break;

            case MeasureSpec.AT_MOST:
                widthSize = spec_size;
                break;

            case MeasureSpec.UNSPECIFIED:
                widthSize = hGetMaximumWidth();
                break;

            default:
                widthSize = spec_size;
                Log.e("RulerView", "unknown specmode");
                break;
        }

        return widthSize;
    }

    /**
     * An exact height is kept; AT_MOST uses hGetMinimumHeight and UNSPECIFIED hGetMaximumHeight,
     * both 200 here, whatever size is offered.
     */
    private int getImprovedDefaultHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int spec_size = MeasureSpec.getSize(measureSpec);
        int heightSize;
        switch (mode) {
            case MeasureSpec.EXACTLY: //accurate
                heightSize = spec_size;
                break;

            case MeasureSpec.AT_MOST:
                heightSize = hGetMinimumHeight();
                break;

            case MeasureSpec.UNSPECIFIED:
                heightSize = hGetMaximumHeight();
                break;
            default:
                heightSize = spec_size;
                Log.e("RulerView", "unknown specmode");
                break;
        }

        return heightSize;
    }

    /**
     * Protected, so a subclass can change the fallback sizes onMeasure uses.
     */
    protected int hGetMaximumHeight() {
        return 200;
    }

    protected int hGetMaximumWidth() {
        return 300;
    }

    protected int hGetMinimumHeight() {
        return 200;
    }

    protected int hGetMinimumWidth() {
        return 300;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                newX = event.getX();
                // The step is rounded to whole pixels before it moves startX.
                startX += Math.round(newX - currentX);

                // firstValue's tick may not pass right of the centre.
                if (startX >= getWidth() / 2) {
                    startX = getWidth() / 2;
                }

                // lastValue's tick may not pass left of the centre: with width 300, values 0 to
                // 100 and space 20 the limit is -(2000 - 150) = -1850, where the last tick lands
                // at 150.
                if (startX <= -((lastValue - firstValue) * space - getWidth() / 2)) {
                    startX = -((lastValue - firstValue) * space - getWidth() / 2);
                }

                currentX = newX;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Same formula as onDraw; no redraw is requested here.
                currentValue = firstValue + Math.round(-(startX - getWidth() / 2) / space);
                break;
        }
        return true;
    }

    public void setPointerHeight(int newHeight) {
        this.pointerHeight = newHeight;
        invalidate();
    }

    public void setPointerWidth(int pointerWidth) {
        this.pointerWidth = pointerWidth;
        invalidate();
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setLastValue(int lastValue) {
        this.lastValue = lastValue;
        invalidate();
    }

    public void setSpace(int space) {
        this.space = space;
        invalidate();
    }

    public void setLineMaxHeight(int lineMaxHeight) {
        this.lineMaxHeight = lineMaxHeight;
        invalidate();
    }

    public void setPointerTopMargin(int pointerTopMargin) {
        this.pointerTopMargin = pointerTopMargin;
        invalidate();
    }

    public void setKeduTopMargin(int keduTopMargin) {
        this.keduTopMargin = keduTopMargin;
        invalidate();
    }

    public void setFirstValue(int firstValue) {
        // A value not below lastValue is ignored, though a redraw still happens; startX is kept,
        // so the new first value's tick takes the old one's place.
        if (firstValue < lastValue) {
            this.firstValue = firstValue;
        }
        invalidate();
    }
}
