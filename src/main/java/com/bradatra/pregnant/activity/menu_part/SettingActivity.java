/*
 * Shows the settings screen and sends its rows to profile editing, update checking, web pages for
 * the disclaimer and about-us text, a phone call, logout and back. An update check builds a
 * three-field map and sends it through app.requestModel. The reply arrives on the event bus at one
 * of the two onEvent overloads, which run on the UI thread. A successful reply goes to
 * checkVersion, which either offers a download through UpdateService or reports the app as
 * current; a failed one opens a retry dialog that resends the same fields. Replies are only
 * received between onResume and onPause, while the activity is registered on app.eventBus.
 */
package com.bradatra.pregnant.activity.menu_part;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.umeng.analytics.MobclickAgent;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;
import com.bradatra.pregnant.activity.WebViewActivity_;
import com.bradatra.pregnant.activity.login_part.LoginActivity_;
import com.bradatra.pregnant.crashhandler.util;
import com.bradatra.pregnant.service.UpdateService;
import com.bradatra.pregnant.utils.ContainUtil;
import com.bradatra.pregnant.utils.OtherUtil;
import com.bradatra.pregnant.utils.RequestAddress;
import com.bradatra.pregnant.utils.TActivityManager;
import com.bradatra.pregnant.utils.netstate.TANetworkStateReceiver;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.io.File;
import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 系统设置 - 设置页
 *
 */
@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity
{
	/**
	 * Parameters of the latest update-check request; it is rebuilt before each request from the
	 * update row or the retry dialog, so requestAgain can resend exactly the same map.
	 */
	private HashMap<String, Object> dataMap;
	
	@ViewById
	TextView header_title;
	
	@ViewById
	ImageView left_img;
	
	@ViewById
	LinearLayout left_layout;
	
	@ViewById
	Button quit_account;
	
	/**
	 * Sets the header title and shows the back arrow, whose click viewClicked turns into finish().
	 */
	@Override
	public void initView()
	{
		header_title.setText("设置");
		left_img.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Handles a successful reply: the loading dialog is closed first so it never outlives a
	 * response, and checkVersion runs only when ContainUtil finds no error in the payload.
	 */
	@Override
	@UiThread
	public void onEvent(JsonData eventData)
	{
		loadingDialog.close();
		
		if (!ContainUtil.containError(SettingActivity.this, eventData)) 
		{
			checkVersion(eventData);
		}
	}
	
	/**
	 * Handles a failed request: the loading dialog is closed and the user is offered a retry
	 * instead of the check being dropped.
	 */
	@UiThread
	public void onEvent(FailData eventData)
	{
		loadingDialog.close();
		
		showReloadDialog();
	}
	
	/**
	 * Reuses the shared confirm layout: btn_confirm is hidden and btn_login becomes the retry
	 * button, so only cancel and retry are visible; touching outside dismisses it.
	 */
	private void showReloadDialog()
	{
		View dialogView = inflater.inflate(R.layout.dialog_confirm_layout, null);
		final TextView bigText = dialogView.findViewById(R.id.big_text);
		final TextView smallText = dialogView.findViewById(R.id.small_text);
		final LinearLayout buttonLayout = dialogView.findViewById(R.id.button_layout);
		final Button cancelBtn = dialogView.findViewById(R.id.btn_cancel);
		final Button loginBtn = dialogView.findViewById(R.id.btn_login);
		ImageView iconImg = dialogView.findViewById(R.id.icon);
		iconImg.setImageResource(R.drawable.red_warning_icon);
		buttonLayout.setVisibility(View.VISIBLE);
		Button confirmBtn = dialogView.findViewById(R.id.btn_confirm);
		confirmBtn.setVisibility(View.GONE);
		bigText.setText("网络加载失败");
		smallText.setText("请重试");
		loginBtn.setText("重试");
		
		final Dialog dialog = new Dialog(SettingActivity.this, R.style.dialog);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});
		
		loginBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				
				// Rebuilds the same three fields the update row sends, so the retried request
				// matches the first one; unlike requestAgain, no loading dialog is shown here.
				dataMap = new HashMap<String, Object>();
				dataMap.put("device_type", "android");
				dataMap.put("current_version", app.version);
				dataMap.put("plantform", OtherUtil.getAppMetaData(SettingActivity.this, "UMENG_CHANNEL"));
				app.requestModel.getData(RequestAddress.CHECK_UPDATE, dataMap);
			}
		});
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		dialog.show();
	}
	
	/**
	 * Resends the stored dataMap with the loading dialog shown; the jsonData argument is not read.
	 */
	@Override
	public void requestAgain(JsonData jsonData)
	{
		loadingDialog.show();
		
		app.requestModel.getData(RequestAddress.CHECK_UPDATE, dataMap);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
		// The isRegistered check means an unregister call is never made for an activity that is
		// not registered.
		if (app.eventBus.isRegistered(this)) 
			app.eventBus.unregister(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
		// Registering on each resume is what lets onEvent receive replies; the guard prevents a
		// second registration of the same instance.
		if (!app.eventBus.isRegistered(this)) 
			app.eventBus.register(this);
	}
	
	/**
	 * One handler for all seven clickable views, dispatching on the view id; unlisted ids fall to
	 * the empty default branch.
	 */
	@Click({R.id.modify_layout, R.id.update_layout, R.id.desclaimer_layout, R.id.about_us_layout, R.id.hotline_layout, R.id.quit_account, R.id.left_img})
	public void viewClicked(View v)
	{
		switch (v.getId())
		{
			case R.id.modify_layout:
				Intent modifyIntent = new Intent(SettingActivity.this, UserInfoActivity_.class);
				goToNextActivity(modifyIntent);
				break;
			
			// The result comes back asynchronously through onEvent, so this branch only sends the
			// request.
			case R.id.update_layout:
				dataMap = new HashMap<String, Object>();
				dataMap.put("device_type", "android");
				dataMap.put("current_version", app.version);
				dataMap.put("plantform", OtherUtil.getAppMetaData(SettingActivity.this, "UMENG_CHANNEL"));
				
				app.requestModel.getData(RequestAddress.CHECK_UPDATE, dataMap);
				break;
			
			case R.id.desclaimer_layout:
				Intent desclaimerIntent = new Intent(SettingActivity.this, WebViewActivity_.class);
				desclaimerIntent.putExtra("title", "免责声明");
				desclaimerIntent.putExtra("url", RequestAddress.DESCLAIMER);
				goToNextActivity(desclaimerIntent);
				break;
			
			case R.id.about_us_layout:
				Intent aboutusIntent = new Intent(SettingActivity.this, WebViewActivity_.class);
				aboutusIntent.putExtra("title", "关于我们");
				aboutusIntent.putExtra("url", RequestAddress.ABOUT_US);
				goToNextActivity(aboutusIntent);
				break;
			
			case R.id.hotline_layout:
				// ACTION_CALL dials straight away instead of opening the dialer, which on Android
				// needs the CALL_PHONE permission.
				Intent hotLineIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:010-55501234"));
				SettingActivity.this.startActivity(hotLineIntent);
				break;
			
			case R.id.quit_account:
				showExitDialog();
				break;
			
			case R.id.left_img:
				finish();
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Logout confirmation; unlike the retry dialog it cannot be dismissed by touching outside, so
	 * the user must choose a button.
	 */
	private void showExitDialog()
	{
		final Dialog dialog = new Dialog(SettingActivity.this, R.style.dialog);
		View dialogView = inflater.inflate(R.layout.dialog_confirm_layout, null);
		TextView bigTxt = dialogView.findViewById(R.id.big_text);
		TextView smallTxt = dialogView.findViewById(R.id.small_text);
		Button cancelBtn = dialogView.findViewById(R.id.btn_cancel);
		Button confirmBtn = dialogView.findViewById(R.id.btn_login);
		ImageView iconImg = dialogView.findViewById(R.id.icon);
		confirmBtn.setText("退出");
		cancelBtn.setText("取消");
		bigTxt.setText("提示");
		smallTxt.setText("是否要退出当前账号？");
		iconImg.setImageResource(R.drawable.red_warning_icon);
		
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				
				try
				{
					// actor_id is set to 0 both in memory and in SnappyDB, so the value read back
					// later is also 0. If open throws, the catch skips both assignments, but the
					// login screen still opens.
					DB snappyDB = DBFactory.open(SettingActivity.this);
					app.actor_id = 0;
					snappyDB.putInt("actor_id", 0);
					snappyDB.close();
				}
				catch (SnappydbException e)
				{
					e.printStackTrace();
				}
				
				Intent intent = new Intent(SettingActivity.this, LoginActivity_.class);
				SettingActivity.this.startActivity(intent);
				// Finishing after starting the login screen removes this activity from the back
				// stack; the slide animation then replaces the default transition.
				SettingActivity.this.finish();
				SettingActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogView);
		dialog.show();
	}
	
	/**
	 * Marks updateIsChecked even when the reply is null, empty or holds an error, then returns
	 * early in those cases. Status 0 with a non-empty response object leads to the version
	 * comparison. Any other status shows the "already latest" dialog. For example, if the
	 * installed version and last_version differ, the upgrade prompt appears; if they are equal,
	 * the leftover package file is deleted.
	 */
	public void checkVersion(JsonData resultJsonData)
	{
		updateIsChecked = true;
		
		if (resultJsonData == null || resultJsonData.length() == 0 || ContainUtil.containError(SettingActivity.this, resultJsonData))
		{
			return;
		}
		
		int status = ContainUtil.getContainedIntValue(resultJsonData, "status");
		
		if (status == 0)
		{
			JsonData responseMap = resultJsonData.optJson("response");
			if (responseMap != null  && responseMap.length() > 0)
			{
				final String url = ContainUtil.getContainedStringValue(responseMap, "url");
				String last_version = ContainUtil.getContainedStringValue(responseMap, "last_version");
				String upgrade_desc = ContainUtil.getContainedStringValue(responseMap, "upgrade_desc");
				final boolean is_force = ContainUtil.getContainedBooleanValue(responseMap, "is_force");
				
				// Uses equals against the last_version string, so any inequality triggers the
				// prompt, not only a newer server version.
				if (!util.getVersionCode(SettingActivity.this).equals(last_version))
				{
					AlertDialog.Builder alert;
					alert = new AlertDialog.Builder(this);
					alert.setTitle("软件升级").setMessage(upgrade_desc)
							.setPositiveButton("更新", new DialogInterface.OnClickListener()
							{
								
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Intent updateIntent = new Intent(SettingActivity.this, UpdateService.class);
									updateIntent.putExtra("titleId", R.string.app_name);
									updateIntent.putExtra("url", url);
									// The download itself is handed to UpdateService along with
									// the url and the app-name resource id for its title.
									startService(updateIntent);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									// On a forced update, declining closes this screen,
									// unregisters the network-state receiver, notifies analytics
									// that the process is ending and exits the app through
									// TActivityManager.
									if (is_force)
									{
										finish();
										TANetworkStateReceiver.unRegisterNetworkStateReceiver(SettingActivity.this);
										MobclickAgent.onKillProcess(SettingActivity.this);
										TActivityManager.getAppManager().AppExit(SettingActivity.this, true);
									}
								}
							});
					// A forced update cannot be dismissed with back, so the only choices are
					// updating or exiting.
					alert.setCancelable(!is_force);
					alert.create().show();
				}
				else
				{
					// With matching versions, a package file named after app_name under
					// /app/download/ on external storage is removed if it exists.
					File updateFile = new File(android.os.Environment.getExternalStorageDirectory() + "/app/download/", getResources().getString(R.string.app_name) + ".apk");
					if (updateFile.exists())
					{
						updateFile.delete();
					}
				}
			}
		}
		else
		{
			// Reached for any non-zero status; it only informs the user and offers a close button.
			AlertDialog.Builder alert;
			alert = new AlertDialog.Builder(this);
			alert.setTitle("版本提示").setMessage("当前已是最新版本")
					.setNegativeButton("关闭", new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			alert.create().show();
		}
	}
}
