/*
 * Runs the app with no user input: it launches the launcher activity with a main intent, prints
 * its visible texts, then keeps launching each activity the app starts by itself and prints that
 * one too. Each round gives real time for backend replies and one second of main-looper time for
 * delayed posts, and the loop ends after five rounds in a row with no new start.
 */
package com.bradatra.pregnant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradatra.pregnant.activity.login_part.StartActivity_;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The start command (README): does the host's part and no more. It starts the backend replacement, launches the
 * launcher activity, and prints each screen that the app opens by itself, with the texts shown, until none follows.
 */
public class AppLauncher extends AppCase {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app(), StartActivity_.class);
        Activity screen = launch(StartActivity_.class, intent);
        print(screen);
        // quiet counts rounds in a row with no start; any start resets it to zero, so a chain of
        // screens is followed to its end.
        for (int quiet = 0; quiet < 5; ) {
            // The real sleep lets replies from the in-process server arrive on their threads
            // before the looper is advanced.
            Thread.sleep(200);
            idleFor(1000);
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next == null) {
                quiet++;
                continue;
            }
            quiet = 0;
            // The class comes from the intent's component name, so any activity the app opens can
            // be launched; asSubclass throws if that class is not an Activity.
            screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            print(screen);
        }
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped with its whole subtree, so only what the screen shows
        // is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each screen prints on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
