/*
 * Provides a shared base for screens built with AndroidAnnotations. After injection it measures
 * the display, creates a loading dialog and subscribes to the application event bus. After the
 * views are bound it calls the subclass's initView and registers the activity with
 * TActivityManager. Every JsonData posted on the bus reaches onEvent: a status of 20007 makes it
 * post a refresh_token request, and the next such event is then treated as that request's reply.
 * Subscription is dropped in onPause and restored in onResume, so only resumed screens handle bus
 * events.
 */
package com.bradatra.pregnant.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.bradatra.pregnant.MyApplication;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.login_part.LoginActivity_;
import com.bradatra.pregnant.utils.CommonConstants;
import com.bradatra.pregnant.utils.ContainUtil;
import com.bradatra.pregnant.utils.LoadingDialog;
import com.bradatra.pregnant.utils.RequestAddress;
import com.bradatra.pregnant.utils.TActivityManager;

import in.srain.cube.request.JsonData;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;

@EActivity
public abstract class BaseActivity extends FragmentActivity {
    public String alias;
    public String tag;
    public boolean updateIsChecked;
    public LoadingDialog loadingDialog;

    @App
    public MyApplication app;

    public DisplayMetrics dm;

    @SystemService
    public LayoutInflater inflater;

    /**
     * Set to "refresh_token" while a token refresh is pending, so the next JsonData event without
     * status 20007 is handled as the refresh reply.
     */
    private String requestType;

    public static int unreadDailyCount;
    public static int unreadMonthlyCount;
    public static String avatar,yc_date,city,pregnantWeight,display_name;
    public static int babyImgWeekIndex;
    public static int pregnantWeekIndex;

    public static boolean backRefresh = false;

    /**
     * Called from onViewChanage once AndroidAnnotations has bound the views.
     */
    public abstract void initView();

    /**
     * Called with the refresh reply after the new tokens are stored, so a subclass can repeat the
     * request that got status 20007.
     */
    public abstract void requestAgain(JsonData jsonData);

    @AfterInject
    public void afterInject() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d("dure", "screenWidthPX = " + dm.widthPixels + ", screenHeightPX = " + dm.heightPixels);
        Log.d("dure", "screenWidthDP = " + dm.xdpi + ", screenHeightDP = " + dm.ydpi);
        Log.d("dure", " dm.densityDpi = " + dm.densityDpi);
        Log.d("dure", " dm.density = " + dm.density);

        loadingDialog = new LoadingDialog(this);

        // onResume registers only when not already registered, so this first registration is not
        // repeated.
        app.eventBus.register(this);
    }

    @AfterViews
    public void onViewChanage() {
        initView();
        TActivityManager.getAppManager().addActivity(this);
    }

    public void onEvent(JsonData jsonData) {
        if (jsonData.has("status") && jsonData.optInt("status") == 20007) {
            Toast.makeText(this,"授权过期，正在尝试重新授权",Toast.LENGTH_LONG).show();
            loadingDialog.show();
            // refresh access_token
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("client_id", CommonConstants.client_id);
            dataMap.put("client_secret", CommonConstants.client_secret);
            dataMap.put("grant_type", "refresh_token");
            dataMap.put("token", app.refresh_token);
            // Recorded before posting so the reply, which arrives as another JsonData event, is
            // routed to the branch below.
            requestType = "refresh_token";
            app.requestModel.postData(RequestAddress.LOGIN, dataMap);
        } else if ("refresh_token".equals(requestType) ) {
            // Cleared first so later events are not mistaken for a refresh reply.
            requestType = "";

            // A reply without access_token sends the user to the login screen and closes this one.
            if(!jsonData.has("access_token")){
                Intent intent = new Intent(this, LoginActivity_.class);
                goToNextActivity(intent);
                finish();
            } else {

                handleRefreshData(jsonData);
                requestAgain(jsonData);
            }


        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering while paused keeps hidden screens from reacting to responses meant for the
        // visible one.
        if (app.eventBus.isRegistered(this)){
            app.eventBus.unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!app.eventBus.isRegistered(this)){
            app.eventBus.register(this);
        }
    }

    public void goToNextActivity(Intent intent) {
        startActivity(intent);
        // Must follow startActivity so the new screen slides in from the left instead of using the
        // default transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Copies both tokens onto the application object, then saves actor_id and the tokens to
     * SnappyDB. A database failure is only printed, and the in-memory tokens stay in use.
     */
    public void handleRefreshData(JsonData jsonData) {

        app.access_token = ContainUtil.getContainedStringValue(jsonData, "access_token");
        app.refresh_token = ContainUtil.getContainedStringValue(jsonData,"refresh_token");
        Log.d("dure", "actor_id = " + app.actor_id);

        try {
            DB snappyDB = DBFactory.open(this);
            snappyDB.putInt("actor_id", app.actor_id);
            snappyDB.put("access_token", app.access_token);
            snappyDB.put("refresh_token",app.refresh_token);
            snappyDB.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

}
