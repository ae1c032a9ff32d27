package com.bradatra.pregnant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.snappydb.DB;
import com.snappydb.DBFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the app's tests: the backend replacement runs in-process on the app's host setting, reset for each test,
 * and these helpers wait for its replies on the main looper the way the app receives them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppCase {
    public static final String HOST = "http://127.0.0.1:" + StubServer.PORT;

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    public static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Pauses launched screens, as the screen that covers them does on a device (they stop hearing replies). */
    public static void pause(Activity... screens) {
        for (Activity screen : screens) controllers.get(screen).pause();
    }

    /** Follows a start from the given screen, which the started one covers. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = waitForStart(cls);
        pause(from);
        return launch(cls, intent);
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    /** Waits until an activity of the given class is started from the app, and returns its intent. */
    public static Intent waitForStart(Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Follows a start: launches the started activity with its intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> cls) {
        return launch(cls, waitForStart(cls));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view " + id, view);
        view.performClick();
        idle();
    }

    /** A quick tap at x (and y 10) on the view, as a finger gives it. */
    public static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        idle();
    }

    /** A slow drag from x to x + dx on the view, in moves of 20 px. */
    public static void drag(View view, float x, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= Math.abs(dx) / 20; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + Math.signum(dx) * 20 * i, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, 10, 0));
        idle();
    }

    /** A quick swipe from x to x + dx in one move. */
    public static void swipe(View v, float x, float dx) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x + dx, 10, 0));
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ---- the backend reached directly, to set up an account as another screen would have left it

    public static JSONObject call(String path, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                if (body.length() > 0) body.append('&');
                body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers the phone with the password and returns the registration reply (tokens). */
    public static JSONObject register(String phone, String password) {
        call("/api/v2/phone_confirm/confirm", "phone", phone, "type", "register");
        JSONObject reply = call("/api/v2/register/phone", "display_name", "小雨", "phone", phone,
                "password", password, "confirm_code", StubServer.lastCode(phone));
        assertEquals(reply.toString(), 0, reply.optInt("status"));
        return reply;
    }

    /** Registers the phone, completes its info with the due date and marks the account paid (test code only). */
    public static JSONObject paidAccount(String phone, String dueDate) throws Exception {
        JSONObject tokens = register(phone, "123456");
        call("/hyl_v1/improve_info/", "actor_id", tokens.getString("actor_id"),
                "access_token", tokens.getString("access_token"), "pre_date", dueDate, "pre_weight", "55",
                "city_code", "北京市-东城区");
        StubServer.setPaid(phone);
        return tokens;
    }

    /** Stores the tokens as a login does, in the app and in SnappyDB, past the first launch. */
    public static void storeLogin(String phone, JSONObject tokens) throws Exception {
        MyApplication app = app();
        app.actor_id = tokens.getInt("actor_id");
        app.access_token = tokens.getString("access_token");
        app.refresh_token = tokens.getString("refresh_token");
        app.phone_number = phone;
        DB db = DBFactory.open(app);
        db.put("firstUse", false);
        db.putInt("actor_id", app.actor_id);
        db.put("access_token", app.access_token);
        db.put("refresh_token", app.refresh_token);
        db.put("phone_number", phone);
        db.close();
    }

    /** A value the app stored in SnappyDB, or null. */
    public static String stored(String key) {
        try {
            DB db = DBFactory.open(app());
            String value = db.exists(key) ? db.get(key) : null;
            db.close();
            return value;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The profile_info reply of the stored login, as login hands it to the main screen. */
    public static String userInfo() {
        MyApplication app = app();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(HOST + "/hyl_v1/profile_info/?actor_id=" + app.actor_id
                    + "&access_token=" + app.access_token).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The page a WebView of the app loads from this url, as the backend answers it. */
    public static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
