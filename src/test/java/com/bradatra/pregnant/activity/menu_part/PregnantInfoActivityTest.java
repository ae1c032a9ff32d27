/*
 * Tests that the check-up screen picks a stop from the week it is given, and that a tapped stop is
 * remembered in the static BaseActivity.pregnantWeekIndex. The static is set to 0 before each open
 * and at the end of each test, since a remembered stop overrides the week. Each open launches a
 * new screen, and the web view's last loaded URL is compared with url(stop). A table pairs weeks
 * with expected stops, including an empty week and weeks past 40.
 */
package com.bradatra.pregnant.activity.menu_part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.activity.BaseActivity;
import com.bradatra.pregnant.customeview.HorizontalCircleView;
import com.bradatra.pregnant.utils.RequestAddress;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PregnantInfoActivityTest extends AppCase {

    static PregnantInfoActivity_ open(String week) {
        return launch(PregnantInfoActivity_.class,
                new Intent(app(), PregnantInfoActivity_.class).putExtra("weekNumber", week));
    }

    static String loaded(PregnantInfoActivity_ p) {
        return shadowOf(p.web_view).getLastLoadedUrl();
    }

    /**
     * The stop number becomes the check_id "check_" + stop.
     */
    static String url(int stop) {
        return RequestAddress.GET_PREGNANT_INFO + "?actor_id=" + app().actor_id + "&access_token="
                + app().access_token + "&check_id=check_" + stop;
    }

    @Test
    public void weekOpensItsStopAndATappedStopIsRemembered() throws Exception {
        storeLogin("13800000011", paidAccount("13800000011", LocalDate.now().plusDays(100).toString()));
        // Cleared so that a stop remembered by an earlier test does not override the week.
        BaseActivity.pregnantWeekIndex = 0;
        PregnantInfoActivity_ p = open("25");
        // Week 25 maps to stop 6.
        assertEquals(url(6), loaded(p));
        assertTrue(page(loaded(p)).contains("<h2>第6次产检："));

        HorizontalCircleView v = p.horizotal_circle_view;
        // Both are fractions of the view width; with a width of 1000, step = 1000 * (0.213 +
        // 0.037) = 250 and selectedLeft = 360, so the tap lands at 735, on the next stop to the
        // right.
        float step = v.getWidth() * (0.852f / 4 + 0.037f), selectedLeft = v.getWidth() * (0.5f - 0.14f);
        tap(v, selectedLeft + 1.5f * step);
        assertEquals(url(7), loaded(p));
        assertTrue(page(loaded(p)).contains("<h2>第7次产检："));
        // A new screen for week 25 opens stop 7, the remembered stop, instead of stop 6.
        assertEquals(url(7), loaded(open("25")));
        BaseActivity.pregnantWeekIndex = 0;
        // Besides the reset, no log line may contain the access token.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(app().access_token)));
    }

    @Test
    public void weeksMapToTheirStops() {
        // Worked pairs: "" gives stop 1, 8 gives 2, 29 gives 7, 30 gives 8, and 41 and 45 both
        // give the last stop, 16.
        String[] weeks = {"", "7", "8", "11", "12", "19", "20", "29", "30", "35", "36", "37", "38", "39", "40", "41", "45"};
        int[] stops = {1, 1, 2, 2, 3, 4, 5, 7, 8, 10, 11, 12, 13, 14, 15, 16, 16};
        for (int i = 0; i < weeks.length; i++) {
            BaseActivity.pregnantWeekIndex = 0;
            assertEquals("week " + weeks[i], url(stops[i]), loaded(open(weeks[i])));
        }
        BaseActivity.pregnantWeekIndex = 0;
    }
}
