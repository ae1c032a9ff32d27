/*
 * onStartCommand creates the channel on API 26 and later, shows the notification at 0% and starts
 * a worker thread. The thread runs download, which updates that same notification whenever the
 * whole percent changes. It then posts the outcome to the main thread, where the notification
 * gives way to the install screen or to a failure text, and the service stops that start. title
 * and notificationManager are set in onStartCommand before showNotification first reads them.
 */
package com.bradatra.pregnant.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.bradatra.pregnant.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the apk at the "url" extra to app/download/<app_name>.apk on external storage, showing
 * the progress in a notification titled by the "titleId" string, then starts its install.
 */
public class UpdateService extends Service {
    /**
     * A single id, so every progress update and the failure text replace one notification.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "update";

    private NotificationManager notificationManager;
    /**
     * Bound to the main looper, so starting the install screen and stopSelf run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String title;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists does nothing, so doing it on every start is
            // harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
                    NotificationManager.IMPORTANCE_LOW));
        }
        // Without a titleId extra, the title falls back to app_name.
        title = getString(intent.getIntExtra("titleId", R.string.app_name));
        final String url = intent.getStringExtra("url");
        // The file name is fixed, so each download overwrites the previous one.
        final File file = new File(Environment.getExternalStorageDirectory(),
                "app/download/" + getString(R.string.app_name) + ".apk");
        showNotification("0%", 0, true);
        new Thread() {
            @Override
            public void run() {
                // done is set in both branches, then copied to a final so that the posted Runnable
                // can read it.
                boolean done;
                try {
                    download(url, file);
                    done = true;
                } catch (IOException e) {
                    Log.d("dure", "download failed: " + e);
                    done = false;
                }
                final boolean success = done;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // The progress notification is removed before the install screen
                            // opens.
                            notificationManager.cancel(NOTIFICATION_ID);
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(install);
                        } else {
                            showNotification("下载失败", 0, false);
                        }
                        // stopSelf with startId stops the service only if no newer start arrived,
                        // so a download started meanwhile keeps it running.
                        stopSelf(startId);
                    }
                });
            }
        }.start();
        // Not restarted after the process is killed, so an interrupted download is not resumed.
        return START_NOT_STICKY;
    }

    private void download(String url, File file) throws IOException {
        // Creates the folders first so the FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 fails like a network error and ends in the failure notice.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // -1 when the server sends no length.
            long total = connection.getContentLength();
            long count = 0;
            int lastPercent = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    count += read;
                    // Without a length only the start is shown.
                    int percent = total > 0 ? (int) (count * 100 / total) : 0;
                    // Only a change in the whole percent notifies. A 10 MB file takes about 1280
                    // reads of 8 KB but gives at most 100 updates.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        showNotification(percent + "%", percent, true);
                    }
                }
            }
        } finally {
            // Runs even when the status check or the copy throws.
            connection.disconnect();
        }
    }

    private void showNotification(String text, int percent, boolean downloading) {
        // The channel constructor is used only from API 26 on.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(downloading);
        // Only the downloading state gets a bar; the failure notice is plain text and is not
        // ongoing, so the user can swipe it away.
        if (downloading) {
            builder.setProgress(100, percent, false);
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
