/*
 * Draws a horizontal row of white circles and lets the user drag or tap to change which one is
 * selected. Each circle carries a number, a smaller "周" and a sub-label, and the selected circle
 * is drawn larger and centred. onMeasure derives the spacing and the scroll limit endPosition from
 * the view size, and onDraw lays every item out from startPosition. onTouchEvent shifts and clamps
 * startPosition, recomputes selectedIndex, snaps the selected circle back to the centre on release
 * and reports it through OnClick. onMeasure reads the list's size, so setItemList has to run
 * before the first layout pass.
 */
package com.bradatra.pregnant.customeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bradatra.pregnant.R;

import java.util.List;

public class HorizontalCircleView extends View {
    // 动图的间距
    private float itemDistance = 20;
    /**
     * Extra gap added to itemDistance: one step between neighbouring circles is itemDistance +
     * padding, and onMeasure resets this to 3.7% of the width.
     */
    private float padding = 40;
    // item前面Y轴的位置
    private int itemCenterPosition = 50;
    // 选择的item的位置位置，选择的item放在起始位子
    private float startPosition = 0;
    // 动态结束的位子
    private float endPosition;
    /**
     * Size of the selected item's number; every other text size in onDraw is a fraction of it.
     */
    private int textSize = 40;
    // 半径
    private float centerRadiu = 80;
    /**
     * Each entry is split on a space: the first part must contain "周" and a second part must
     * exist, or onDraw throws.
     */
    private List<String> list;
    private int selectedIndex;
    private float downX;
    private float upX;
    private boolean isMoving;
    private long downTime;
    private long upTime;
    private OnClick onClick;

    public HorizontalCircleView(Context context) {
        super(context);
    }

    public HorizontalCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        Log.d("dure", "surface width = " + getWidth() + ", hieght = " + getHeight());
        // With a width of 1000, itemDistance becomes 213 and padding 37, so one step is 250
        // pixels.
        itemDistance = width * 0.852f / 4;
        padding = width * 0.037f;

        itemCenterPosition = height / 2;
        // Puts the selected circle's centre at width/2: with width 1000, selectedIndex 2 and
        // radius 80, startPosition is 500 - 500 - 80 = -80 and the centre falls at -80 + 80 + 2 *
        // 250 = 500.
        startPosition = width * .5f - selectedIndex * (itemDistance + padding) - centerRadiu;
        // Negated, this is the lowest startPosition a drag allows, and at that limit the last item
        // is selected. With 5 items, width 1000 and radius 80 it is 1000 - 37 - 213 + 160 - 420 =
        // 490, and -round((-490 - 500 + 80) / 250) gives index 4.
        endPosition = (list.size() - 1) * (itemDistance + padding) - padding - itemDistance + 2 * centerRadiu - (width * .5f - centerRadiu);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        Paint paintSmall = new Paint();
        Paint subPaint = new Paint();
        Paint circlePaint = new Paint();

        circlePaint.setColor(Color.WHITE);
        paint.setColor(getResources().getColor(R.color.pregnant_info_blue));
        paintSmall.setColor(getResources().getColor(R.color.pregnant_info_blue));
        subPaint.setColor(Color.GRAY);

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                float radius;
                // The selected item uses textSize and centerRadiu as they are; every other item
                // gets half-size numbers and a circle of 76% of the radius.
                if (i == selectedIndex) {
                    paint.setTextSize(textSize);
                    paintSmall.setTextSize(textSize * .42f);
                    subPaint.setTextSize(textSize * .35f);
                    radius = centerRadiu;
                } else {
                    paint.setTextSize(textSize * .5f);
                    paintSmall.setTextSize(textSize * .31f);
                    subPaint.setTextSize(textSize * .27f);
                    // 别的大小
                    radius = centerRadiu * .76f;
                }

                String content = list.get(i);
                String[] array = content.split(" ");


                float circleCenterXPosition;
                // Items after the selected one move by 2 * centerRadiu - itemDistance; the
                // selected one takes the else branch, so its centre is startPosition + radius + i
                // * step.
                if (i >= selectedIndex + 1) {
                    circleCenterXPosition = startPosition + radius + i * (itemDistance + padding) - itemDistance + 2 * centerRadiu;
                } else {
                    circleCenterXPosition = startPosition + radius + i * (itemDistance + padding);
                }

                // 绘制圆形背景
                canvas.drawCircle(circleCenterXPosition, itemCenterPosition, radius, circlePaint);

                // numberWidth drops every "周", while text below keeps only what precedes the first
                // one, so for "12周 abc" both are the width of "12" and the pair "12" + "周" is
                // centred on the circle.
                float numberWidth = paint.measureText(array[0].replace("周", ""));
                float zhouWidth = paintSmall.measureText("周");
                float subTextWidth = subPaint.measureText(array[1]);

                // 把周分离出来
                int index = array[0].indexOf("周");
                // Both substrings rely on index being at least 0; without "周", substring(0, -1)
                // throws.
                String text = array[0].substring(0, index);
                String zhou = array[0].substring(index);

                float textWidth = paint.measureText(text);

                // 数字用大字体，"周"用小字体紧跟其后
                canvas.drawText(text, circleCenterXPosition - (numberWidth + zhouWidth) / 2, itemCenterPosition, paint);
                // "周" is drawn in the smaller paint exactly where the big number ends.
                canvas.drawText(zhou, circleCenterXPosition - (numberWidth + zhouWidth) / 2 + textWidth, itemCenterPosition, paintSmall);

                // The part after the space is centred horizontally, with its baseline half a
                // textSize below the number's.
                canvas.drawText(array[1], circleCenterXPosition - subTextWidth / 2, itemCenterPosition + textSize * .5f, subPaint);
            }
        }
    }

    /*
    * 设置选中的位置
    * */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Same formula as onMeasure; before layout getWidth() is 0, and the next onMeasure
        // recomputes it from the measured width. The index is not range-checked.
        startPosition = getWidth() * .5f - selectedIndex * (itemDistance + padding) - centerRadiu;

        invalidate();
    }

    /*
    * 设置选中圆的半径
    * */
    public void setCenterRadiu(float centerRadiu) {
        // startPosition and endPosition keep the old radius until onMeasure or setSelectedIndex
        // recomputes them.
        this.centerRadiu = centerRadiu;

        invalidate();
    }

    /*
    * 设置字体大小
    * */
    public void setTextSize(int textSize) {
        this.textSize = textSize;

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downTime = event.getEventTime();
                Log.d("dure", "downTime = " + event.getEventTime());
                break;

            case MotionEvent.ACTION_MOVE: //触屏滑动事件处理
                Log.d("dure", "moveTime = " + event.getEventTime());
                float moveX = event.getX();
                // 让其在重绘前进行计算
                startPosition += moveX - downX;
                Log.d("dure", "moveX - downX = " + (moveX - downX));
                // Resetting downX makes each move add only the distance since the previous event.
                downX = moveX;
                isMoving = true;

                // The clamp stops item 0 from moving right of the centred position, and the
                // selection is taken from the clamped offset.
                if (startPosition > getWidth() * .5f - centerRadiu) {
                    startPosition = getWidth() * .5f - centerRadiu;
                } else if (startPosition < -endPosition) {
                    startPosition = -endPosition;
                }
                // 根据滑动位置计算选中项
                selectedIndex = -Math.round((startPosition - getWidth() * .5f + centerRadiu) / (itemDistance + padding));
                // The index set just above inverts the centring formula, rounding to the nearest
                // item: with width 1000, radius 80 and a 250 step, a startPosition of -80 gives
                // -round(-500 / 250) = 2.
                invalidate();

                break;

            case MotionEvent.ACTION_UP:
                upTime = event.getEventTime();
                // A tap is a release under 100 ms after the press and under 4 pixels from downX,
                // which by now holds the last move's x rather than the press point.
                upX = event.getX();
                Log.d("dure", "timeSpace = " + (upTime - downTime));
                // 短时间且几乎没有移动时视为点击
                if ((upTime - downTime) < 100 && (Math.abs(upX - downX)) < 4) {
                    // A tap shifts the row so the tapped x lands on the centred circle's left
                    // edge. The index is then truncated toward zero, unlike the rounding used
                    // while dragging. Circles past the selected one's slot are drawn
                    // 2 * centerRadiu - itemDistance further right, so a tap there drops that shift.
                    if (upX - startPosition >= (selectedIndex + 1) * (itemDistance + padding)) {
                        upX -= 2 * centerRadiu - itemDistance;
                    }
                    startPosition -= (upX - (getWidth() * .5f - centerRadiu));
                    // Same clamp as a drag, so a tap near either end cannot scroll past the first
                    // or last item.
                    if (startPosition > getWidth() * .5f - centerRadiu) {
                        startPosition = getWidth() * .5f - centerRadiu;
                    } else if (startPosition < -endPosition) {
                        startPosition = -endPosition;
                    }

                    // 根据点击位置计算选中项
                    selectedIndex = -(int) ((startPosition - getWidth() * .5f + centerRadiu) / (itemDistance + padding));

                }

                // 将选中项对齐到中间
                startPosition = getWidth() * .5f - selectedIndex * (itemDistance + padding) - centerRadiu;

                // The snap above runs after drags and taps alike, and the listener hears every
                // release, whether or not the selection changed.
                if (onClick != null) {
                    onClick.onClick(this, selectedIndex);
                }

                invalidate();

                break;
        }
        // Returning true consumes the press, so the move and up events of the same gesture reach
        // this view.
        return true;
    }

    public void setItemList(List<String> list) {
        // endPosition is not recomputed here; it keeps the value from the last onMeasure.
        this.list = list;
        invalidate();
    }

    public interface OnClick {
        public void onClick(View view, int pos);
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }
}
