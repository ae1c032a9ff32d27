package com.bradatra.pregnant.customeview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bradatra.pregnant.AppCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HorizontalViewTest extends AppCase {
    int picked = -1;

    /** A picker of 10 labels, 500 px wide (slots of 100 px, the selected label in the third), drawn once. */
    HorizontalView picker() {
        HorizontalView v = new HorizontalView(app());
        List<String> days = new ArrayList<>();
        for (int i = 1; i <= 10; i++) days.add(i + "天");
        v.setItemList(days);
        v.setOnClick((item, position) -> picked = position);
        v.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 500, 100);
        v.draw(new Canvas(Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888)));
        return v;
    }

    @Test
    public void tapsAndDragsPickALabelWithinTheList() {
        HorizontalView v = picker();
        tap(v, 10); // left of the first label: it stays
        assertEquals(0, picked);
        tap(v, 310);
        assertEquals(1, picked);
        tap(v, 410);
        assertEquals(3, picked);
        drag(v, 300, -220);
        assertEquals(5, picked);
        drag(v, 100, 1000);
        assertEquals(0, picked);
        drag(v, 400, -2000);
        assertEquals(9, picked);
        tap(v, 490); // right of the last label: it stays
        assertEquals(9, picked);
        swipe(v, 100, 1500); // far past the first label
        assertEquals(0, picked);
        swipe(v, 400, -1500); // far past the last label
        assertEquals(9, picked);
        tap(new HorizontalView(app()), 10); // no listener set
    }
}
