/*
 * Runs the last step of two flows on one screen: registration when comeFrom is "regist", password
 * reset otherwise. initView reads the phone number and code from the launching intent and shows
 * the layout for the flow. viewClicked checks the input, builds the shared request map and posts
 * it; onEvent(JsonData) then handles the reply. requestAgain and the retry dialog both resend
 * whatever map the last accepted click built, to the endpoint of the current flow. A successful
 * registration saves ids and tokens on app and in SnappyDB, then opens CompleteInfoActivity after
 * a second; a successful reset offers a dialog leading to LoginActivity.
 */
package com.bradatra.pregnant.activity.login_part;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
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

/**
 * 注册完成页面
 */
@EActivity(R.layout.activity_regist_third)
public class RegistThirdActivity extends BaseActivity {

	/**
	 * Filled from the "phone_number" and "code" intent extras in initView; both go into the
	 * request body of either flow.
	 */
	String phoneNumberStr;
	String codeStr;
	
	@ViewById
	LinearLayout regist_layout;

	@ViewById
	TextView step_3, step_3_text;
	@ViewById
	TextView step_4, step_4_text;

	@ViewById
	TextView header_title;
	@ViewById
	ImageView left_img;

	@ViewById
	EditText user_name;
	@ViewById
	EditText password;

	@ViewById
	RelativeLayout regist_success_text_layout;
	@ViewById
	RelativeLayout btn_next_step;

	/**
	 * Rebuilt only when every input check in viewClicked passes; an attempt that fails a check
	 * leaves the previous map in place for retries.
	 */
	private HashMap<String, Object> map;

	/**
	 * Exactly "regist" selects registration; any other value, null included, selects password
	 * reset, because each check calls equals on the literal.
	 */
	@Extra
	String comeFrom;
	
	/**
	 * Reset inputs, made visible in place of regist_layout whenever the flow is not registration.
	 */
	@ViewById
	LinearLayout reset_layout;
	@ViewById
	EditText reset_pwd, reset_pwd_again;

	/**
	 * Step 3 starts highlighted in pink; onEvent greys it and highlights step 4 once a reply
	 * passes the error check.
	 */
	@Override
	public void initView() {
		step_3.setBackgroundResource(R.drawable.pink_circle_drawable);
		step_3_text.setTextColor(getResources().getColor(R.color.pink_title));

		Intent intent = getIntent();
		// Without an intent both strings stay null, and null phone and code values are then put
		// into the request map.
		if (null != intent) {
			phoneNumberStr = intent.getStringExtra("phone_number");
			codeStr = intent.getStringExtra("code");
		}
		
		// The registration title is set first and overwritten for every non-"regist" flow, step
		// labels included.
		header_title.setText("注册");
		if(!"regist".equals(comeFrom)){// 是密码重置
			header_title.setText("找回密码");
			regist_layout.setVisibility(View.GONE);
			reset_layout.setVisibility(View.VISIBLE);
			
			step_3_text.setText("更改密码");
			step_4_text.setText("成功找回");
		}
		left_img.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the loading dialog before the error check so it never stays up after an error return.
	 * The step indicators advance before the flow's empty-reply check, so an empty reply still
	 * moves the display to step 4 but changes nothing else.
	 */
	@Override
	@UiThread
	public void onEvent(JsonData jsonData) {
		loadingDialog.close();
		if (ContainUtil.containError(RegistThirdActivity.this, jsonData)) {
			return; // error handle in utils
		}
		step_3.setBackgroundResource(R.drawable.gray_circle_drawable);
		step_3_text.setTextColor(getResources()
				.getColor(R.color.gray_description));
		step_4.setBackgroundResource(R.drawable.pink_circle_drawable);
		step_4_text.setTextColor(getResources()
				.getColor(R.color.blue_title));
		
		// The app session fields are set before the SnappyDB write, so if the store throws, the
		// in-memory session still holds the new login and the exception is only printed.
		if("regist".equals(comeFrom)){
			if (jsonData == null || jsonData.length() == 0) {
				return;
			}
			// 根据返回值，生成acctor_id
			app.actor_id = ContainUtil.getContainedIntValue(jsonData,
					"actor_id");
			app.actor_type = ContainUtil.getContainedIntValue(jsonData,
					"actor_type");
			
			String access_token = ContainUtil.getContainedStringValue(jsonData,
					"access_token");
			String refresh_token = ContainUtil.getContainedStringValue(jsonData,
					"refresh_token");
			app.access_token = access_token;
			app.refresh_token = refresh_token;
			app.phone_number = phoneNumberStr ;
			try {
				DB snappyDB = DBFactory.open(RegistThirdActivity.this);
				snappyDB.putInt("actor_id", app.actor_id);
				snappyDB.put("access_token", access_token);
				snappyDB.put("refresh_token", refresh_token);
				
				snappyDB.putInt("actor_type", app.actor_type);
				snappyDB.put("phone_number", app.phone_number);
				snappyDB.close();
			} catch (SnappydbException e) {
				e.printStackTrace();
			}
			
			// 前往完善资料页面
			regist_success_text_layout.setVisibility(View.VISIBLE);
			regist_layout.setVisibility(View.GONE);
			btn_next_step.setVisibility(View.GONE);
			// The one-second delay keeps the success text visible before CompleteInfoActivity
			// opens. The task runs on the Timer's own thread, which ends with it.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					timer.cancel();
					Intent intent = new Intent(
							RegistThirdActivity.this,
							CompleteInfoActivity_.class);
					goToNextActivity(intent);
				}
			}, 1000);
		}else{
			// Reset flow: only a status of 0 counts as success; any other status shows a failure
			// toast and the user stays on this page.
			step_4_text.setText("成功找回");
			// 密码重置
			if (jsonData == null || jsonData.length() == 0) {
				return;
			}
			int status = ContainUtil.getContainedIntValue(jsonData, "status");
			loadingDialog.close();
			if(status == 0){// 密码重置成功，跳转到登录界面
				showDialog();
			}else{
				Toast.makeText(this, "密码重置失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void requestAgain(JsonData jsonData) {
		loadingDialog.show();
		if("regist".equals(comeFrom)){
			app.requestModel.postData(RequestAddress.REGIST_FINISH, map);
		}else{
			app.requestModel.postData(RequestAddress.RESET_FINISH, map);
		}
	}

	@UiThread
	public void onEvent(FailData failData) {
		loadingDialog.close();
		showReloadDialog();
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

	/*
	 * 显示网络加载失败，可重试
	 */
	private void showReloadDialog() {
		// Reuses the confirm layout: the confirm button is hidden and the login button becomes the
		// retry button. Cancelling, or touching outside, closes the dialog without sending
		// anything.
		View view = inflater.inflate(R.layout.dialog_confirm_layout, null);
		TextView bigText = view.findViewById(R.id.big_text);
		TextView smallText = view.findViewById(R.id.small_text);
		LinearLayout buttonLayout = view.findViewById(R.id.button_layout);
		Button cancelBtn = view.findViewById(R.id.btn_cancel);
		Button loginBtn = view.findViewById(R.id.btn_login);
		Button confirmBtn = view.findViewById(R.id.btn_confirm);

		ImageView icon = view.findViewById(R.id.icon);

		icon.setImageResource(R.drawable.red_warning_icon);
		buttonLayout.setVisibility(View.VISIBLE);
		confirmBtn.setVisibility(View.GONE);

		bigText.setText("网络加载失败");
		smallText.setText("请重试");
		loginBtn.setText("重试");
		final Dialog dialog = new Dialog(RegistThirdActivity.this,
				R.style.dialog);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				loadingDialog.show();
				if("regist".equals(comeFrom)){
					app.requestModel.postData(RequestAddress.REGIST_FINISH, map);
				}else{
					app.requestModel.postData(RequestAddress.RESET_FINISH, map);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}

	@Click({ R.id.btn_next_step, R.id.left_img })
	public void viewClicked(View view) {
		switch (view.getId()) {
		case R.id.left_img:
			finish();
			break;
		case R.id.btn_next_step:
			if("regist".equals(comeFrom)){
				String userNameStr = user_name.getText().toString();
				String passwordStr = password.getText().toString();
				// The name is checked before the password, so at most one toast appears per click.
				if (TextUtils.isEmpty(userNameStr)) {
					Toast.makeText(RegistThirdActivity.this, "请输入您的用户名",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(passwordStr)) {
					Toast.makeText(RegistThirdActivity.this, "请输入您的密码",
							Toast.LENGTH_LONG).show();
					return;
				}
				
				// The body combines the client credentials from CommonConstants with the typed
				// name and password and the phone and confirm code from the intent.
				map = new HashMap<String, Object>();
				map.put("client_id",  CommonConstants.client_id);
				map.put("client_secret", CommonConstants.client_secret);
				map.put("app_key", CommonConstants.app_key);
				map.put("display_name", userNameStr);// 用户名

				map.put("phone", phoneNumberStr);
				map.put("password", passwordStr);

				map.put("confirm_code", codeStr);
				loadingDialog.show();
				app.requestModel.postData(RequestAddress.REGIST_FINISH, map);
			}else{
				// 更改密码
				String newPwd = reset_pwd.getText().toString();
				String newPwdSame = reset_pwd_again.getText().toString();
				// The checks run in order: empty, empty, then equality; for example "abc" and
				// "abd" pass both empty checks and stop at the mismatch toast.
				if (TextUtils.isEmpty(newPwd)) {
					Toast.makeText(RegistThirdActivity.this, "请输入您的新密码",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(newPwdSame)) {
					Toast.makeText(RegistThirdActivity.this, "请再次输入密码",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (!newPwd.equals(newPwdSame)) {
					Toast.makeText(RegistThirdActivity.this, "两次密码输入不一致， 请重新输入",
							Toast.LENGTH_LONG).show();
					return;
				}
				// 两次密码输入一致，重置密码
				map = new HashMap<String, Object>();
				map.put("password", newPwdSame);
				map.put("confirm_code", codeStr);
				map.put("phone", phoneNumberStr);
				
				// The access_token comes from the local store. Without a stored one the request is
				// sent without that key.
				try {
					DB snappyDB = DBFactory.open(RegistThirdActivity.this);
					if (snappyDB.exists("access_token")) map.put("access_token", snappyDB.get("access_token"));
					snappyDB.close();
				} catch (SnappydbException e) {
					e.printStackTrace();
				}
				loadingDialog.show();
				app.requestModel.postData(RequestAddress.RESET_FINISH, map);
			}

			break;

		default:
			break;
		}
	}
	
	/*
	 * 密码重置成功，跳转到登录界面
	 */
	private void showDialog() {
		View view = inflater.inflate(R.layout.dialog_confirm_layout, null);
		Button cancelBtn = view.findViewById(R.id.btn_cancel);
		Button loginBtn = view.findViewById(R.id.btn_login);
		final Dialog dialog = new Dialog(RegistThirdActivity.this,
				R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.show();

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(RegistThirdActivity.this,
						LoginActivity_.class);
				goToNextActivity(intent);
				finish();
			}
		});
	}

}
