/*
 * Splash screen that decides where the app opens. On a launch with no "firstUse" key it writes the
 * key and opens LeadActivity after a one-second delay; otherwise it loads the saved session into
 * app and requests an update check. requestIndex records which reply is expected, 0 for the update
 * check, 1 for user info and 2 for a token refresh, and onEvent and requestAgain branch on it. A
 * saved actor_id leads to a user-info request whose status picks the next screen; without one,
 * LoginActivity opens, as it does after any failed request.
 */
package com.bradatra.pregnant.activity.login_part;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.Toast;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.umeng.analytics.MobclickAgent;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;
import com.bradatra.pregnant.activity.main_part.MainActivity_;
import com.bradatra.pregnant.utils.ContainUtil;
import com.bradatra.pregnant.utils.OtherUtil;
import com.bradatra.pregnant.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.HashMap;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 *		启动页面
 */
@EActivity(R.layout.activity_start)
public class StartActivity extends BaseActivity {

	@ViewById
	ImageView start_img;

	/**
	 * Target for changeActivity and handleData; assigned just before each navigation.
	 */
	Intent intent;

	/**
	 * Kept so requestAgain can resend the same update-check query.
	 */
	private HashMap<String, Object> dataMap;
	private int requestIndex;
	private JsonData updateJsonData;
	/**
	 * True only on the launch that writes the firstUse key; that launch sends no update check.
	 */
	private boolean firstUse;

	@Override
	public void initView() {
		try {
			DB snappyDB = DBFactory.open(StartActivity.this);
			// Only the key's presence matters; the stored false is never read here.
			if(!snappyDB.exists("firstUse")){
				firstUse = true;
				snappyDB.put("firstUse", false);
				intent = new Intent(StartActivity.this, LeadActivity_.class);
				changeActivity();
			}else{
				// Missing keys fall back to 0 or empty strings, so an actor_id of 0 later means no
				// saved login.
				app.actor_id = snappyDB.exists("actor_id") ? snappyDB.getInt("actor_id") : 0;
				app.access_token = snappyDB.exists("access_token") ? snappyDB.get("access_token") : "";
				app.refresh_token = snappyDB.exists("refresh_token") ? snappyDB.get("refresh_token") : "";
				app.phone_number = snappyDB.exists("phone_number") ? snappyDB.get("phone_number") : "";
				requestIndex = 0;
				dataMap = new HashMap<String, Object>();
				dataMap.put("device_type", "android");
				dataMap.put("current_version", app.version);
				dataMap.put("plantform", OtherUtil.getAppMetaData(this, "UMENG_CHANNEL"));
				app.requestModel.getData(RequestAddress.CHECK_UPDATE, dataMap);
			}
			snappyDB.close();
		} catch (SnappydbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestAgain(JsonData jsonData) {
		// 请求重载数据
		if (requestIndex == 0) {
			app.requestModel.getData(
					RequestAddress.CHECK_UPDATE, dataMap);
		} else if(requestIndex == 1){
			app.requestModel.getData(RequestAddress.GET_USER_INFO);
		}
	}
	
	@Override
	public void onEvent(JsonData jsonData) {
		// Status 20007 switches the index to the refresh branch before the base handler and the
		// error check run, whichever request was outstanding.
		if (jsonData.optInt("status") == 20007) {
			requestIndex = 2;// 刷新返回值走下面的 2 分支
		}
		super.onEvent(jsonData);
		loadingDialog.close();
		if (ContainUtil.containError(StartActivity.this, jsonData)) {
			return; // error handle in utils
		}
		// Update-check reply: a saved actor_id moves on to the user-info request; otherwise the
		// raw reply is passed to LoginActivity as the "jsonData" extra.
		if(requestIndex == 0){// 更新返回值
			updateJsonData = jsonData;
			
			if(!firstUse){
				if(app.actor_id != 0){// 本地有用户信息，该用户已经登录
					requestIndex = 1;
					app.requestModel.getData(RequestAddress.GET_USER_INFO);
				}else{
					Intent intent = new Intent(StartActivity.this,
							LoginActivity_.class);
					intent.putExtra("jsonData", jsonData.getRawData().toString());
					goToNextActivity(intent);
					finish();
				}
			}
		}else if(requestIndex == 1){// 用户个人信息
			handleData(jsonData);
		}else if(requestIndex == 2){// 刷新access_token
			handleRefreshData(jsonData);
			
			requestIndex = 1;
			loadingDialog.show();
			app.requestModel.getData(RequestAddress.GET_USER_INFO);
		}
	}

	/**
	 * Any failed request, whatever requestIndex holds, opens the login screen; this activity is
	 * not finished here.
	 */
	public void onEvent(FailData failData) {
		loadingDialog.close();

		// 打开登录界面
		goToNextActivity(new Intent(StartActivity.this, LoginActivity_.class));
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * 处理请求到的的个人信息
	 * @param jsonData
	 */
	private void handleData(JsonData jsonData){
		if (ContainUtil.containError(StartActivity.this, jsonData)) {
			return; // error handle in utils
		}
		
		int status = jsonData.optInt("status");
		if(status == 20702){
			String desc = ContainUtil.getContainedStringValue(jsonData, "desc");
			Toast.makeText(this, desc, Toast.LENGTH_LONG).show();
		}else if(status == 30002){
			intent = new Intent(StartActivity.this, CompleteInfoActivity_.class);
			goToNextActivity(intent);
		}else if(status == 0){

			JsonData responseData = jsonData.optJson("response");
			
			try {
				DB snappyDB = DBFactory.open(StartActivity.this);
				app.child_sex = ContainUtil.getContainedStringValue(responseData, "child_sex");
				app.child_birthday = ContainUtil.getContainedStringValue(responseData, "child_birthday");
				snappyDB.close();
			} catch (SnappydbException e) {
				e.printStackTrace();
			}
			int payment_status = ContainUtil.getContainedIntValue(responseData, "payment_status");
			if(payment_status == 0){
				intent = new Intent(StartActivity.this, MainActivity_.class);
				intent.putExtra("jsonData", jsonData.getRawData().toString());
				goToNextActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Runs on the UI thread one second after the call, giving the first-launch splash time on
	 * screen before LeadActivity.
	 */
	@UiThread(delay = 1000)
	public void changeActivity() {
		goToNextActivity(intent);
		finish();
	}

	/**
	 * Back kills the whole process instead of returning to an earlier screen.
	 */
	@Override
	public void onBackPressed() {
		// 结束进程
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

}
