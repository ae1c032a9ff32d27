/*
 * Tests code login reached from the login screen: asking a code needs a filled-in, registered
 * phone, the code reply only closes the loading dialog, a wrong code is refused with a toast, and
 * the code the stub server last sent logs in and opens the main screen with the account's info.
 */
package com.bradatra.pregnant.activity.login_part;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.main_part.MainActivity_;

import org.junit.Test;

import stubserver.StubServer;

public class FastLoginTest extends AppCase {
    static final String PHONE = "13600136000";

    @Test
    public void codeLoginAsksTheCodeThenLogsInWithIt() throws Exception {
        paidAccount(PHONE, "2030-03-04");
        LoginActivity_ login = launch(LoginActivity_.class);
        click(login, R.id.btn_fast_login);
        FastLoginActivity_ fast = follow(login, FastLoginActivity_.class);
        click(fast, R.id.get_valid_code);
        waitForToast("请输入手机号");
        // A number one digit off PHONE, which the server has not registered.
        type(fast, R.id.input_phone, "13600136001");
        click(fast, R.id.get_valid_code);
        waitForToast("该手机号未注册");

        type(fast, R.id.input_phone, PHONE);
        click(fast, R.id.get_valid_code);
        waitFor("code reply", () -> !fast.loadingDialog.isShowing());
        idle();
        assertNull("the code reply changes no screen", shadowOf(app()).getNextStartedActivity());

        // A leading digit makes a code that cannot match the one sent.
        type(fast, R.id.input_password, "0" + StubServer.lastCode(PHONE));
        click(fast, R.id.btn_login);
        waitForToast("验证码错误或已过期");
        type(fast, R.id.input_password, StubServer.lastCode(PHONE));
        click(fast, R.id.btn_login);
        // The account's due date in jsonData shows the main screen got this account's profile.
        assertTrue(waitForStart(MainActivity_.class).getStringExtra("jsonData").contains("2030-03-04"));
    }
}
