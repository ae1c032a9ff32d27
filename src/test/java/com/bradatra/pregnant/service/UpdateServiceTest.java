/*
 * Runs UpdateService under Robolectric with a title and a URL, then checks notification 1 and the
 * activity the service starts. download() builds, creates and starts the service, then returns the
 * shadow notification manager. The first test checks the progress notification, waits for the
 * install intent on the saved APK, compares its bytes with the served file and expects
 * notification 1 to be removed. The second test expects failure text on a notification that is no
 * longer ongoing, and no activity started.
 */
package com.bradatra.pregnant.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class UpdateServiceTest extends AppCase {
    static final File APK = new File(Environment.getExternalStorageDirectory(), "app/download/孕期助手.apk");

    /** Starts the service as the upgrade dialog's "更新" does and returns the shown notifications. */
    static ShadowNotificationManager download(String url) {
        Intent intent = new Intent(app(), UpdateService.class).putExtra("titleId", R.string.app_name).putExtra("url", url);
        // startCommand(0, 1) calls onStartCommand after create, with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void downloadsServedApkThenStartsInstall() throws Exception {
        ShadowNotificationManager notes = download(HOST + "/download/app.apk");
        Notification progress = notes.getNotification(1);
        assertEquals("孕期助手", progress.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        Intent[] install = new Intent[1];
        // The install intent can arrive after startCommand returns, so the test polls for it. The
        // one-element array lets the lambda keep the intent it took off the queue.
        waitFor("install", () -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Uri.fromFile(APK), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // Fetches the served file again and compares it byte for byte with the saved APK, so a
        // short or altered write fails here.
        assertArrayEquals(new URL(HOST + "/download/app.apk").openStream().readAllBytes(), Files.readAllBytes(APK.toPath()));
        assertNull(notes.getNotification(1));
    }

    @Test
    public void failedDownloadIsReported() {
        ShadowNotificationManager notes = download(HOST + "/download/missing.apk");
        waitFor("failure", () -> "下载失败".equals(notes.getNotification(1).extras.getString(Notification.EXTRA_TEXT)));
        // The failure notification must lose FLAG_ONGOING_EVENT, so the user can dismiss it.
        assertFalse((notes.getNotification(1).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
