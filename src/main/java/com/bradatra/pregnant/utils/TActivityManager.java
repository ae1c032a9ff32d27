package com.bradatra.pregnant.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps the app's open screens so that they can be closed together.
 */
public class TActivityManager {
    private static TActivityManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    public static TActivityManager getAppManager() {
        if (instance == null) {
            instance = new TActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishes every registered screen. A screen calling this from its initView is not among them
     * yet: BaseActivity registers it after initView.
     */
    public void finishOtherActivity() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * Closes every screen; unless it may stay in the background, the process ends too.
     */
    public void AppExit(Context context, boolean isBackground) {
        finishOtherActivity();
        if (!isBackground) {
            System.exit(0);
        }
    }
}
