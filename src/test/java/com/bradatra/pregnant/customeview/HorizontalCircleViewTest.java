package com.bradatra.pregnant.customeview;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.bradatra.pregnant.AppCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HorizontalCircleViewTest extends AppCase {
    int picked = -1;

    /** 16 stops, 1000 px wide as the checkup screen sets it up: circles 250 px apart, the selected one centred. */
    HorizontalCircleView stops(int selected) {
        HorizontalCircleView v = new HorizontalCircleView(app());
        List<String> stops = new ArrayList<>();
        for (int i = 1; i <= 16; i++) stops.add(i + "周 第" + i + "次");
        v.setItemList(stops);
        v.setSelectedIndex(selected);
        v.setCenterRadiu(140);
        v.setOnClick((item, position) -> picked = position);
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 200);
        return v;
    }

    @Test
    public void tapsAndDragsPickAStopWithinTheRow() {
        HorizontalCircleView v = stops(5); // the selected circle's left edge at 360
        tap(v, 735);
        assertEquals(6, picked);
        tap(v, 235);
        assertEquals(5, picked);
        drag(v, 600, -500);
        assertEquals(7, picked);
        tap(stops(0), 10); // left of the first stop: it stays
        assertEquals(0, picked);
        tap(stops(15), 990); // right of the last stop: it stays
        assertEquals(15, picked);
        tap(stops(5), 870); // right part of stop 6 (677 to 890)
        assertEquals(6, picked);
        swipe(stops(0), 100, 500); // far past the first stop
        assertEquals(0, picked);
        swipe(stops(15), 900, -1000); // far past the last stop
        assertEquals(15, picked);
        tap(new HorizontalCircleView(app()), 10); // no listener set
    }
}
