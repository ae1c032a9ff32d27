/*
 * Tests what the launcher opens, depending on SnappyDB and on the stub server's replies: lead
 * pages on first use, login with an update check when no user is stored, and with a stored user a
 * profile fetch that opens info completion, stays put while the account is unpaid, or opens the
 * main screen. Expired tokens are refreshed and stored again, and a refused refresh sends the user
 * to login.
 */
package com.bradatra.pregnant.activity.login_part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.main_part.MainActivity_;
import com.snappydb.DB;
import com.snappydb.DBFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class LaunchTest extends AppCase {
    static final String PHONE = "13800138000";

    @Test
    public void firstLaunchShowsLeadPageThenLogin() {
        StartActivity_ start = launch(StartActivity_.class);
        // One second of looper time lets the launcher's delayed start fire.
        idleFor(1000);
        LeadActivity_ lead = follow(LeadActivity_.class);
        assertTrue(start.isFinishing());

        click(lead, R.id.btn_start);
        LoginActivity_ login = follow(LoginActivity_.class);
        assertNotNull(login.findViewById(R.id.input_phone));
        assertNotNull(login.findViewById(R.id.btn_login));
    }

    @Test
    public void laterLaunchWithoutUserChecksUpdateThenOpensLogin() throws Exception {
        // firstUse false alone, with no tokens, makes this a later launch without a user.
        DB db = DBFactory.open(app());
        db.put("firstUse", false);
        db.close();
        StubServer.setLatestVersion("2.0.1");
        StartActivity_ start = launch(StartActivity_.class);
        LoginActivity_ login = follow(start, LoginActivity_.class);
        assertTrue(start.isFinishing());
        // The first version reply raises no upgrade dialog; the newer one below does.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Both screens are paused so they stop reacting to replies when the launcher runs again.
        pause(start, login);
        StubServer.setLatestVersion("2.0.2");
        login = follow(launch(StartActivity_.class), LoginActivity_.class);
        // The login screen receives the version reply as jsonData and shows the upgrade dialog for
        // the newer version.
        assertTrue(login.getIntent().getStringExtra("jsonData").contains("\"last_version\":\"2.0.2\""));
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgrade.isShowing());
        assertEquals("软件升级", shadowOf(upgrade).getTitle());
    }

    @Test
    public void laterLaunchWithStoredUserFetchesUserInfo() throws Exception {
        JSONObject tokens = register(PHONE, "123456");
        storeLogin(PHONE, tokens);
        StartActivity_ start = launch(StartActivity_.class);
        // A stored user whose info is not completed is sent to info completion.
        waitForStart(CompleteInfoActivity_.class);

        // Completing the info straight on the server readies the profile for the next launch.
        call("/hyl_v1/improve_info/", "actor_id", tokens.getString("actor_id"), "access_token",
                tokens.getString("access_token"), "pre_date", "2030-01-01", "pre_weight", "50", "city_code", "上海市-徐汇区");
        pause(start);
        start = launch(StartActivity_.class);
        // The profile reply counts as handled once child_sex is set on the app.
        waitFor("user info", () -> app().child_sex != null);
        idle();
        assertNull("unpaid: the purchase check keeps the app here", shadowOf(app()).getNextStartedActivity());
        assertFalse(start.isFinishing());

        pause(start);
        // Once paid, the same launch opens main with the profile as jsonData and finishes the
        // launcher.
        StubServer.setPaid(PHONE);
        start = launch(StartActivity_.class);
        String info = waitForStart(MainActivity_.class).getStringExtra("jsonData");
        assertTrue(info.contains("\"yc_date\":\"2030-01-01\"") && info.contains("上海市-徐汇区"));
        assertTrue(start.isFinishing());
    }

    @Test
    public void expiredTokenIsRefreshedAndLaunchGoesOn() throws Exception {
        JSONObject tokens = paidAccount(PHONE, "2030-01-01");
        storeLogin(PHONE, tokens);
        // Moving the server clock 121 minutes expires the access token, so the launch must refresh
        // it before the profile fetch.
        StubServer.advanceClock(121 * 60_000L);
        launch(StartActivity_.class);
        assertTrue(waitForStart(MainActivity_.class).getStringExtra("jsonData").contains("2030-01-01"));
        // The refreshed token replaces the old one in SnappyDB and equals the app's field.
        assertNotEquals(tokens.getString("access_token"), stored("access_token"));
        assertEquals(app().access_token, stored("access_token"));
    }

    @Test
    public void refusedRefreshOpensLogin() throws Exception {
        storeLogin(PHONE, register(PHONE, "123456"));
        // Thirty-one days on, the refresh is refused too, and the launcher opens login and
        // finishes.
        StubServer.advanceClock(31L * 24 * 60 * 60_000L);
        StartActivity_ start = launch(StartActivity_.class);
        waitForStart(LoginActivity_.class);
        assertTrue(start.isFinishing());
    }
}
