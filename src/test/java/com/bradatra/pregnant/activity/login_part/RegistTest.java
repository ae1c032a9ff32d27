/*
 * Tests the three-step code flow shared by registration and password reset: the first screen sends
 * the phone and opens the second with a 60-second countdown, which the test relaunches at 3
 * seconds. Taps during the countdown send nothing, a wrong code gives back resend, and the resent
 * code opens the third screen. Registration then stores the new account and opens info completion,
 * while reset needs both passwords equal and ends on login with the new one.
 */
package com.bradatra.pregnant.activity.login_part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class RegistTest extends AppCase {
    static final String PHONE = "13700137000";

    /** Asks a code from the first screen; on the second (countdown cut to 3 s) a wrong code, a resend, the new code. */
    private RegistThirdActivity_ codeSteps(Activity first, String title) {
        type(first, R.id.phone_number, PHONE);
        click(first, R.id.btn_get_code);
        Intent open = waitForStart(RegistSecondActivity_.class);
        assertEquals(60, open.getIntExtra("timeLeft", 0));
        pause(first);
        // The relaunch with timeLeft 3 keeps the countdown short; the first screen is paused first
        // so it stops hearing replies.
        RegistSecondActivity_ second = launch(RegistSecondActivity_.class, open.putExtra("timeLeft", 3));
        assertEquals(title, text(second, R.id.header_title));
        waitFor("countdown", () -> text(second, R.id.btn_get_code).startsWith("重新获取("));
        tap(second.btn_get_code, 10); // no resend while the countdown runs
        // The loading dialog never showing proves the tap sent no request.
        assertFalse(ShadowDialog.getShownDialogs().contains(second.loadingDialog));
        waitFor("countdown over", () -> text(second, R.id.btn_get_code).equals("重新获取"));
        // The first code is kept so the resent one can be told apart.
        String sent = StubServer.lastCode(PHONE);
        type(second, R.id.code, "0" + sent);
        click(second, R.id.btn_next_step);
        waitForToast("验证码错误或已过期");
        // The server clock moves 61 seconds, past the 60 the countdown began with, before the
        // second request.
        StubServer.advanceClock(61_000);
        tap(second.btn_get_code, 10); // the failed check gave resend back
        // Waits both for the request to end and for a different code, since lastCode still holds
        // the old one until the resend is answered.
        waitFor("code sent again", () -> !second.loadingDialog.isShowing() && !sent.equals(StubServer.lastCode(PHONE)));
        type(second, R.id.code, StubServer.lastCode(PHONE));
        click(second, R.id.btn_next_step);
        RegistThirdActivity_ third = follow(second, RegistThirdActivity_.class);
        assertEquals(title, text(third, R.id.header_title));
        return third;
    }

    @Test
    public void registrationCreatesTheAccountThenCompletesInfo() throws Exception {
        LoginActivity_ login = launch(LoginActivity_.class);
        // Registration starts the code steps on the login screen itself; reset goes through its
        // own first screen.
        click(login, R.id.regist_tab);
        RegistThirdActivity_ third = codeSteps(login, "注册");
        type(third, R.id.user_name, "小雨");
        type(third, R.id.password, "123456");
        click(third, R.id.btn_next_step);

        follow(third, CompleteInfoActivity_.class);
        assertEquals(app().access_token, stored("access_token"));
        assertEquals(PHONE, stored("phone_number"));
        // cityData appears in SnappyDB once info completion has fetched the city list, which needs
        // the new account's token.
        waitFor("city list asked with the new account's token", () -> stored("cityData") != null);
    }

    @Test
    public void resetNeedsEqualPasswordsThenLoginWorksWithTheNewOne() throws Exception {
        register(PHONE, "123456");
        LoginActivity_ login = launch(LoginActivity_.class);
        click(login, R.id.forgot_pwd);
        RegistThirdActivity_ third = codeSteps(follow(login, RegistFirstActivity_.class), "找回密码");
        type(third, R.id.reset_pwd, "abcdef");
        type(third, R.id.reset_pwd_again, "abcdeg");
        click(third, R.id.btn_next_step);
        waitForToast("两次密码输入不一致， 请重新输入");

        type(third, R.id.reset_pwd_again, "abcdef");
        click(third, R.id.btn_next_step);
        // The finished reset shows a dialog whose login button leads back to the login screen.
        waitFor("done dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_login) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.btn_login).performClick();
        login = follow(third, LoginActivity_.class);
        type(login, R.id.input_phone, PHONE);
        type(login, R.id.input_password, "abcdef");
        click(login, R.id.btn_login);
        // The new account has no info, so a working login opens info completion, not main.
        waitForStart(CompleteInfoActivity_.class);
    }
}
