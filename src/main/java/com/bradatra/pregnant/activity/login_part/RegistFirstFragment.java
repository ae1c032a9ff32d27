/*
 * Fragment form of the first registration step, shown inside LoginActivity. It validates the
 * phone, records it on the app object, tags the host's requestIndex as 3, shows the host's dialog
 * and posts a GET_CODE body through the shared request model. The reply is not handled in this
 * class. comeFrom is fixed to "regist", so the body's type is register unless that package-visible
 * field is changed from outside.
 */
package com.bradatra.pregnant.activity.login_part;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.utils.CommonConstants;
import com.bradatra.pregnant.utils.RequestAddress;

import java.util.HashMap;
import java.util.Map;

public class RegistFirstFragment extends Fragment implements View.OnClickListener{
    /**
     * Captured in onAttach; the cast fails under any other host activity.
     */
    LoginActivity loginActivity;
    String comeFrom = "regist";

    TextView step_1, phone_input_text;
    Button btn_get_code;
    EditText phone_number;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loginActivity = (LoginActivity) activity;
     }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_regist_first, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        step_1 = view.findViewById(R.id.step_1);
        phone_input_text = view.findViewById(R.id.phone_input_text);
        btn_get_code = view.findViewById(R.id.btn_get_code);
        phone_number = view.findViewById(R.id.phone_number);
        step_1.setBackgroundResource(R.drawable.pink_circle_drawable);
        phone_input_text.setTextColor(getResources().getColor(R.color.blue_title));

        btn_get_code.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics sessions are reported against the host activity, paired with onPause.
        MobclickAgent.onResume(loginActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(loginActivity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                // Logged on every tap before validation, so the count includes rejected entries.
                MobclickAgent.onEvent(loginActivity, "regist_message_code");
                String phone = phone_number.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(loginActivity, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                } else if (phone.length() != 11) {
                    Toast.makeText(loginActivity, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                // Stored on the app-wide object, where it outlives this fragment.
                loginActivity.app.phone_number = phone;
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("client_id", CommonConstants.client_id);
                dataMap.put("client_secret", CommonConstants.client_secret);
                dataMap.put("app_key", CommonConstants.app_key);
                dataMap.put("phone", phone);
                // Always true unless comeFrom is changed from outside this class.
                if ("regist".equals(comeFrom)) {
                    dataMap.put("type", "register");
                } else {
                    dataMap.put("type", "password");
                }
                loginActivity.loadingDialog.show();
                // Tags the pending request on the host as 3; the login button uses 0.
                loginActivity.requestIndex = 3;
                loginActivity.app.requestModel.postData(RequestAddress.GET_CODE, dataMap);
                break;
            default:
                break;
        }
    }
}
