/*
 * Robolectric tests drive the main screen against the stub server through AppCase helpers.
 * openMain stores a paid login, can upload an avatar, clears static flags and builds MainActivity_
 * with the user info as its "jsonData" extra. It then waits for the version check's AlertDialog,
 * so each test starts after that reply. The tests compare the screen's texts, rows and started
 * intents with the same info re-read from the server. The activity controller is kept in a field
 * so one test can pause and resume the same screen to force a refresh.
 */
package com.bradatra.pregnant.activity.main_part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;
import com.bradatra.pregnant.activity.menu_part.MyTaskActivity_;
import com.bradatra.pregnant.activity.menu_part.PregnantInfoActivity_;
import com.bradatra.pregnant.activity.menu_part.SettingActivity_;
import com.bradatra.pregnant.activity.menu_part.UserInfoActivity_;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import in.srain.cube.request.JsonData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class MainActivityTest extends AppCase {
    /**
     * Login phone for every test in this class; the other test classes here use different numbers.
     */
    static final String PHONE = "13800000007";
    /**
     * Set by openMain and used later to pause and resume the same activity instance.
     */
    ActivityController<MainActivity_> screen;

    /** A paid account due in 100 days (day 180, week 25), logged in; the main screen opened with its info. */
    MainActivity_ openMain(boolean avatar) throws Exception {
        // A due date 100 days ahead gives 280 - 100 = 180 days in, and 180 = 25 * 7 + 5, hence
        // week 25 day 5 in the assertions below.
        storeLogin(PHONE, paidAccount(PHONE, LocalDate.now().plusDays(100).toString()));
        if (avatar) uploadAvatar();
        // The static flag can outlive a test, so it starts false here; the refresh step sets it
        // true and clears it again.
        BaseActivity.backRefresh = false;
        // Cleared so that the alias assertion can only see a value set by this screen.
        JPushInterface.lastAlias = null;
        Intent intent = new Intent(app(), MainActivity_.class).putExtra("jsonData", userInfo());
        screen = Robolectric.buildActivity(MainActivity_.class, intent).setup();
        // setup() runs create, start and resume, but the version reply arrives later; waiting here
        // keeps its dialog from appearing in the middle of a test.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return screen.get();
    }

    static JSONArray tasks() throws Exception {
        // After a commit, a second call shows the server's updated is_finish flags, which is how
        // the tests check what was sent.
        return new JSONObject(userInfo()).getJSONObject("response").getJSONArray("tasks");
    }

    /**
     * A row counts as committed only if the finish image is shown and the status view is gone.
     */
    static boolean done(View row) {
        return row.findViewById(R.id.task_finish_img).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.task_status).getVisibility() == View.GONE;
    }

    /**
     * Counts every AlertDialog shown so far, including the one from opening the screen.
     */
    static long upgradeDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count();
    }

    @Test
    public void showsTodayAndCommitsATask() throws Exception {
        MainActivity_ main = openMain(true);
        JSONObject info = new JSONObject(userInfo()).getJSONObject("response");
        Calendar now = Calendar.getInstance();
        // Calendar months are zero-based, hence the + 1.
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月"
                + now.get(Calendar.DAY_OF_MONTH) + "日 欢迎回来", text(main, R.id.welcome_text));
        assertEquals("小雨", text(main, R.id.name));
        // Joined with "|" so one assertion checks all five numbers: week 25, day 5, 100 days left,
        // 180 days in, and week 25 again.
        assertEquals("25|5|100|180|25", text(main, R.id.week_number) + "|" + text(main, R.id.day_number) + "|"
                + text(main, R.id.remind_day) + "|" + text(main, R.id.blue_day) + "|" + text(main, R.id.green_day));
        assertEquals(info.getString("tips"), text(main, R.id.mark_content));
        // The bar's progress is read from its field by reflection.
        assertEquals(231, (int) ReflectionHelpers.getField(main.progressBar, "progress"));
        assertEquals("孕期第180天", text(main, R.id.task_4_title));
        assertEquals(info.getJSONObject("canon_week").getString("title"), text(main, R.id.task_5_title));
        assertEquals("宝宝在妈妈肚子里的第25周", text(main, R.id.task_6_subtitle));
        // The avatar loads asynchronously; a RoundedDrawable shows that the uploaded picture went
        // through the rounded displayer.
        waitFor("avatar", () -> main.header_img.getDrawable() instanceof RoundedDrawable);
        assertEquals("dure", JPushInterface.lastAlias);
        assertEquals(Set.of("android"), JPushInterface.lastTags);

        JSONArray tasks = tasks();
        // One row is added per task in the server's list.
        assertEquals(tasks.length(), main.task_layout.getChildCount());
        View row = main.task_layout.getChildAt(1);
        assertEquals(tasks.getJSONObject(1).getString("task"), ((TextView) row.findViewById(R.id.task_subtitle)).getText().toString());
        assertFalse(done(row));
        // the update check kept the loading dialog up, so no task tap could take its reply
        assertTrue(ShadowDialog.getShownDialogs().contains(main.loadingDialog));
        // The row is marked only after the server's reply, hence the wait; afterwards only task 1
        // is finished on the server and task 0 is not.
        row.performClick();
        waitFor("row marked", () -> done(row));
        assertTrue(tasks().getJSONObject(1).getBoolean("is_finish"));
        assertFalse(tasks().getJSONObject(0).getBoolean("is_finish"));
        // a second tap on a committed task sends nothing
        row.performClick();
        // A sent request would put the loading dialog up, so its not showing means that no request
        // was made.
        assertFalse(main.loadingDialog.isShowing());

        // a later refresh shows the server's finished task, and checks for an update no more
        BaseActivity.backRefresh = true;
        // With backRefresh true, resuming reloads the info and rebuilds the rows, so the old row
        // object is replaced; the wait detects that.
        screen.pause().resume();
        waitFor("refresh", () -> main.task_layout.getChildAt(1) != row);
        assertTrue(done(main.task_layout.getChildAt(1)));
        assertFalse(done(main.task_layout.getChildAt(0)));
        assertEquals(1, upgradeDialogs());
        // Reset so that later tests do not refresh on resume.
        BaseActivity.backRefresh = false;

        // A hand-made reply with a newer version and is_force true, passed straight to
        // checkVersion.
        main.checkVersion(JsonData.create("{\"status\":0,\"response\":{\"url\":\"" + HOST
                + "/download/app.apk\",\"last_version\":\"9.9\",\"is_force\":true}}"));
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable()); // back can't pass a forced update
    }

    @Test
    public void failedCommitShowsRetryDialogAndRetryResendsIt() throws Exception {
        // No avatar is needed for this test.
        MainActivity_ main = openMain(false);
        View row = main.task_layout.getChildAt(0);
        // With the server down, the commit request fails.
        StubServer.stop();
        row.performClick();
        // The latest dialog is still the update AlertDialog until the failure, so the wait looks
        // for a non-alert dialog that has the big_text view.
        waitFor("retry dialog", () -> !(ShadowDialog.getLatestDialog() instanceof AlertDialog)
                && ShadowDialog.getLatestDialog().findViewById(R.id.big_text) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("网络加载失败", ((TextView) dialog.findViewById(R.id.big_text)).getText().toString());
        assertFalse(done(row));

        StubServer.start(); // a fresh server: the same account again
        // The stored login is replaced with the account on the fresh server before the retry.
        storeLogin(PHONE, paidAccount(PHONE, LocalDate.now().plusDays(100).toString()));
        // The retry dialog's btn_login resends the same commit.
        dialog.findViewById(R.id.btn_login).performClick();
        waitFor("row marked", () -> done(row));
        assertTrue(tasks().getJSONObject(0).getBoolean("is_finish"));
    }

    @Test
    public void menuHeaderAndTilesOpenTheirScreens() throws Exception {
        MainActivity_ main = openMain(false);
        // Child 1 is the sliding content; its left edge moves right while the menu is open, so
        // getLeft() > 0 means open.
        View content = main.drag_layout.getChildAt(1);
        click(main, R.id.menu_img);
        // Gives the slide animation time to finish before the position is read.
        idleFor(500);
        assertTrue(content.getLeft() > 0);
        // With the menu open, back closes it rather than finishing the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleFor(500);
        assertEquals(0, content.getLeft());
        assertFalse(main.isFinishing());
        click(main, R.id.menu_img);
        idleFor(500);
        // Tapping the main content also closes the open menu.
        click(main, R.id.main_layout);
        idleFor(500);
        assertEquals(0, content.getLeft());
        // opened by a drag, back closes it too, without the exit toast
        drag(main.drag_layout, 20, 400);
        idleFor(500);
        assertTrue(content.getLeft() > 0);
        // The toast count is taken before back, so the check afterwards proves that no exit toast
        // was shown.
        int toasts = ShadowToast.shownToastCount();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleFor(500);
        assertEquals(0, content.getLeft());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The menu passes the week as the string "25".
        click(main, R.id.pregnant_info_layout);
        assertEquals("25", waitForStart(PregnantInfoActivity_.class).getStringExtra("weekNumber"));
        click(main, R.id.baby_img_layout);
        Intent baby = waitForStart(BabyImageActivity_.class);
        assertEquals("menu", baby.getStringExtra("comeFrom"));
        // From the menu no week extra is sent; the week goes through the static babyImgWeekIndex
        // instead.
        assertNull(baby.getStringExtra("weekNumber"));
        assertEquals(25, BaseActivity.babyImgWeekIndex);
        click(main, R.id.my_task_layout);
        waitForStart(MyTaskActivity_.class);
        click(main, R.id.setting_layout);
        waitForStart(SettingActivity_.class);
        click(main, R.id.header_img);
        waitForStart(UserInfoActivity_.class);

        // Tiles 4, 5 and 6 open the day dictionary, the week dictionary and the baby image, each
        // with its own extras.
        click(main, R.id.layout_4);
        Intent day = waitForStart(PregnantDictionaryActivity_.class);
        assertEquals("day|180|25", day.getStringExtra("type") + "|" + day.getStringExtra("dayNumber") + "|"
                + day.getStringExtra("weekNumber"));
        click(main, R.id.layout_5);
        Intent week = waitForStart(PregnantDictionaryActivity_.class);
        // The week tile sends type "weekNumber", not "week"; the dictionary tests check that both
        // select the week tab.
        assertEquals("weekNumber|25", week.getStringExtra("type") + "|" + week.getStringExtra("weekNumber"));
        click(main, R.id.layout_6);
        baby = waitForStart(BabyImageActivity_.class);
        // From the tile, comeFrom is "main" and the week is sent as an extra.
        assertEquals("main|25", baby.getStringExtra("comeFrom") + "|" + baby.getStringExtra("weekNumber"));
    }

    /** Uploads a picture as the stored login's avatar, as the profile screen does. */
    static void uploadAvatar() throws Exception {
        // The query uses the stored login's actor_id and access_token, so a login must be stored
        // first, as openMain does.
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + "/hyl_v1/upload_avatar/?actor_id=" + app().actor_id
                + "&access_token=" + app().access_token).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        try (OutputStream out = c.getOutputStream()) {
            // The body is written by hand: the part header and a blank line, the file bytes, then
            // the closing delimiter for boundary "b".
            out.write("--b\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\"a.png\"\r\n\r\n".getBytes());
            // The path is relative to the working directory, so the tests must run from the module
            // root.
            out.write(Files.readAllBytes(Paths.get("src/main/res/drawable/star_1.png")));
            out.write("\r\n--b--\r\n".getBytes());
        }
        // Any status other than 200 fails the calling test at once.
        assertEquals(200, c.getResponseCode());
    }
}
