/*
 * Tests password login: each bad input is refused with its own toast, a right password stores the
 * tokens and phone in SnappyDB and opens the main screen with the account's profile, and the
 * protocol link opens the agreement in the web screen.
 */
package com.bradatra.pregnant.activity.login_part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.WebViewActivity_;
import com.bradatra.pregnant.activity.main_part.MainActivity_;
import com.bradatra.pregnant.utils.RequestAddress;

import org.junit.Test;

public class LoginTest extends AppCase {
    static final String PHONE = "13900139000";

    /**
     * With a null toast nothing is awaited, leaving the caller to wait for the screen start.
     */
    private void login(LoginActivity_ login, String phone, String password, String toast) {
        type(login, R.id.input_phone, phone);
        type(login, R.id.input_password, password);
        click(login, R.id.btn_login);
        if (toast != null) waitForToast(toast);
    }

    @Test
    public void passwordLoginChecksInputStoresTokensAndFetchesUserInfo() throws Exception {
        paidAccount(PHONE, "2030-02-03");
        LoginActivity_ login = launch(LoginActivity_.class);
        login(login, "", "123456", "请输入手机号");
        // A ten-digit number is refused as malformed.
        login(login, "1390013900", "123456", "请输入正确的手机号");
        login(login, PHONE, "12345", "密码长度至少6位");
        // The agreement box toggles: the first click unticks it, the second ticks it again.
        click(login, R.id.agree_status_img);
        login(login, PHONE, "123456", "请选择同意用户协议");
        click(login, R.id.agree_status_img);
        login(login, PHONE, "654321", "手机号或密码错误");

        login(login, PHONE, "123456", null);
        // The due date set on the account shows the main screen got this account's profile.
        assertTrue(waitForStart(MainActivity_.class).getStringExtra("jsonData").contains("2030-02-03"));
        assertEquals(app().access_token, stored("access_token"));
        assertEquals(app().refresh_token, stored("refresh_token"));
        assertEquals(PHONE, stored("phone_number"));
    }

    @Test
    public void protocolOpensTheAgreementPage() {
        LoginActivity_ login = launch(LoginActivity_.class);
        click(login, R.id.protocol);
        WebViewActivity_ page = follow(login, WebViewActivity_.class);
        assertEquals(RequestAddress.PROTOCOL, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("用户协议", text(page, R.id.header_title));
    }
}
