package com.bradatra.pregnant.customeview;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.bradatra.pregnant.AppCase;

import org.junit.Test;

public class RulerViewTest extends AppCase {

    /** Drags the ruler by dx px and returns the value under the pointer when released. */
    static int drag(RulerView ruler, float dx) {
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300 + dx, 50, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300 + dx, 50, 0));
        return ruler.getCurrentValue();
    }

    @Test
    public void dragMovesValueWithinFirstAndLast() {
        RulerView ruler = new RulerView(app());
        ruler.layout(0, 0, 600, 200); // pointer at x 300, ticks 20 px apart, first tick at x 10
        assertEquals(15, drag(ruler, -10));
        assertEquals(20, drag(ruler, -100));
        assertEquals(18, drag(ruler, 40));
        assertEquals(0, drag(ruler, 10000));
        assertEquals(100, drag(ruler, -10000));

        ruler.setLastValue(60);
        ruler.setFirstValue(20);
        assertEquals(60, drag(ruler, -10000));
        assertEquals(20, drag(ruler, 10000));
    }
}
