/*
 * Tests for the task history list: paging by seven days, the end-of-list toast, the retry dialog
 * after a failed load, and the empty view. The stub server's clock is moved so that the account
 * has a known number of task days or none. rows() reads the adapter count, and scrollToEnd flings
 * the list so that reaching the end asks for the next page. Dates are compared with the device
 * date plus the same offset as the server clock.
 */
package com.bradatra.pregnant.activity.menu_part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

public class MyTaskActivityTest extends AppCase {
    static final String PHONE = "13800000010";
    /**
     * One day in milliseconds, for StubServer.advanceClock.
     */
    static final long DAY = 86_400_000L;

    static int rows(MyTaskActivity_ m) {
        // -1 means no adapter yet, so a wait for a count cannot pass on an empty adapter.
        return m.list.getAdapter() == null ? -1 : m.list.getAdapter().getCount();
    }

    /** Flings the list to its end, as a finger does (in touch mode, so no row is selected), and lets it come to rest. */
    static void scrollToEnd(ListView list) {
        ReflectionHelpers.callInstanceMethod(list.getViewRootImpl(), "ensureTouchModeLocally", ClassParameter.from(boolean.class, true));
        list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
        // The 3000 ms let the smooth scroll finish and the next-page request run.
        idleFor(3000);
    }

    @Test
    public void historyPagesToTheLastOne() throws Exception {
        paidAccount(PHONE, LocalDate.now().plusDays(100).toString());
        StubServer.advanceClock(8 * DAY); // nine days of tasks: a page of seven and one of two
        // A password login after the clock moves; its tokens are stored as the login and used for
        // the commit below.
        JSONObject tokens = call("/api/v2/oauth2/access_token", "grant_type", "password", "identity", PHONE,
                "password", "123456");
        storeLogin(PHONE, tokens);
        // The server's today is now 8 days after the device date.
        String today = LocalDate.now().plusDays(8).toString();
        JSONArray tasks = new JSONObject(userInfo()).getJSONObject("response").getJSONArray("tasks");
        // Task 1 is committed for the newest day, so that day shows one task finished.
        call("/hyl_v1/submit_task/", "actor_id", tokens.getString("actor_id"), "access_token",
                tokens.getString("access_token"), "task_id", tasks.getJSONObject(1).getString("task_id"), "task_date", today);

        MyTaskActivity_ m = launch(MyTaskActivity_.class);
        // The first page holds 7 of the 9 days.
        waitFor("first page", () -> rows(m) == 7);
        // The adapter's items are the row views, newest day first.
        View day = (View) m.list.getAdapter().getItem(0);
        assertEquals(today, ((TextView) day.findViewById(R.id.date)).getText().toString());
        assertEquals("已完成 1/" + tasks.length(), ((TextView) day.findViewById(R.id.status)).getText().toString());
        ViewGroup items = day.findViewById(R.id.child_item_layout);
        assertEquals(tasks.length(), items.getChildCount());
        // Task 0 is unfinished and its image is hidden; task 1 is finished and shown.
        assertEquals(View.INVISIBLE, items.getChildAt(0).findViewById(R.id.finish_img).getVisibility());
        assertEquals(View.VISIBLE, items.getChildAt(1).findViewById(R.id.finish_img).getVisibility());
        scrollToEnd(m.list);
        waitFor("second page", () -> rows(m) == 9);
        assertTrue(m.list.getFirstVisiblePosition() > 0); // the list stays where it was scrolled to
        // Row 8 is the oldest day: today + 8 minus 8 rows back gives the device's today.
        View firstDay = (View) m.list.getAdapter().getItem(8);
        assertEquals(LocalDate.now().toString(), ((TextView) firstDay.findViewById(R.id.date)).getText().toString());
        scrollToEnd(m.list);
        // A third scroll finds no more pages, shows the toast and adds no rows.
        waitForToast("已经是最后一项了");
        assertEquals(9, rows(m));
    }

    @Test
    public void failedLoadRetriesAndNoHistoryShowsTheEmptyView() throws Exception {
        // The server is down before launch, so the first load fails.
        StubServer.stop();
        MyTaskActivity_ m = launch(MyTaskActivity_.class);
        waitFor("retry dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_login) != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals("网络加载失败", ((TextView) retry.findViewById(R.id.big_text)).getText().toString());

        StubServer.start();
        StubServer.advanceClock(DAY); // info completed "tomorrow", so no day of tasks yet
        storeLogin(PHONE, paidAccount(PHONE, LocalDate.now().plusDays(100).toString()));
        // The clock is set back before the retry, so the history request runs on a day before the
        // account's task days begin.
        StubServer.advanceClock(-DAY);
        // The retry button reloads; the server has no days, so the list is hidden and the empty
        // view shown.
        retry.findViewById(R.id.btn_login).performClick();
        waitFor("empty view", () -> m.no_task_layout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, m.list.getVisibility());
    }
}
