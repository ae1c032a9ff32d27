/*
 * Second step of registration or reset, where the user enters the SMS code while a resend
 * countdown runs. initView reads the phone from the intent, fills send_info and starts a Timer
 * whose task ticks once a second from timeLeft. Each tick calls countDown on the UI thread, which
 * shows the seconds left and calls cancelTask at zero to re-enable resend. requestIndex (0 resend,
 * 1 verify) decides which URL requestAgain reposts and what onEvent does on success: verify opens
 * RegistThirdActivity, and resend restarts the countdown. gettingCode, shared by the timer task
 * and the reply handlers, decides whether the resend button is clickable.
 */
package com.bradatra.pregnant.activity.login_part;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_regist_second)
public class RegistSecondActivity extends BaseActivity {

    @Extra
    String comeFrom;

    @ViewById
    TextView header_title;
    @ViewById
    ImageView left_img;

    @ViewById
    TextView step_2, step_3_text, step_4_text, code_input_text;
    @ViewById
    Button btn_get_code;
    @ViewById
    EditText code;
    @ViewById
    RelativeLayout btn_next_step;
    @ViewById
    TextView send_info;

    /**
     * Rebuilt on every click, the back arrow included, and reposted as-is by requestAgain.
     */
    private HashMap<String, Object> dataMap;
    private String phoneNumberStr, codeStr;
    private int requestIndex;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * True while a countdown runs; ticks are ignored while it is false.
     */
    private boolean gettingCode;
    /**
     * The default 60 applies only when the extra is absent. RegistFirstActivity always sends the
     * server's time_left, and a value of 0 ends the countdown on its first tick.
     */
    @Extra
    int timeLeft = 60;

    @UiThread
    @Override
    public void onEvent(JsonData jsonData) {
        loadingDialog.close();
        // Once the countdown is over, a verify reply gives resend back.
        btn_get_code.setClickable(!gettingCode);
        if (!ContainUtil.containError(this, jsonData)) {
            if (requestIndex == 1) {
                Intent intent = new Intent(this, RegistThirdActivity_.class);
                intent.putExtra("phone_number", phoneNumberStr);
                intent.putExtra("code", codeStr);
                intent.putExtra("comeFrom", comeFrom);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                // A new Timer is built because cancelTask cancelled the previous one, and a
                // cancelled Timer cannot schedule again. The count restarts from timeLeft, not
                // from this reply.
                prapareTask();
                timer.schedule(timerTask, 0, 1000);
                // Overrides the clickability set at the top of this method, since gettingCode was
                // still false at that point.
                btn_get_code.setClickable(false);
                btn_get_code.setBackgroundColor(getResources().getColor(R.color.red_pressed));

            }
        }
    }

    @Override
    public void requestAgain(JsonData jsonData) {
        loadingDialog.show();
        // Only indices 0 and 1 are set in this class; each maps back to the URL it was first sent
        // to.
        if (requestIndex == 0) {
            app.requestModel.postData(RequestAddress.GET_CODE, dataMap);
        } else if (requestIndex == 1) {
            app.requestModel.postData(RequestAddress.VERIFY_CODE, dataMap);
        }
    }

    @UiThread
    public void onEvent(FailData failData) {
        loadingDialog.close();
        // During a countdown resend stays disabled; otherwise a failed request gives the button
        // back.
        btn_get_code.setClickable(!gettingCode);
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

    @Click({R.id.left_img, R.id.btn_get_code, R.id.btn_next_step})
    public void clicked(View view) {
        dataMap = new HashMap<>();
        switch (view.getId()) {
            case R.id.left_img://返回
                finish();
                break;

            case R.id.btn_get_code:
                requestIndex = 0;
                loadingDialog.show();
                dataMap.put("client_id", CommonConstants.client_id);
                dataMap.put("client_secret", CommonConstants.client_secret);
                dataMap.put("app_key", CommonConstants.app_key);
                // The phone comes from the intent read in initView, not from any input on this
                // screen.
                dataMap.put("phone", phoneNumberStr);
                if ("regist".equals(comeFrom)) {
                    dataMap.put("type", "register");
                } else {
                    dataMap.put("type", "password");
                }
                app.requestModel.postData(RequestAddress.GET_CODE, dataMap);

                break;

            case R.id.btn_next_step:
                codeStr = code.getText().toString();
                // Only emptiness is checked; the code's length and content are left to the server.
                if (TextUtils.isEmpty(codeStr)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    requestIndex = 1;
                    // Resend is disabled while verifying. cancelTask, or the verify reply after the
                    // countdown, makes it clickable again.
                    btn_get_code.setClickable(false);
                    loadingDialog.show();
                    dataMap.put("client_id", CommonConstants.client_id);
                    dataMap.put("client_secret", CommonConstants.client_secret);
                    dataMap.put("app_key", CommonConstants.app_key);
                    dataMap.put("phone", phoneNumberStr);
                    dataMap.put("confirm_code", codeStr);
                    app.requestModel.postData(RequestAddress.VERIFY_CODE, dataMap);
                }
        }
    }

    /**
     * With timeLeft 60, the ticks at 0s to 59s show 60 down to 1, and the tick at about 60s gets 0
     * and calls cancelTask.
     */
    @UiThread
    public void countDown(int current) {
        if (current > 0) {
            btn_get_code.setText("重新获取("+current+")");
        } else {
            cancelTask();
        }
    }

    private void prapareTask() {
        gettingCode = true;
        timer = new Timer();
        timerTask = new TimerTask() {
            // Each task holds its own counter, copied from timeLeft when the task is built.
            int count = timeLeft;
            @Override
            public void run() {
                // A tick after cancelTask neither updates the label nor decrements the count.
                if (gettingCode) {
                    countDown(count);
                    count--;
                }
            }
        };
    }

    private void cancelTask() {
        // The flag is cleared first so that any tick still running is ignored before the timer
        // stops.
        gettingCode = false;
        btn_get_code.setText("重新获取");
        btn_get_code.setClickable(true);
        btn_get_code.setBackgroundColor(getResources().getColor(R.color.red_btn));
        timerTask.cancel();
        timer.cancel();
    }

    @Override
    public void initView() {
        Log.d("dure", "timeLeft = "+timeLeft);
        left_img.setVisibility(View.VISIBLE);
        step_2.setBackgroundResource(R.drawable.pink_circle_drawable);
        code_input_text.setTextColor(getResources().getColor(R.color.pink_title));
        Intent intent = getIntent();
        if (intent != null) {
            phoneNumberStr = intent.getStringExtra("phone_number");
        }
        // The layout text is used as a format string, and the phone fills its placeholder.
        send_info.setText(String.format(send_info.getText().toString(), phoneNumberStr));
        btn_get_code.setBackgroundColor(getResources().getColor(R.color.pink_pressed));
        if ("regist".equals(comeFrom)) {
            header_title.setText("注册");
        } else {
            step_3_text.setText("更改密码");
            step_4_text.setText("成功找回");
            header_title.setText("找回密码");
        }

        // The previous step already sent the first code, so the countdown starts as soon as the
        // screen opens and resend stays disabled until it ends.
        prapareTask();
        timer.schedule(timerTask, 0, 1000);
        btn_get_code.setClickable(false);
    }
}
