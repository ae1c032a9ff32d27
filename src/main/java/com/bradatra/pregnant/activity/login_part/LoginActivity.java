/*
 * Hosts the account login and registration screens as fragments that two tabs swap in one
 * container, and handles the network replies they lead to. While the activity is resumed, replies
 * arrive on onEvent and are routed by requestIndex. A login reply stores the session and chains a
 * user-info request, whose status decides between profile completion and the main screen. A code
 * reply opens the second registration step. The screen also runs the version check when given its
 * reply, and quits the whole process only on two back presses within two seconds.
 */
package com.bradatra.pregnant.activity.login_part;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.umeng.analytics.MobclickAgent;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;
import com.bradatra.pregnant.activity.main_part.MainActivity_;
import com.bradatra.pregnant.crashhandler.util;
import com.bradatra.pregnant.service.UpdateService;
import com.bradatra.pregnant.utils.ContainUtil;
import com.bradatra.pregnant.utils.RequestAddress;
import com.bradatra.pregnant.utils.TActivityManager;
import com.bradatra.pregnant.utils.netstate.TANetworkStateReceiver;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

// 已注册账户登录、注册

@EActivity(R.layout.activity_login_new)
public class LoginActivity extends BaseActivity {

    /**
     * Set by handleUserInfoData to the screen it opens next.
     */
    private Intent intent;

    @Extra
    String jsonData;

    @ViewById
    Button regist_tab, login_tab;

    private int quitNumber;
    /**
     * It is public, so code outside this class can set 0 or 3 before posting; within this class
     * only handleLoginData assigns it, to 1.
     */
    public int requestIndex;//请求数据索引，用于区分是哪个请求返回的数据
    /**
     * This class does not assign it; handleLoginData copies whatever it holds into
     * app.phone_number.
     */
    String phone;
    private boolean agreeProtocol = true;//是否同意用户协议

    private boolean goToMain;
    FragmentManager fragmentManager;

    @Override
    public void initView() {

        // LoginFragment is added once at setup; the tabs later replace it, so the container holds
        // one fragment at a time.
        fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(R.id.login_regist_container, new LoginFragment());
        fragmentTransaction.commit();

        // Runs the version check only when the launcher supplied its reply.
        if (!TextUtils.isEmpty(jsonData)) {
            JsonData data = JsonData.create(jsonData);
            checkVersion(data);
        }
    }

    @Override
    @UiThread
    public void onEvent(JsonData jsonData) {

        // Every request shows the loading dialog before posting, so each reply closes it first.
        loadingDialog.close();

        if (requestIndex == 0) {

            if (!ContainUtil.containError(LoginActivity.this, jsonData)) {

                handleLoginData(jsonData);
            }
        } else if (requestIndex == 1) {

            handleUserInfoData(jsonData);
        } else if (requestIndex == 3) {

            // A successful code reply opens the second registration step, carrying the number from
            // app.phone_number, comeFrom regist and the reply's time_left.
            if (!ContainUtil.containError(LoginActivity.this, jsonData)) {

                int timeLeft = jsonData.optInt("time_left");

                Intent intent = new Intent(LoginActivity.this, RegistSecondActivity_.class);

                intent.putExtra("comeFrom", "regist");
                intent.putExtra("phone_number", app.phone_number);
                intent.putExtra("timeLeft", timeLeft);

                goToNextActivity(intent);
            }
        }
    }

    @Override
    public void requestAgain(JsonData jsonData) {

    }

    /**
     * A failed request only closes the dialog; requestIndex is left unchanged.
     */
    @UiThread
    public void onEvent(FailData data) {

        loadingDialog.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Unregistering on pause means replies that arrive while this screen is in the background
        // are not handled here.
        if (app.eventBus.isRegistered(this))
            app.eventBus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // The guard prevents a second registration when onResume repeats.
        if (!app.eventBus.isRegistered(this))
            app.eventBus.register(this);
    }

    /*
     * 登录
     */
    private void handleLoginData(JsonData jsonData) {

        app.actor_id = ContainUtil.getContainedIntValue(jsonData, "actor_id");
        app.actor_type = ContainUtil.getContainedIntValue(jsonData, "actor_type");
        app.access_token = ContainUtil.getContainedStringValue(jsonData, "access_token");
        // The refresh token is kept on app and is also written to the database below.
        app.refresh_token = ContainUtil.getContainedStringValue(jsonData, "refresh_token");

        app.phone_number = phone;
        Log.d("dure", "actor_id = " + app.actor_id);

        // A SnappyDB failure is only logged; the in-memory session stays set and the user-info
        // request is still posted.
        DB snappyDB = null;
        try {
            snappyDB = DBFactory.open(LoginActivity.this);
            snappyDB.putInt("actor_id", app.actor_id);
            snappyDB.put("access_token", app.access_token);
            snappyDB.put("refresh_token", app.refresh_token);
            snappyDB.putInt("actor_type", app.actor_type);
            snappyDB.put("phone_number", app.phone_number);
            snappyDB.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }

        // The index is switched before posting so the next reply reaches handleUserInfoData.
        requestIndex = 1;

        loadingDialog.show();
        // This getData overload takes only the address, so no parameters are sent.
        app.requestModel.getData(RequestAddress.GET_USER_INFO);
    }

    /*
     * 获取用户信息
     */
    private void handleUserInfoData(JsonData jsonData) {

        if (!ContainUtil.containError(LoginActivity.this, jsonData)) {

            // 20702 shows the reply's desc text, 30002 opens profile completion without finishing
            // this screen, and 0 continues below; any other status does nothing.
            int status = jsonData.optInt("status");

            if (status == 20702) {

                String desc = ContainUtil.getContainedStringValue(jsonData, "desc");
                Toast.makeText(LoginActivity.this, desc, Toast.LENGTH_LONG).show();

            } else if (status == 30002) {

                intent = new Intent(LoginActivity.this, CompleteInfoActivity_.class);
                goToNextActivity(intent);

            } else if (status == 0) {

                JsonData responseData = jsonData.optJson("response");

                DB snappyDB = null;
                try {
                    snappyDB = DBFactory.open(LoginActivity.this);
                    app.child_sex = ContainUtil.getContainedStringValue(responseData, "child_sex");
                    app.child_birthday = ContainUtil.getContainedStringValue(responseData, "child_birthday");
                    snappyDB.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }

                // Only payment_status 0 opens the main screen with the full reply and finishes
                // this screen; any other value stays here.
                int payment_status = ContainUtil.getContainedIntValue(responseData, "payment_status");
                if (payment_status == 0) {

                    intent = new Intent(LoginActivity.this, MainActivity_.class);
                    intent.putExtra("jsonData", jsonData.getRawData().toString());
                    goToNextActivity(intent);
                    LoginActivity.this.finish();
                }
            }
        }
    }

    /**
     * Any difference between the installed version string and last_version, older or newer, shows
     * the dialog; for example, installed 5 with last_version 4 still prompts. An error reply, a
     * non-zero status or an empty response skips the check.
     */
    public void checkVersion(JsonData data) {
        // Set before any test, so it is true even for an empty or failed reply.
        updateIsChecked = true;
        if (data != null && data.length() != 0) {
            if (!ContainUtil.containError(LoginActivity.this, data)) {
                int status = ContainUtil.getContainedIntValue(data, "status");

                if (status == 0) {

                    final JsonData responseMap = data.optJson("response");
                    if (responseMap != null) {
                        if (responseMap.length() > 0) {

                            final String url = ContainUtil.getContainedStringValue(responseMap, "url");
                            final String last_version = ContainUtil.getContainedStringValue(responseMap, "last_version");
                            String upgrade_desc = ContainUtil.getContainedStringValue(responseMap, "upgrade_desc");
                            // is_force controls both whether back can dismiss the dialog and
                            // whether cancelling exits.
                            final boolean is_force = ContainUtil.getContainedBooleanValue(responseMap, "is_force");

                            if (!util.getVersionCode(LoginActivity.this).equals(last_version)) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                                alert.setTitle("软件升级")
                                        .setMessage(upgrade_desc)
                                        .setPositiveButton("更新",
                                                new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int which) {

                                                        Intent updateIntent = new Intent(LoginActivity.this, UpdateService.class);
                                                        updateIntent.putExtra("titleId", R.string.app_name);
                                                        updateIntent.putExtra("url", url);
                                                        startService(updateIntent);
                                                    }
                                                })
                                        .setNegativeButton("取消",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Declining a forced update closes the app.
                                                        if (is_force) {
                                                            finish();
                                                            TActivityManager.getAppManager().AppExit(LoginActivity.this, true);
                                                        }
                                                    }
                                                });
                                // A forced update can't be dismissed with back.
                                alert.setCancelable(!is_force);
                                AlertDialog alertDialog = alert.create();
                                alertDialog.show();
                            } else {
                                // An equal version means the install is current, so a leftover
                                // downloaded apk under external storage's app/download/ is removed.
                                File updateFile = new File(
                                        android.os.Environment.getExternalStorageDirectory() + "/app/download/", getResources().getString(R.string.app_name) + ".apk");
                                if (updateFile.exists()) {
                                    updateFile.delete();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each tab restyles both buttons, with pink text on the white selected half and white text on
     * the transparent one, then replaces the container's fragment with a new instance. Tapping the
     * tab that is already selected still rebuilds its fragment.
     */
    @Click({R.id.regist_tab, R.id.login_tab})
    public void viewClicked(View v) {

        FragmentTransaction fragmentTransaction;

        switch (v.getId()) {

            case R.id.regist_tab:

                regist_tab.setBackgroundResource(R.drawable.btn_group_right_white);
                login_tab.setBackgroundResource(R.drawable.btn_group_left_transparent);
                login_tab.setTextColor(getResources().getColor(R.color.white));
                regist_tab.setTextColor(getResources().getColor(R.color.fast_login_valid_pink));

                 fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.login_regist_container, new RegistFirstFragment());
                fragmentTransaction.commit();

                break;
            case R.id.login_tab:
                login_tab.setBackgroundResource(R.drawable.btn_group_left_white);
                regist_tab.setBackgroundResource(R.drawable.btn_group_right_transparent);
                login_tab.setTextColor(getResources().getColor(R.color.fast_login_valid_pink));
                regist_tab.setTextColor(getResources().getColor(R.color.white));

                fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(R.id.login_regist_container, new LoginFragment());
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * Each back press adds one to quitNumber and schedules a timer that resets it to 0 after 2000
     * ms. For example, presses at 0 s and 1.5 s reach 2 and quit, while a press at 3 s after a
     * single press starts again at 1. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitNumber++;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    quitNumber = 0;
                }
            }, 2000);
            // Returning false without calling super keeps the first press from starting the
            // default back handling, so the screen stays open.
            if (quitNumber != 2) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // Quitting finishes this screen, unregisters the network-state receiver, asks
                // TActivityManager to exit the app and then kills this process.
                finish();
                TANetworkStateReceiver.unRegisterNetworkStateReceiver(LoginActivity.this);
                TActivityManager.getAppManager().AppExit(this, true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
