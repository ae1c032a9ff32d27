/*
 * First step of registration or password reset as its own screen, where the comeFrom extra picks
 * the titles and the SMS code type. The get-code button checks the phone, builds the request body
 * into dataMap and posts it to GET_CODE. onEvent then closes the loading dialog and, when
 * ContainUtil reports no error, opens RegistSecondActivity with the phone, comeFrom and the
 * server's time_left. requestAgain reposts the same stored body.
 */
package com.bradatra.pregnant.activity.login_part;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;
import com.bradatra.pregnant.utils.CommonConstants;
import com.bradatra.pregnant.utils.ContainUtil;
import com.bradatra.pregnant.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_regist_first)
public class RegistFirstActivity extends BaseActivity {

    /**
     * "regist" selects registration; any other value, null included, is treated as password reset
     * here and in initView.
     */
    @Extra
    String comeFrom;

    @ViewById
    TextView header_title;
    @ViewById
    ImageView left_img;

    @ViewById
    TextView step_1, step_3_text, step_4_text, phone_input_text;
    @ViewById
    Button btn_get_code;
    @ViewById
    EditText phone_number;

    /**
     * Kept in a field so requestAgain resends exactly the last body; it stays null until the first
     * valid get-code tap.
     */
    private HashMap<String, Object> dataMap;

    @UiThread
    @Override
    public void onEvent(JsonData jsonData) {
        loadingDialog.close();
        if (!ContainUtil.containError(this, jsonData)) {
            // Server's remaining wait, passed on so that the next step's one-second countdown
            // starts from it.
            int timeLeft = jsonData.optInt("time_left");
            Intent intent = new Intent(this, RegistSecondActivity_.class);
            intent.putExtra("comeFrom", comeFrom);
            // The phone is read from the field when the reply arrives, not taken from the body
            // that was sent.
            intent.putExtra("phone_number", phone_number.getText().toString());
            intent.putExtra("timeLeft", timeLeft);
            goToNextActivity(intent);
        }
    }

    @Override
    public void requestAgain(JsonData jsonData) {
        // The JsonData argument is not used; only the stored body is reposted.
        loadingDialog.show();
        app.requestModel.postData(RequestAddress.GET_CODE, dataMap);
    }

    @UiThread
    public void onEvent(FailData failData) {
        // A failure only closes the dialog, and the user can tap get-code again.
        loadingDialog.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Click({R.id.left_img, R.id.btn_get_code})
    public void viewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_img:
                finish();
                break;
            case R.id.btn_get_code:
                String phone = phone_number.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                } else if (phone.length() != 11) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                dataMap = new HashMap<>();
                dataMap.put("client_id", CommonConstants.client_id);
                dataMap.put("client_secret", CommonConstants.client_secret);
                dataMap.put("app_key", CommonConstants.app_key);
                dataMap.put("phone", phone);
                // Server code type: "register" for registration, "password" for every other
                // comeFrom.
                if ("regist".equals(comeFrom)) {
                    dataMap.put("type", "register");
                } else {
                    dataMap.put("type", "password");
                }
                loadingDialog.show();
                app.requestModel.postData(RequestAddress.GET_CODE, dataMap);
                break;
        }
    }

    @Override
    public void initView() {
        if ("regist".equals(comeFrom)) {
            header_title.setText("注册");
        } else {
            step_3_text.setText("更改密码");
            step_4_text.setText("成功找回");
            header_title.setText("找回密码");
        }
        left_img.setVisibility(View.VISIBLE);
        step_1.setBackgroundResource(R.drawable.pink_circle_drawable);
        phone_input_text.setTextColor(getResources().getColor(R.color.pink_title));
    }

}
