/*
 * Draws a row of text labels spaced a fifth of the width apart and lets the user drag or tap to
 * choose one. The selected label is red and full size in the third slot, and the others shrink and
 * turn grey with distance. onMeasure sets the spacing and the starting offset, and onDraw places
 * each label from startPosition while also recording endPosition. onTouchEvent moves and clamps
 * startPosition, recomputes selectedIndex, snaps to a whole slot on release and tells the OnClick
 * listener. Because endPosition is only written in onDraw, the drag limit at the right end comes
 * from the last drawn frame.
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

import java.util.List;

public class HorizontalView extends View {
    // 动图的间距
    private int itemDistance = 20;
    // item前面Y轴的位置
    private int itemCenterPosition = 50;
    // 选择的item的位置位置，选择的item放在起始位子
    private float startPosition = 0;
    // 动态结束的位子
    private float endPosition;
    /**
     * Full text size for the selected label; other labels are 10, 15 or 20 pixels smaller,
     * depending on their distance from it.
     */
    private int textSize = 40;
    private List<String> list;
    private int selectedIndex;
    private float downX;
    private float upX;
    private long downTime;
    private long upTime;
    private OnClick onClick;

    public HorizontalView(Context context) {
        super(context);
    }

    public HorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        Log.d("dure", "surface width = " + getWidth() + ", hieght = " + getHeight());
        // Five slots across the view; integer division, so a 1000-pixel width gives 200.
        itemDistance = width / 5;

        // Baseline half a text size below the vertical middle.
        itemCenterPosition = height / 2 + textSize / 2;
        // Puts the selected label in slot 2: with itemDistance 200 and selectedIndex 5,
        // startPosition is -1000 + 400 = -600 and item 5 lands at -600 + 5 * 200 = 400.
        startPosition = -selectedIndex * itemDistance + itemDistance * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (list != null && list.size() > 0) {
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < list.size(); i++) {
                // selected item
                if (i == selectedIndex) {
                    paint.setColor(Color.RED);
                    paint.setTextSize(textSize);
                } else if (i == selectedIndex - 1 || i == selectedIndex + 1) {
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(textSize - 10);
                } else if (i == selectedIndex - 2 || i == selectedIndex + 2) {
                    paint.setColor(Color.GRAY);
                    paint.setTextSize(textSize - 15);
                } else {
                    paint.setColor(Color.GRAY);
                    paint.setTextSize(textSize - 20);
                }


                // Each label starts at its slot's middle minus the current text size, a rough
                // centring that does not measure the string.
                canvas.drawText(list.get(i), startPosition + itemDistance * i + itemDistance / 2 - paint.getTextSize(), itemCenterPosition, paint);

                if (i == list.size() - 1) {
                    // Negated, this is the lowest startPosition a drag allows, which puts the last
                    // label in slot 2: with 10 items and itemDistance 200 it is 1400, and
                    // round(1400 / 200) + 2 selects index 9.
                    endPosition = itemDistance * i - itemDistance * 2;
                }

            }
        }
    }

    /*
    * 设置选中的位置
    * */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Same offset as onMeasure; the index is not range-checked.
        startPosition = -selectedIndex * itemDistance + itemDistance * 2;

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

                // The upper limit puts item 0 in slot 2, matching selectedIndex 0 below.
                if (startPosition > itemDistance * 2) {
                    startPosition = itemDistance * 2;
                } else if (startPosition < -endPosition) {
                    startPosition = -endPosition;
                }
                // 根据滑动位置计算选中项
                selectedIndex = Math.round(-startPosition / itemDistance) + 2;
                // The index set just above inverts the offset formula: a startPosition of -600
                // with itemDistance 200 gives round(3) + 2 = 5.
                invalidate();

                break;

            case MotionEvent.ACTION_UP:
                upTime = event.getEventTime();
                upX = event.getX();
                Log.d("dure", "timeSpace = " + (upTime - downTime));
                // 短时间且几乎没有移动时视为点击
                if ((upTime - downTime) < 100 && (Math.abs(upX - downX)) < 4) {
                    // Shifts the row so the tapped x moves to slot 2 at 2 * itemDistance, then
                    // clamps as a drag does.
                    startPosition -= (upX - itemDistance * 2);
                    if (startPosition > itemDistance * 2) {
                        startPosition = itemDistance * 2;
                    } else if (startPosition < -endPosition) {
                        startPosition = -endPosition;
                    }

                    // 根据点击位置计算选中项
                    selectedIndex = Math.round(-startPosition / itemDistance) + 2;

                }

                // 将位置对齐到item间距
                startPosition = (Math.round(startPosition / itemDistance)) * itemDistance;
                // By now startPosition has been rounded to a whole multiple of itemDistance, on
                // every release, drag or tap, and the listener is called whether or not the
                // selection changed.
                if (onClick != null) {
                    onClick.onClick(this, selectedIndex);
                }

                invalidate();

                break;
        }
        // Returning true keeps the gesture's later events coming to this view.
        return true;
    }

    public void setItemList(List<String> list) {
        // Only redraws; onDraw refreshes endPosition for the new list.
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
