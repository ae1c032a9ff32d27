/*
 * Tests for the settings screen, opened from the main menu through UserInfoActivityTest.fromMain
 * so that a login and user info exist. checkUpdate clicks the update row and waits for a different
 * AlertDialog, comparing object identity with the one shown before. One test goes through every
 * row in turn: profile, update and download, the two web pages, the hotline, then logout with a
 * cancel first. The other test calls checkVersion directly with an error reply and with an
 * equal-version reply.
 */
package com.bradatra.pregnant.activity.menu_part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.WebViewActivity_;
import com.bradatra.pregnant.activity.login_part.LoginActivity_;
import com.bradatra.pregnant.activity.login_part.StartActivity_;
import com.bradatra.pregnant.service.UpdateService;
import com.bradatra.pregnant.utils.RequestAddress;
import com.snappydb.DBFactory;

import in.srain.cube.request.JsonData;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class SettingActivityTest extends AppCase {

    /** Clicks the update row and returns the dialog its reply shows. */
    static AlertDialog checkUpdate(SettingActivity_ s) {
        // Kept so that the wait detects a new dialog object, not the one left by the main screen.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(s, R.id.update_layout);
        waitFor("version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void settingsRowsWork() throws Exception {
        SettingActivity_ s = UserInfoActivityTest.fromMain(R.id.setting_layout, SettingActivity_.class);
        click(s, R.id.modify_layout);
        waitForStart(UserInfoActivity_.class);

        AlertDialog upgrade = checkUpdate(s); // the server offers 2.1.0
        assertEquals("软件升级", shadowOf(upgrade).getTitle());
        // Accepting starts UpdateService with the download URL and the app name's string id.
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals(HOST + "/download/app.apk", download.getStringExtra("url"));
        assertEquals(R.string.app_name, download.getIntExtra("titleId", 0));
        // 2.0.1 equals the installed version, so the second check reports up to date.
        StubServer.setLatestVersion("2.0.1");
        assertEquals("当前已是最新版本", shadowOf(checkUpdate(s)).getMessage());

        // Each pair is the page title and the URL it loads; the served page must contain the
        // title.
        String[][] pages = {{"免责声明", RequestAddress.DESCLAIMER}, {"关于我们", RequestAddress.ABOUT_US}};
        int[] rows = {R.id.desclaimer_layout, R.id.about_us_layout};
        for (int i = 0; i < 2; i++) {
            click(s, rows[i]);
            // follow returns the activity started by the click.
            WebViewActivity_ web = follow(WebViewActivity_.class);
            assertEquals(pages[i][0], text(web, R.id.header_title));
            assertEquals(pages[i][1], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
            assertTrue(page(pages[i][1]).contains(pages[i][0]));
        }

        click(s, R.id.hotline_layout);
        Intent call = shadowOf(app()).getNextStartedActivity();
        // The hotline row starts a direct call intent with a fixed number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:010-55501234"), call.getData());

        click(s, R.id.quit_account);
        UserInfoActivityTest.dialog().findViewById(R.id.btn_cancel).performClick(); // "取消" keeps the login
        // After cancel the stored login is untouched.
        assertNotEquals(0, app().actor_id);
        click(s, R.id.quit_account);
        UserInfoActivityTest.dialog().findViewById(R.id.btn_login).performClick(); // "退出"
        assertEquals(0, app().actor_id);
        // Logout clears actor_id both in memory and in the SnappyDB store.
        assertEquals(0, DBFactory.open(app()).getInt("actor_id"));
        waitForStart(LoginActivity_.class);
        assertTrue(s.isFinishing());
        // With the stored actor_id at 0, the start screen goes to login.
        launch(StartActivity_.class);
        waitForStart(LoginActivity_.class);
    }

    @Test
    public void checkVersionBranches() throws Exception {
        SettingActivity_ s = launch(SettingActivity_.class);
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        // A non-zero status shows the server's error text as a toast.
        s.checkVersion(JsonData.create("{\"status\":20001,\"error\":\"参数错误\"}"));
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());

        // A leftover download at the path that checkVersion looks at.
        File apk = new File(Environment.getExternalStorageDirectory(), "app/download/孕期助手.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        s.checkVersion(JsonData.create("{\"status\":0,\"response\":{\"url\":\"" + HOST
                + "/download/app.apk\",\"last_version\":\"2.0.1\",\"is_force\":false}}"));
        assertFalse(apk.exists()); // installed version equals the server's: the leftover download is removed
        // An equal version shows no dialog at all.
        assertSame(none, ShadowAlertDialog.getLatestAlertDialog());
    }
}
