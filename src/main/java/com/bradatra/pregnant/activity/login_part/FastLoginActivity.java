/*
 * Lets a user sign in with a phone number and a texted code, then loads the profile and sends the
 * user to profile completion or to the main screen. Taps on the code link and on the login button
 * check the number and post through app.requestModel. Every reply comes back on the UI thread
 * through onEvent, which reads the requestIndex set by the last caller. A successful login writes
 * ids and tokens to the shared app object and to SnappyDB, then starts the user-info request
 * itself. The text watchers only recolor the code link and the login button.
 */
package com.bradatra.pregnant.activity.login_part;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.bradatra.pregnant.utils.CommonConstants;
import com.bradatra.pregnant.utils.ContainUtil;
import com.bradatra.pregnant.utils.RequestAddress;
import com.bradatra.pregnant.utils.TActivityManager;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Phone-plus-code login screen. The flow is: request a code (requestIndex 3), log in (index 0),
 * then fetch user info (index 1) and route on its status. Replies to all requests arrive through
 * the same onEvent(JsonData), so requestIndex must be set before each post.
 */
@EActivity(R.layout.activity_fast_login)
public class FastLoginActivity extends BaseActivity {

    /**
     * Bound by view id from the layout; input_password holds the texted code, which is sent as
     * confirm_code rather than as a password.
     */
    @ViewById
    EditText input_phone, input_password;

    @ViewById
    TextView header_title, get_valid_code;

    @ViewById
    Button btn_login;

    /**
     * Intent extra holding the raw text of a version-check reply; when it is empty or absent,
     * initView skips checkVersion.
     */
    @Extra
    String jsonData;

    /**
     * Set by handleUserInfoData to the screen it opens next.
     */
    private Intent intent;
    private int quitNumber;
    /**
     * In this class 3 means a code request, 0 a login and 1 user info; each tap or chained request
     * overwrites it, so a reply is read with the meaning of whichever request set it last.
     */
    private int requestIndex;//请求数据索引，用于区分是哪个请求返回的数据
    /**
     * Number captured when a button is tapped; handleLoginData copies this value, not the field's
     * current text, into app.phone_number.
     */
    private String phone;

    @Override
    public void initView() {

        header_title.setText("请先登录");

        if (!TextUtils.isEmpty(jsonData)) {
            JsonData data = JsonData.create(jsonData);
            checkVersion(data);
        }

        TextWatcher textWatcher = new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // The code link turns pink at exactly 11 characters, the same length viewClicked
            // requires; 10 or 12 characters keep the platform text color.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 11) {
                    get_valid_code.setTextColor(getResources().getColor(R.color.fast_login_valid_pink));
                } else {
                    get_valid_code.setTextColor(getResources().getColor(R.color.plantform_text_color));
                }
            }

            public void afterTextChanged(Editable s) {

            }
        };
        input_phone.addTextChangedListener(textWatcher);

        input_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button turns pink only with an 11-character number and a non-empty code.
                // This check runs only on edits to the code field, so changing just the number
                // leaves the color as it was.
                if (input_phone.length() == 11 && s.length() != 0) {
                    btn_login.setBackgroundResource(R.drawable.btn_pink_normal);
                } else {
                    btn_login.setBackgroundResource(R.drawable.btn_gray_login);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Receives every successful reply on the UI thread; the loading dialog is closed first because
     * each request shows it before posting.
     */
    @Override
    @UiThread
    public void onEvent(JsonData jsonData) {

        loadingDialog.close();

        // Index 1 is the user-info reply; the code-request reply (index 3) only shows its error.
        if (requestIndex == 0) {

            // Only a login reply that containError accepts goes on to store the session.
            if (!ContainUtil.containError(FastLoginActivity.this, jsonData)) {
                handleLoginData(jsonData);
            }

        } else if (requestIndex == 1) {

            // handleUserInfoData runs its own containError check, so the reply is passed on
            // unchecked.
            handleUserInfoData(jsonData);

        } else if (requestIndex == 2) {

            intent.putExtra("jsonData", jsonData.getRawData().toString());
            goToNextActivity(intent);

        } else if (requestIndex == 3) {

            // A successful code reply needs no further step, so the result of the check is
            // ignored.
            ContainUtil.containError(FastLoginActivity.this, jsonData);
        }
    }

    @Override
    public void requestAgain(JsonData jsonData) {

    }

    /**
     * A failed request only closes the dialog; requestIndex keeps its value and no message is
     * shown.
     */
    @UiThread
    public void onEvent(FailData data) {

        loadingDialog.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // The guard prevents a second registration when onResume repeats; replies reach this
        // screen only between onResume and onPause.
        if (!app.eventBus.isRegistered(this))
            app.eventBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        if (app.eventBus.isRegistered(this))
            app.eventBus.unregister(this);
    }

    /**
     * Only the code link and the login button have cases, so clicks on the other listed views pass
     * through the switch with no effect.
     */
    @Click({R.id.get_valid_code, R.id.btn_login, R.id.input_phone, R.id.input_password, R.id.left_img, R.id.header_title})
    public void viewClicked(View v) {

        Map<String, Object> dataMap = new HashMap<String, Object>();

        switch (v.getId()) {
            case R.id.get_valid_code:

                // Set before posting so that onEvent treats the next reply as a code request.
                requestIndex = 3;
                phone = input_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(FastLoginActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the length is checked: any 11 characters, such as 12345678901, pass.
                if (phone.length() != 11) {
                    Toast.makeText(FastLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }

                dataMap.put("client_id", CommonConstants.client_id);
                dataMap.put("client_secret", CommonConstants.client_secret);
                dataMap.put("app_key", CommonConstants.app_key);
                dataMap.put("phone", phone);
                dataMap.put("type", "password");

                // The dialog shown here is closed by whichever onEvent receives the outcome.
                loadingDialog.show();
                app.requestModel.postData(RequestAddress.GET_CODE, dataMap);

                break;

            case R.id.btn_login:

                // Set before posting so that onEvent hands the reply to handleLoginData.
                requestIndex = 0;
                phone = input_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(FastLoginActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (phone.length() != 11) {
                    Toast.makeText(FastLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                // The code field must only be non-empty; its length and content are not checked
                // here.
                String password = input_password.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(FastLoginActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }

                loadingDialog.show();

                dataMap.put("client_id", CommonConstants.client_id);
                dataMap.put("client_secret", CommonConstants.client_secret);
                dataMap.put("grant_type", "phone");
                dataMap.put("identity", phone);
                dataMap.put("phone", phone);
                dataMap.put("confirm_code", password);

                app.requestModel.postData(RequestAddress.LOGIN, dataMap);

                break;
        }
    }

    /**
     * Offers an update whenever the installed version string differs in any way from last_version.
     * For example, installed 2 with last_version 3 shows the dialog, and so does installed 3 with
     * last_version 2, because only equality is tested. An error reply, an empty reply, a non-zero
     * status or an empty response skips everything.
     */
    public void checkVersion(JsonData data) {
        // Set first, so updateIsChecked becomes true even when the reply is empty or carries an
        // error.
        updateIsChecked = true;
        if (data != null && data.length() != 0) {
            if (!ContainUtil.containError(FastLoginActivity.this, data)) {
                int status = ContainUtil.getContainedIntValue(data, "status");

                if (status == 0) {

                    final JsonData responseMap = data.optJson("response");
                    if (responseMap != null) {
                        if (responseMap.length() > 0) {

                            final String url = ContainUtil.getContainedStringValue(responseMap, "url");
                            final String last_version = ContainUtil.getContainedStringValue(responseMap, "last_version");
                            String upgrade_desc = ContainUtil.getContainedStringValue(responseMap, "upgrade_desc");
                            // is_force decides both whether back can dismiss the dialog and
                            // whether cancelling leaves the app.
                            final boolean is_force = ContainUtil.getContainedBooleanValue(responseMap, "is_force");

                            if (!util.getVersionCode(FastLoginActivity.this).equals(last_version)) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(FastLoginActivity.this);
                                alert.setTitle("软件升级")
                                        .setMessage(upgrade_desc)
                                        .setPositiveButton("更新",
                                                new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int which) {

                                                        // The download goes to UpdateService with the
                                                        // reply's url, and the app-name string id is passed
                                                        // as titleId.
                                                        Intent updateIntent = new Intent(FastLoginActivity.this, UpdateService.class);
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
                                                            TActivityManager.getAppManager().AppExit(FastLoginActivity.this, true);
                                                        }
                                                    }
                                                });
                                // A forced update can't be dismissed with back.
                                alert.setCancelable(!is_force);
                                AlertDialog alertDialog = alert.create();
                                alertDialog.show();
                            } else {
                                // An equal version means the install is current, so a leftover
                                // app-name .apk under external storage's app/download/ is deleted.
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

    /*
     * 登录
     */
    private void handleLoginData(JsonData jsonData) {

        // The session values go onto the shared app object and are then written to SnappyDB under
        // the same keys.
        app.actor_id = ContainUtil.getContainedIntValue(jsonData, "actor_id");
        app.actor_type = ContainUtil.getContainedIntValue(jsonData, "actor_type");
        app.access_token = ContainUtil.getContainedStringValue(jsonData, "access_token");
        // Here the refresh token is only written to the database; it is not kept on app.
        String refresh_token = ContainUtil.getContainedStringValue(jsonData, "refresh_token");

        app.phone_number = phone;

        // A SnappyDB failure is only logged; the session values on app stay set and the user-info
        // request is still posted.
        DB snappyDB = null;
        try {
            snappyDB = DBFactory.open(FastLoginActivity.this);
            snappyDB.putInt("actor_id", app.actor_id);
            snappyDB.put("access_token", app.access_token);
            snappyDB.put("refresh_token", refresh_token);
            snappyDB.putInt("actor_type", app.actor_type);
            snappyDB.put("phone_number", app.phone_number);
            snappyDB.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }

        // The index is switched before posting so that the next reply reaches handleUserInfoData.
        requestIndex = 1;
        Map<String, Object> dataMap = new HashMap<String, Object>();

        loadingDialog.show();
        // The map is empty, so this request adds no parameters of its own.
        app.requestModel.getData(RequestAddress.GET_USER_INFO, dataMap);
    }

    /*
     * 获取用户信息
     */
    private void handleUserInfoData(JsonData jsonData) {

        if (!ContainUtil.containError(FastLoginActivity.this, jsonData)) {

            // Three statuses are handled: 20702 shows the reply's desc text, 30002 opens profile
            // completion without finishing this screen, and 0 continues below. Any other status
            // does nothing.
            int status = jsonData.optInt("status");

            if (status == 20702) {

                String desc = ContainUtil.getContainedStringValue(jsonData, "desc");
                Toast.makeText(FastLoginActivity.this, desc, Toast.LENGTH_LONG).show();

            } else if (status == 30002) {

                intent = new Intent(FastLoginActivity.this, CompleteInfoActivity_.class);
                goToNextActivity(intent);

            } else if (status == 0) {

                // child_sex and child_birthday are copied from the response object onto app.
                JsonData responseData = jsonData.optJson("response");

                DB snappyDB = null;
                try {
                    snappyDB = DBFactory.open(FastLoginActivity.this);
                    app.child_sex = ContainUtil.getContainedStringValue(responseData, "child_sex");
                    app.child_birthday = ContainUtil.getContainedStringValue(responseData, "child_birthday");
                    snappyDB.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }

                // Only payment_status 0 opens the main screen, passing the whole reply as jsonData
                // and finishing this screen so back does not return here; any other value leaves
                // the user on this screen.
                int payment_status = ContainUtil.getContainedIntValue(responseData, "payment_status");
                if (payment_status == 0) {

                    intent = new Intent(FastLoginActivity.this, MainActivity_.class);
                    intent.putExtra("jsonData", jsonData.getRawData().toString());
                    goToNextActivity(intent);
                    FastLoginActivity.this.finish();

                }
            }
        }
    }
}
