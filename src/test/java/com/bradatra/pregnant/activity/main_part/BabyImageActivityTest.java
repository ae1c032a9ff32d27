/*
 * Tests the baby-picture screen: opened from the main screen with a week number it shows that
 * week's pictures with the week strip hidden, and opened from the menu it shows a strip of 40 week
 * buttons driven by the shared babyImgWeekIndex. A due date of today makes the main screen's tile
 * open week 40.
 */
package com.bradatra.pregnant.activity.main_part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;

public class BabyImageActivityTest extends AppCase {

    static BabyImageActivity_ open(String from, String week) {
        return launch(BabyImageActivity_.class, new Intent(app(), BabyImageActivity_.class)
                .putExtra("comeFrom", from).putExtra("weekNumber", week));
    }

    /** The list shows these pictures (week w, w whole weeks gone, is picture week_(w+1)). */
    static void shows(BabyImageActivity_ b, Integer... pictures) {
        idle();
        // Both the picture list and the rows in the view must match, so data and display agree.
        assertEquals(Arrays.asList(pictures), b.imgList);
        assertEquals(pictures.length, b.list.getChildCount());
    }

    @Test
    public void weekTileShowsThatWeeksPictures() {
        BabyImageActivity_ b = open("main", "10");
        assertEquals(View.GONE, b.horizotal_scroll_view.getVisibility());
        shows(b, R.drawable.week_11_boy, R.drawable.week_11_girl);
        // Some weeks have separate boy and girl pictures, others one; week 0 shows week_01.
        shows(open("main", "19"), R.drawable.week_20_boy, R.drawable.week_20_girl);
        shows(open("main", "25"), R.drawable.week_26);
        shows(open("main", "0"), R.drawable.week_01);
        click(b, R.id.left_layout);
        assertTrue(b.isFinishing());
    }

    @Test
    public void menuStripSelectsAWeek() {
        // The menu path reads the week from this static index, not from an extra, so it is set
        // before launching.
        BaseActivity.babyImgWeekIndex = 25;
        BabyImageActivity_ b = open("menu", null);
        assertEquals(View.VISIBLE, b.horizotal_scroll_view.getVisibility());
        assertEquals(40, b.button_layout.getChildCount());
        shows(b, R.drawable.week_26);
        idleFor(500); // the strip scrolls to the selected week
        assertTrue(b.horizotal_scroll_view.getScrollX() > 0);
        // Button 19 selects week 20's pictures and writes 19 back to the shared index.
        b.button_layout.getChildAt(19).performClick();
        shows(b, R.drawable.week_20_boy, R.drawable.week_20_girl);
        assertEquals(19, BaseActivity.babyImgWeekIndex);
        b.button_layout.getChildAt(39).performClick();
        // The last button, 39, shows week_40.
        shows(b, R.drawable.week_40);
        click(b, R.id.left_img);
        assertTrue(b.isFinishing());
    }

    @Test
    public void dueTodayTileShowsTheLastWeek() throws Exception {
        storeLogin("13800000009", paidAccount("13800000009", LocalDate.now().toString()));
        BaseActivity.backRefresh = false;
        MainActivity_ main = launch(MainActivity_.class,
                new Intent(app(), MainActivity_.class).putExtra("jsonData", userInfo()));
        click(main, R.id.layout_6);
        Intent tile = waitForStart(BabyImageActivity_.class);
        // With the due date today the tile passes week "40", which shows week_40 and not week_41.
        assertEquals("40", tile.getStringExtra("weekNumber"));
        shows(launch(BabyImageActivity_.class, tile), R.drawable.week_40);
    }
}
