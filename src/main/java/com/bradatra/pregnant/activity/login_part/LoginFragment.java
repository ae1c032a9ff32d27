/*
 * Login form hosted by LoginActivity. On the login button it checks the phone, the password and
 * the agreement flag. It then copies the phone to the host, shows the host's loading dialog and
 * posts a password-grant form through the app's shared request model; this class does not handle
 * the reply. The other buttons navigate to RegistFirstActivity in reset mode, to FastLoginActivity
 * or to the agreement page, or toggle the agreement flag and its icon. Every handler goes through
 * the activity captured in onAttach, so the fragment only works inside LoginActivity.
 */
package com.bradatra.pregnant.activity.login_part;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.WebViewActivity_;
import com.bradatra.pregnant.utils.CommonConstants;
import com.bradatra.pregnant.utils.RequestAddress;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends Fragment implements View.OnClickListener {
    /**
     * Host captured in onAttach. The cast throws ClassCastException under any other activity, and
     * the toasts, the dialog, request tagging and navigation all go through it.
     */
    LoginActivity loginActivity;

    TextView forgot_pwd;

    EditText input_phone, input_password;

    Button btn_login, btn_fast_login;

    ImageView agree_status_img;

    private String phone;

    /**
     * Starts true, so a first login needs no tap. Only the agree_status_img toggle changes it, and
     * login is refused while it is false.
     */
    private boolean agreeProtocol = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loginActivity = (LoginActivity) activity;
     }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        forgot_pwd = view.findViewById(R.id.forgot_pwd);
        input_phone = view.findViewById(R.id.input_phone);
        input_password = view.findViewById(R.id.input_password);
        btn_login = view.findViewById(R.id.btn_login);
        btn_fast_login = view.findViewById(R.id.btn_fast_login);
        agree_status_img = view.findViewById(R.id.agree_status_img);

        forgot_pwd.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_fast_login.setOnClickListener(this);
        agree_status_img.setOnClickListener(this);
        // The agreement text view is not kept in a field; it only needs this listener to open the
        // agreement page.
        view.findViewById(R.id.protocol).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login://登陆
                // Set before any check, so the host's index is 0 even when validation returns
                // early.
                loginActivity.requestIndex = 0;
                phone = input_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(loginActivity, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                } else if (phone.length() != 11) {
                    Toast.makeText(loginActivity, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                String password = input_password.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(loginActivity, "请输入密码", Toast.LENGTH_LONG).show();
                    return;
                } else if (password.length() < 6) {
                    Toast.makeText(loginActivity, "密码长度至少6位", Toast.LENGTH_LONG).show();
                    return;
                } else if (!agreeProtocol) {
                    Toast.makeText(loginActivity, "请选择同意用户协议", Toast.LENGTH_LONG).show();
                    return;
                }
                loginActivity.phone = phone;
                loginActivity.loadingDialog.show();
                // Form body for a password grant: client credentials from CommonConstants, the
                // phone as identity and the typed password.
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("client_id", CommonConstants.client_id);
                dataMap.put("client_secret", CommonConstants.client_secret);
                dataMap.put("grant_type", "password");
                dataMap.put("identity", phone);
                dataMap.put("password", password);
                // The dialog is not closed in this class; it stays up until the reply is handled
                // outside it.
                loginActivity.app.requestModel.postData(RequestAddress.LOGIN, dataMap);
                break;
            case R.id.forgot_pwd://忘记密码
                // Reset reuses the first registration step. There, any comeFrom other than
                // "regist" selects the password code type and the reset titles.
                Intent intent = new Intent(loginActivity, RegistFirstActivity_.class);
                intent.putExtra("comeFrom", "reset");
                loginActivity.goToNextActivity(intent);
                break;
            case R.id.btn_fast_login://快捷登录
                Intent intent2 = new Intent(loginActivity, FastLoginActivity_.class);
                loginActivity.goToNextActivity(intent2);
                break;
            case R.id.agree_status_img://同意协议
                // Flips the flag, then swaps the icon so the picture matches the new state.
                agreeProtocol = agreeProtocol ? false : true;
                if (agreeProtocol) {
                    agree_status_img.setImageResource(R.drawable.agreement_selected_icon);
                } else {
                    agree_status_img.setImageResource(R.drawable.agreement_unselect_icon);
                }
                break;
            case R.id.protocol://协议
                Intent intent3 = new Intent(loginActivity, WebViewActivity_.class);
                intent3.putExtra("url", RequestAddress.PROTOCOL);
                intent3.putExtra("title", "用户协议");
                // Started directly with a left-slide animation rather than through
                // goToNextActivity.
                loginActivity.startActivity(intent3);
                loginActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }
}
