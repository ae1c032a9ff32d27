/*
 * Tests for the dictionary screen's horizontal picker and its day and week tabs. open stores a
 * paid login, launches the screen with type, dayNumber "180" and a week, and draws the picker once
 * so that taps reach it. Each tap is checked against the web view's last loaded URL, built by
 * url(), and the served page's heading is read through page(). The picker has five equal slots
 * with the current value in slot 2, so a tap on slot i moves to the current value plus i - 2.
 */
package com.bradatra.pregnant.activity.main_part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.utils.RequestAddress;

import java.time.LocalDate;

import org.junit.Test;

public class PregnantDictionaryActivityTest extends AppCase {
    static final String PHONE = "13800000008";

    /** The dictionary as the main screen's day or week tile opens it, on day 180 of week 25. */
    PregnantDictionaryActivity_ open(String type) throws Exception {
        return open(type, "25");
    }

    /**
     * dayNumber is always "180"; only the type and the week vary.
     */
    PregnantDictionaryActivity_ open(String type, String week) throws Exception {
        storeLogin(PHONE, paidAccount(PHONE, LocalDate.now().plusDays(100).toString()));
        PregnantDictionaryActivity_ d = launch(PregnantDictionaryActivity_.class, new Intent(app(),
                PregnantDictionaryActivity_.class).putExtra("type", type).putExtra("dayNumber", "180")
                .putExtra("weekNumber", week));
        draw(d.horizotal_view);
        return d;
    }

    /** Draws the view once, as the screen does before a finger reaches it (Robolectric draws nothing). */
    static void draw(View v) {
        // createBitmap rejects a zero width or height, so the view must already be laid out, as
        // launch leaves it.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static String loaded(PregnantDictionaryActivity_ d) {
        return shadowOf(d.web_view).getLastLoadedUrl();
    }

    static String url(String type, int n) {
        // canon_type is "day" or "week", and canon_date is the day or week number.
        return RequestAddress.GET_DICTIONARY_HTML + "?actor_id=" + app().actor_id + "&access_token="
                + app().access_token + "&canon_type=" + type + "&canon_date=" + n;
    }

    @Test
    public void dayPageFollowsPicksAndTabs() throws Exception {
        PregnantDictionaryActivity_ d = open("day");
        assertEquals(url("day", 180), loaded(d));
        assertTrue(page(loaded(d)).contains("<h2>孕期第180天</h2>"));
        // Adding 5 px to a slot's left edge puts the tap inside that slot.
        int slot = d.horizotal_view.getWidth() / 5;
        // Slot 3 is one to the right of the centre slot: 180 + 1 = 181.
        tap(d.horizotal_view, 3 * slot + 5);
        assertEquals(url("day", 181), loaded(d));
        assertTrue(page(loaded(d)).contains("<h2>孕期第181天</h2>"));
        // After the move 181 is centred, and slot 1 goes back by one to 180.
        tap(d.horizotal_view, slot + 5);
        assertEquals(url("day", 180), loaded(d));

        click(d, R.id.week_dictionary);
        // Switching tabs rebuilds the picker, so it is drawn again before the next tap.
        draw(d.horizotal_view);
        assertEquals(url("week", 25), loaded(d));
        // Slot 0 is two to the left of the centre slot: 25 - 2 = 23.
        tap(d.horizotal_view, 5);
        assertEquals(url("week", 23), loaded(d));
        assertTrue(page(loaded(d)).contains("<h2>孕23周 "));
        click(d, R.id.day_dictionary);
        assertEquals(url("day", 180), loaded(d));
    }

    @Test
    public void weekTileOpensTheWeekTab() throws Exception {
        // The main screen's week tile sends "weekNumber"; it still selects the week tab, shown by
        // that tab's pressed colour.
        PregnantDictionaryActivity_ d = open("weekNumber");
        assertEquals(url("week", 25), loaded(d));
        assertTrue(page(loaded(d)).contains("<h2>孕25周 "));
        assertEquals(d.getResources().getColor(R.color.pink_pressed), d.week_dictionary.getCurrentTextColor());
        // Slot 4 is two to the right of the centre slot: 25 + 2 = 27.
        tap(d.horizotal_view, 4 * d.horizotal_view.getWidth() / 5 + 5);
        assertEquals(url("week", 27), loaded(d));
    }

    @Test
    public void weekStartOpensTheWeekTabThroughWeek40() throws Exception {
        PregnantDictionaryActivity_ d = open("week", "40");
        assertEquals(url("week", 40), loaded(d));
        // Index 39 holds "40周", so item i is week i + 1 and the list reaches week 40.
        assertEquals("40周", d.items.get(39));
    }
}
