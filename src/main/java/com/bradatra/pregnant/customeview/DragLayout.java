/*
 * Slides the second child over the first. contentLeft is the one shared state, and it changes only
 * in moveTo, which clamps it to 0..range, shifts the child by the difference and reports the open
 * fraction and each end to the listener. The animated open and close and the finger's drag all end
 * in moveTo. onInterceptTouchEvent decides when a gesture is taken from the children, and
 * onTouchEvent then drags it and settles it. range comes from the width in onSizeChanged, so
 * before the first size the content cannot move.
 */
package com.bradatra.pregnant.customeview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A sliding menu: the first child is the menu behind, the second the content in front. open, close
 * and a horizontal drag slide the content right by up to range px, telling the DragListener.
 */
public class DragLayout extends FrameLayout {
    /**
     * May be null, and then moves are simply not reported.
     */
    private DragListener dragListener;
    /**
     * The running slide is kept so that a new slide or a finger can cancel it, leaving only one
     * source moving the content.
     */
    private ValueAnimator animator;
    /**
     * The widest offset, 60% of the width: a 720 px wide layout gives 432. It stays 0 until the
     * first size change.
     */
    private int range;
    /**
     * Current left offset of the content, 0 (closed) to range (open).
     */
    private int contentLeft;
    /**
     * downX and downY mark where the gesture began, for the slop and direction test. lastX is the
     * previous move's x, so each move shifts the content only by the step since then.
     */
    private float downX, downY, lastX;
    private boolean dragging;
    /**
     * The distance a finger must travel before a move counts as a drag.
     */
    private int touchSlop;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface DragListener {
        public void onOpen();

        public void onClose();

        public void onDrag(float percent);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // contentLeft is not rescaled here; moveTo clamps it to the new range the next time it
        // runs.
        range = (int) (w * 0.6f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new layout puts the content back at 0, so the offset is applied again.
        getChildAt(1).offsetLeftAndRight(contentLeft);
    }

    public void open() {
        slideTo(range);
    }

    public void close() {
        slideTo(0);
    }

    /**
     * Animates from the current offset to target over 200 ms, sending each frame through moveTo.
     * The old animator is cancelled first so two animations never drive the content at once.
     */
    private void slideTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(contentLeft, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void moveTo(int newLeft) {
        // With range 432, a drag to 500 becomes 432 and a drag to -20 becomes 0.
        newLeft = Math.max(0, Math.min(range, newLeft));
        // Returning on an unchanged offset stops onOpen or onClose from repeating while a finger
        // keeps pushing past an end.
        if (newLeft == contentLeft) {
            return;
        }
        // The offset is relative, so a move from 100 to 150 shifts the child by 50.
        getChildAt(1).offsetLeftAndRight(newLeft - contentLeft);
        contentLeft = newLeft;
        invalidate();
        if (dragListener != null) {
            // The fraction open: 216 of 432 gives 0.5.
            dragListener.onDrag((float) contentLeft / range);
            if (contentLeft == 0) {
                dragListener.onClose();
            } else if (contentLeft == range) {
                dragListener.onOpen();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                // While open, a touch on the content belongs to this layout (a tap closes).
                return contentLeft > 0 && downX >= contentLeft;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // A move counts as a drag once it is past the slop and more horizontal than
                // vertical, e.g. dx 30 against dy 10. Vertical moves stay with the children.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    // The drag's first step counts from here, not from the down point, so the
                    // content does not jump by the slop distance.
                    lastX = event.getX();
                }
                return dragging;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // When no child took the down event, the touch comes here without interception,
                // and the drag then starts on horizontal distance alone.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger takes over from a running slide.
                    if (animator != null) {
                        animator.cancel();
                    }
                    moveTo(contentLeft + (int) (event.getX() - lastX));
                }
                // Updated on every move, even before a drag begins, so a later drag counts only
                // from the latest point.
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A drag past half the range settles open, otherwise closed.
                    slideTo(contentLeft > range / 2 ? range : 0);
                } else if (contentLeft > 0 && event.getX() >= contentLeft) {
                    // A tap on the shifted content, with no drag, closes the menu.
                    close();
                }
                dragging = false;
                break;
        }
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }
}
