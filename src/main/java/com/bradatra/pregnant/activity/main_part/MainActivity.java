/*
 * Home screen of the app: a drag-out side menu over a dashboard that shows the user's pregnancy
 * progress, a day entry, a week entry and a list of tasks. Data arrives in one of two ways. It can
 * come in the jsonData extra, which onResume uses once. Otherwise a GET_USER_INFO request is sent,
 * and its reply comes back over the event bus to onEvent. showData fills the views and, unless one
 * was already made, sends an update check. The requestIndex field records which request is
 * outstanding (0 user info, 1 update check, 2 task commit), and onEvent, requestAgain and the
 * retry dialog all route by it; dataMap holds the latest request's parameters. Back closes the
 * menu, or exits on a second press within two seconds.
 */
package com.bradatra.pregnant.activity.main_part;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;
import com.bradatra.pregnant.activity.menu_part.MyTaskActivity_;
import com.bradatra.pregnant.activity.menu_part.PregnantInfoActivity_;
import com.bradatra.pregnant.activity.menu_part.SettingActivity_;
import com.bradatra.pregnant.activity.menu_part.UserInfoActivity_;
import com.bradatra.pregnant.crashhandler.util;
import com.bradatra.pregnant.customeview.DragLayout;
import com.bradatra.pregnant.customeview.ProgressWheel;
import com.bradatra.pregnant.service.UpdateService;
import com.bradatra.pregnant.utils.ContainUtil;
import com.bradatra.pregnant.utils.DateUtil;
import com.bradatra.pregnant.utils.ImageLoaderUtil;
import com.bradatra.pregnant.utils.OtherUtil;
import com.bradatra.pregnant.utils.RequestAddress;
import com.bradatra.pregnant.utils.TActivityManager;
import com.bradatra.pregnant.utils.netstate.TANetworkStateReceiver;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main)
public class MainActivity extends BaseActivity {

	@ViewById
	LinearLayout main_layout;

	@ViewById
	ImageView main_img;

	@ViewById
	TextView main_text;

	@ViewById
	LinearLayout pregnant_info_layout;

	@ViewById
	ImageView pregnant_info_img;

	@ViewById
	TextView pregnant_info_text;

	@ViewById
	LinearLayout baby_img_layout;

	@ViewById
	ImageView baby_img;

	@ViewById
	TextView baby_img_text;

	@ViewById
	LinearLayout my_task_layout;

	@ViewById
	ImageView my_task_img;

	@ViewById
	TextView my_task_text;

	@ViewById
	LinearLayout setting_layout;

	@ViewById
	ImageView setting_img;

	@ViewById
	TextView setting_text;

	@ViewById
	ImageView menu_img;

	@ViewById
	ImageView header_img;

	@ViewById
	TextView name;

	@ViewById
	DragLayout drag_layout;

	@ViewById
	ImageView menu_head_img;

	@ViewById
	TextView welcome_text;

	@ViewById
	TextView week_number;

	@ViewById
	TextView day_number;

	@ViewById
	TextView remind_day;

	@ViewById
	TextView mark_content;

	@ViewById
	ProgressWheel progressBar;

	@ViewById
	TextView blue_day;

	@ViewById
	TextView green_day;

	@ViewById
	TextView task_4_title;

	@ViewById
	TextView task_4_subtitle;

	@ViewById
	TextView task_5_title;

	@ViewById
	TextView task_5_subtitle;

	@ViewById
	TextView task_6_subtitle;

	@ViewById
	LinearLayout task_layout;

	/**
	 * Optional user-info reply handed over as a JSON string; onResume shows it once and then
	 * blanks it, so later resumes fall back to backRefresh.
	 */
	@Extra
	String jsonData;

	/**
	 * Day and week entries from the reply, shown in the task 4 and task 5 cards.
	 */
	private JsonData canon_day, canon_week;
	/**
	 * The highlighted menu entry's views, reset to normal on the next menu tap, and the status
	 * views of the task row whose commit is in flight.
	 */
	private ImageView lastSelectedMenuImg, currentTaskStatusImg;
	private TextView lastSelectedMenuText, currentTaskStatus;
	/**
	 * menuIndex indexes menuNormalImgIds for the highlighted entry; quitNumber counts back presses
	 * inside the two-second window.
	 */
	private int menuIndex, currentTaskIndex, day, year, month, quitNumber;
	/**
	 * Both arrays are in menu order, so index 0 to 4 matches the menuIndex values set in
	 * viewClicked: main, pregnant info, baby image, my task, setting.
	 */
	private int[] menuNormalImgIds = {R.drawable.main_normal, R.drawable.pregnant_info_normal, R.drawable.baby_img_normal, R.drawable.my_task_normal, R.drawable.setting_normal};
	private int[] menuPressedImgIds = {R.drawable.main_pressed, R.drawable.pregnant_info_selected, R.drawable.baby_img_selected, R.drawable.my_task_pressed, R.drawable.setting_pressed};
	/**
	 * finishStatus is true for a task row once its commit succeeded here; its six slots match
	 * taskImgId.
	 */
	private boolean isOpened, finishStatus[] = new boolean[6];
	private int week;
	private int gone_days;
	/**
	 * 0 = user info, 1 = update check, 2 = task commit; read by onEvent, requestAgain and the
	 * retry dialog.
	 */
	private int requestIndex;
	/**
	 * Parameters of the last update check or task commit, resent unchanged by requestAgain.
	 */
	private HashMap<String, Object> dataMap;
	private String currentTask, currentTaskId;
	/**
	 * addTasks indexes this by row position, so the task list is expected to hold at most six
	 * entries.
	 */
	private int[] taskImgId = {R.drawable.star_1, R.drawable.star_2, R.drawable.star_3, R.drawable.star_4, R.drawable.star_5, R.drawable.star_6};

	@Override
	public void initView() {
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March reads 2 and is shown as 3.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		welcome_text.setText(year + "年" + month + "月" + day + "日 欢迎回来");
		// The listener keeps isOpened in step with the drawer, which onKeyDown reads to decide
		// between closing it and counting toward exit.
		drag_layout.setDragListener(new DragLayout.DragListener() {

			@Override
			public void onOpen() {
				// Opening the drawer by any means, a drag as well as the menu button, sets isOpened.
				isOpened = true;
			}

			@Override
			public void onDrag(float percent) {

			}

			@Override
			public void onClose() {
				isOpened = false;
				// The menu icon shakes each time the drawer closes.
				shake();

			}
		});

		// Registers this device's push alias and tag at start-up.
		updatePush();

	}

	@Override
	@UiThread
	public void onEvent(final JsonData map) {
		// Closed before the error check, so the dialog also goes away on an error reply.
		loadingDialog.close();
		if (!ContainUtil.containError(this, map)) {

			if (requestIndex == 0) {
				showData(map);
			} else if (requestIndex == 1) {
				checkVersion(map);
			} else if (requestIndex == 2) {
				currentTaskStatus.setVisibility(View.GONE);
				currentTaskStatusImg.setVisibility(View.VISIBLE);
				finishStatus[currentTaskIndex] = true;
			}

		}
	}

	@Override
	public void requestAgain(JsonData jsonData) {
		loadingDialog.show();
		if (requestIndex == 0) {
			app.requestModel.getData(RequestAddress.GET_USER_INFO);
		} else if (requestIndex == 1) {
			app.requestModel.getData(RequestAddress.CHECK_UPDATE, dataMap);
		} else if (requestIndex == 2) {
			app.requestModel.postData(RequestAddress.COMMIT_TASK, dataMap);
		}

	}

	@UiThread
	public void onEvent(final FailData failData) {
		loadingDialog.close();
		showReloadDialog();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Unregistering while paused keeps replies from reaching this screen while another one is
		// in front; the isRegistered checks avoid a double register or unregister.
		if (app.eventBus.isRegistered(this)) {
			app.eventBus.unregister(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (!app.eventBus.isRegistered(this)) {
			app.eventBus.register(this);
		}

		// Without an extra, data is fetched again only when backRefresh is set. The menu entries
		// that open other screens clear it first, so coming back from them keeps the shown data
		// without a request.
		if (TextUtils.isEmpty(jsonData)) {
			if (backRefresh) {
				loadingDialog.show();
				requestIndex = 0;
				app.requestModel.getData(RequestAddress.GET_USER_INFO);
			}
		} else {
			JsonData data = JsonData.create(jsonData);
			// Blanked so the next resume does not show the same handed-over reply again.
			jsonData = "";
			showData(data);

			// Only this path sets babyImgWeekIndex; a showData reached through a request leaves it
			// unchanged.
			babyImgWeekIndex = week;
		}
	}

	private void showData(JsonData map) {
		// Reads the "response" object, copies the profile values into inherited fields for other
		// screens, and fills the dashboard views.
		JsonData resultJson = map.optJson("response");
		yc_date = ContainUtil.getContainedStringValue(resultJson, "yc_date");
		display_name = ContainUtil.getContainedStringValue(resultJson, "display_name");
		avatar = ContainUtil.getContainedStringValue(resultJson, "avatar");
		city = ContainUtil.getContainedStringValue(resultJson, "city");
		// The weight is stored as text, e.g. 55.5 becomes "55.5".
		pregnantWeight = ContainUtil.getContainedDoubleValue(resultJson, "pyc_weight") + "";
		String tips = ContainUtil.getContainedStringValue(resultJson, "tips");
		int going_days = ContainUtil.getContainedIntValue(resultJson, "going_days");
		gone_days = ContainUtil.getContainedIntValue(resultJson, "gone_days");
		week = ContainUtil.getContainedIntValue(resultJson, "week");
		// This local day is the pregnancy day from the reply; it shadows the field day, which
		// holds today's date.
		int day = ContainUtil.getContainedIntValue(resultJson, "day");
		canon_week = resultJson.optJson("canon_week");
		canon_day = resultJson.optJson("canon_day");

		ArrayList tasks = ContainUtil.getContainedListValue(resultJson, "tasks");
		addTasks(tasks);

		ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
		DisplayImageOptions options = imageLoaderUtil.getBuilder().displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.size_20))).build();
		imageLoaderUtil.setOptions(options);
		imageLoaderUtil.loadImage(avatar, header_img);

		name.setText(display_name);
		week_number.setText(week + "");
		day_number.setText(day + "");
		remind_day.setText(going_days + "");
		mark_content.setText(tips);
		blue_day.setText(gone_days + "");
		green_day.setText(week + "");
		task_4_title.setText(ContainUtil.getContainedStringValue(canon_day, "title"));
		task_4_subtitle.setText(ContainUtil.getContainedStringValue(canon_day, "content"));
		task_5_title.setText(ContainUtil.getContainedStringValue(canon_week, "title"));
		task_5_subtitle.setText(ContainUtil.getContainedStringValue(canon_week, "content"));
		task_6_subtitle.setText("宝宝在妈妈肚子里的第" + week + "周");

		// Maps gone_days over a 280-day term to degrees, truncated: 140 days gives 140 / 280 * 360
		// = 180.
		int progress = (int) (gone_days / 280.0 * 360);
		progressBar.setProgress(progress);

		// The update check runs at most once per activity instance. The flag is set before the
		// request, so a later showData does not send it again. The loading dialog stays up until
		// its reply, so no task tap can take over requestIndex meanwhile.
		if (!updateIsChecked) {
			updateIsChecked = true;
			requestIndex = 1;
			loadingDialog.show();
			dataMap = new HashMap<String, Object>();
			dataMap.put("device_type", "android");
			dataMap.put("current_version", app.version);
			dataMap.put("plantform", OtherUtil.getAppMetaData(this, "UMENG_CHANNEL"));
			app.requestModel.getData(RequestAddress.CHECK_UPDATE, dataMap);
		}

	}

	private void addTasks(ArrayList tasks) {
		// Rebuilds the task rows from scratch, numbering them from 0 in list order; the number
		// picks the star icon and the finishStatus slot.
		task_layout.removeAllViews();
		int index = 0;
		for (Iterator iter = tasks.iterator(); iter.hasNext();) {
			Object item = iter.next();

			JsonData itemJson = JsonData.create(item);
			final String taskId = ContainUtil.getContainedStringValue(itemJson, "task_id");
			String task = ContainUtil.getContainedStringValue(itemJson, "task");

			// 判断任务是否完成

			boolean is_finish = ContainUtil.getContainedBooleanValue(itemJson, "is_finish");
			View view = inflater.inflate(R.layout.task_item_layout, null);
			RelativeLayout childLayout = view.findViewById(R.id.child_task_layout);
			final ImageView taskLeftImg = view.findViewById(R.id.task_img);
			TextView taskContent = view.findViewById(R.id.task_subtitle);
			final TextView taskUnfinishText = view.findViewById(R.id.task_status);
			final ImageView taskFinishImg = view.findViewById(R.id.task_finish_img);
			taskContent.setText(task);
			taskLeftImg.setImageResource(taskImgId[index]);

			// A task the server reports as finished shows the finished image instead of the status
			// text.
			if (is_finish) {
				taskUnfinishText.setVisibility(View.GONE);
				taskFinishImg.setVisibility(View.VISIBLE);
			}
			// A final copy of the row number, so the click listener below can capture it.
			final int finalIndex = index;

			childLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Rows already committed while on this screen ignore further taps.
					if (!finishStatus[finalIndex]) {
						MobclickAgent.onEvent(MainActivity.this, "task_finish_count");
						// These views are kept so onEvent can flip this row's status when the
						// commit succeeds.
						currentTaskIndex = finalIndex;
						currentTaskStatus = taskUnfinishText;
						currentTaskStatusImg = taskFinishImg;
						// 调用完成任务API
						currentTaskId = taskId;
						// requestIndex is set before sending, so the reply and any retry are
						// routed as a task commit; the task date is today's date.
						requestIndex = 2;
						loadingDialog.show();
						dataMap = new HashMap<String, Object>();
						dataMap.put("actor_id", app.actor_id);
						dataMap.put("task_id", taskId);
						Calendar calendar = Calendar.getInstance();
						String taskDate = DateUtil.convertDateToStr(calendar.getTime());
						dataMap.put("task_date", taskDate);
						app.requestModel.postData(RequestAddress.COMMIT_TASK, dataMap);

					}
				}
			});
			task_layout.addView(view);
			index++;
		}
	}

	@Click({R.id.main_layout, R.id.pregnant_info_layout, R.id.baby_img_layout, R.id.my_task_layout, R.id.setting_layout, R.id.menu_img,
			R.id.header_img, R.id.layout_4, R.id.layout_5, R.id.layout_6, R.id.menu_head_img})
	public void viewClicked(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.main_layout:
			// The previous entry is reset using the old menuIndex before it is overwritten; the
			// null check covers the first tap, when nothing is highlighted.
			if (lastSelectedMenuText != null && lastSelectedMenuImg != null) {
				lastSelectedMenuText.setTextColor(getResources().getColor(R.color.white));
				lastSelectedMenuImg.setImageResource(menuNormalImgIds[menuIndex]);
			}
			menuIndex = 0;
			lastSelectedMenuImg = main_img;
			lastSelectedMenuText = main_text;
			main_img.setImageResource(R.drawable.main_pressed);
			main_text.setTextColor(getResources().getColor(R.color.menu_yellow));
			// The main entry opens no screen; it only highlights itself and closes the drawer.
			drag_layout.close();
			break;
		case R.id.pregnant_info_layout:
			if (lastSelectedMenuText != null && lastSelectedMenuImg != null) {
				lastSelectedMenuText.setTextColor(getResources().getColor(R.color.white));
				lastSelectedMenuImg.setImageResource(menuNormalImgIds[menuIndex]);
			}
			menuIndex = 1;
			lastSelectedMenuImg = pregnant_info_img;
			lastSelectedMenuText = pregnant_info_text;
			pregnant_info_img.setImageResource(R.drawable.pregnant_info_selected);
			pregnant_info_text.setTextColor(getResources().getColor(R.color.menu_yellow));
			// Cleared so that returning from this screen does not trigger a user-info request in
			// onResume.
			backRefresh = false;
			intent = new Intent(this, PregnantInfoActivity_.class);
			intent.putExtra("weekNumber", week + "");
			goToNextActivity(intent);
			break;
		case R.id.baby_img_layout:
			if (lastSelectedMenuText != null && lastSelectedMenuImg != null) {
				lastSelectedMenuText.setTextColor(getResources().getColor(R.color.white));
				lastSelectedMenuImg.setImageResource(menuNormalImgIds[menuIndex]);
			}
			menuIndex = 2;
			lastSelectedMenuImg = baby_img;
			lastSelectedMenuText = baby_img_text;
			baby_img.setImageResource(R.drawable.baby_img_selected);
			baby_img_text.setTextColor(getResources().getColor(R.color.menu_yellow));
			backRefresh = false;
			intent = new Intent(this, BabyImageActivity_.class);
			intent.putExtra("comeFrom", "menu");
			goToNextActivity(intent);
			break;
		case R.id.my_task_layout:
			if (lastSelectedMenuText != null && lastSelectedMenuImg != null) {
				lastSelectedMenuText.setTextColor(getResources().getColor(R.color.white));
				lastSelectedMenuImg.setImageResource(menuNormalImgIds[menuIndex]);
			}
			menuIndex = 3;
			lastSelectedMenuImg = my_task_img;
			lastSelectedMenuText = my_task_text;
			my_task_img.setImageResource(R.drawable.my_task_pressed);
			my_task_text.setTextColor(getResources().getColor(R.color.menu_yellow));
			backRefresh = false;
			intent = new Intent(this, MyTaskActivity_.class);
			goToNextActivity(intent);
			break;
		case R.id.setting_layout:
			if (lastSelectedMenuText != null && lastSelectedMenuImg != null) {
				lastSelectedMenuText.setTextColor(getResources().getColor(R.color.white));
				lastSelectedMenuImg.setImageResource(menuNormalImgIds[menuIndex]);
			}
			menuIndex = 4;
			lastSelectedMenuImg = setting_img;
			lastSelectedMenuText = setting_text;
			setting_img.setImageResource(R.drawable.setting_pressed);
			setting_text.setTextColor(getResources().getColor(R.color.menu_yellow));
			backRefresh = false;
			intent = new Intent(this, SettingActivity_.class);
			goToNextActivity(intent);
			break;
		case R.id.menu_img:
			// The menu button opens the drawer and moves the highlight back to the main entry.
			isOpened = true;
			drag_layout.open();
			if (lastSelectedMenuText != null && lastSelectedMenuImg != null) {
				lastSelectedMenuText.setTextColor(getResources().getColor(R.color.white));
				lastSelectedMenuImg.setImageResource(menuNormalImgIds[menuIndex]);
			}
			menuIndex = 0;
			lastSelectedMenuImg = main_img;
			lastSelectedMenuText = main_text;
			main_img.setImageResource(R.drawable.main_pressed);
			main_text.setTextColor(getResources().getColor(R.color.menu_yellow));
			break;
		case R.id.header_img:
			intent = new Intent(this, UserInfoActivity_.class);
			goToNextActivity(intent);
			break;
		// Cards 4 and 5 open the same dictionary screen, told apart by the "type" extra ("day" or
		// "weekNumber"); both also pass the day and week counts.
		case R.id.layout_4:
			MobclickAgent.onEvent(MainActivity.this, "treasure_day");
			intent = new Intent(this, PregnantDictionaryActivity_.class);
			intent.putExtra("type", "day");
			intent.putExtra("dayNumber", gone_days + "");
			intent.putExtra("weekNumber", week + "");
			goToNextActivity(intent);
			break;
		case R.id.layout_5:
			intent = new Intent(this, PregnantDictionaryActivity_.class);
			intent.putExtra("type", "weekNumber");
			intent.putExtra("dayNumber", gone_days + "");
			intent.putExtra("weekNumber", week + "");
			goToNextActivity(intent);
			break;
		// Card 6 opens the baby image screen at the current week, marked as coming from "main"
		// rather than "menu".
		case R.id.layout_6:
			intent = new Intent(this, BabyImageActivity_.class);
			intent.putExtra("comeFrom", "main");
			intent.putExtra("weekNumber", week + "");
			goToNextActivity(intent);
			break;
		default:
			break;
		}

	}

	private void shake() {
		menu_img.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isOpened) {
				drag_layout.close();
				// Returns without calling super, so the activity stays open.
				return false;
			}
			quitNumber++;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					quitNumber = 0;

				}
			}, 2000);
			if (quitNumber != 2) {
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Exits by finishing, unregistering the network receiver, notifying analytics, closing
			// every tracked activity and then killing the process.
			finish();
			TANetworkStateReceiver.unRegisterNetworkStateReceiver(MainActivity.this);
			MobclickAgent.onKillProcess(this);
			TActivityManager.getAppManager().AppExit(MainActivity.this, true);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}

		return super.onKeyDown(keyCode, event);
	}

	public void checkVersion(JsonData map) {
		// The version reply is used only when it is non-empty, has status 0 and has a non-empty
		// response. The installed version string is compared with last_version for plain equality,
		// so any difference, newer or older, raises the upgrade dialog.
		updateIsChecked = true;
		if (map != null && map.length() != 0 && !ContainUtil.containError(this, map)) {

			int status = ContainUtil.getContainedIntValue(map, "status");
			if (status == 0) {
				JsonData resultMap = map.optJson("response");
				if (resultMap != null && resultMap.length() > 0) {
					final String url = ContainUtil.getContainedStringValue(resultMap, "url");
					final String last_version = ContainUtil.getContainedStringValue(resultMap, "last_version");
					String upgrade_desc = ContainUtil.getContainedStringValue(resultMap, "upgrade_desc");
					final boolean is_force = ContainUtil.getContainedBooleanValue(resultMap, "is_force");
					if (!util.getVersionCode(this).equals(last_version)) {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle("软件升级").setMessage(upgrade_desc).setPositiveButton("更新", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The download is passed to UpdateService with the app name's
								// string id and the url from the reply.
								Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
								updateIntent.putExtra("titleId", R.string.app_name);
								updateIntent.putExtra("url", url);
								startService(updateIntent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								// Cancelling a forced update closes the app's activities;
								// cancelling an optional one only dismisses the dialog.
								if (is_force) {
									finish();
									TANetworkStateReceiver.unRegisterNetworkStateReceiver(MainActivity.this);
									MobclickAgent.onKillProcess(MainActivity.this);
									TActivityManager.getAppManager().AppExit(MainActivity.this, true);

								}
							}
						});
						// A forced update can't be dismissed with back; only its buttons close it.
						alert.setCancelable(!is_force);
						alert.create().show();
						// 需要更新
					} else {
						// When no update is needed, a leftover apk at this external-storage path is
						// deleted.
						File f = new File(android.os.Environment.getExternalStorageDirectory() + "/app/download/", getResources().getString(R.string.app_name) + ".apk");
						if (f.exists()) {
							// 当前版本没有更新
							f.delete();
						}
					}
				}
			}
		}
	}

	private void showReloadDialog() {
		// Reuses the confirm layout as a retry prompt: warning icon, cancel and retry buttons,
		// confirm button hidden.
		View view = inflater.inflate(R.layout.dialog_confirm_layout, null);
		TextView bigText = view.findViewById(R.id.big_text), smallText = view.findViewById(R.id.small_text);
		LinearLayout buttonLayout = view.findViewById(R.id.button_layout);
		Button cancelBtn = view.findViewById(R.id.btn_cancel), loginBtn = view.findViewById(R.id.btn_login), confirmBtn = view.findViewById(R.id.btn_confirm);
		ImageView imageView = view.findViewById(R.id.icon);
		imageView.setImageResource(R.drawable.red_warning_icon);

		buttonLayout.setVisibility(View.VISIBLE);
		confirmBtn.setVisibility(View.GONE);

		bigText.setText("网络加载失败");
		smallText.setText("请重试");
		loginBtn.setText("重试");

		final Dialog dialog = new Dialog(this, R.style.dialog);
		cancelBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();

			}
		});
		loginBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();
				// Retry resends only user info or a task commit; a failed update check
				// (requestIndex 1) gets nothing resent. A task retry rebuilds dataMap from
				// currentTaskId with a fresh date.
				if (requestIndex == 0) {
					loadingDialog.show();
					app.requestModel.getData(RequestAddress.GET_USER_INFO);

				} else if (requestIndex == 2) {
					loadingDialog.show();
					dataMap = new HashMap<String, Object>();
					dataMap.put("actor_id", app.actor_id);
					dataMap.put("task_id", currentTaskId);
					Calendar calendar = Calendar.getInstance();
					String taskDate = DateUtil.convertDateToStr(calendar.getTime());
					dataMap.put("task_date", taskDate);
					app.requestModel.postData(RequestAddress.COMMIT_TASK, dataMap);
				}

			}
		});

		// Touching outside cancels the dialog just as the cancel button does.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}

	private void updatePush() {
		// 更新推送的标签
		Set<String> set = new HashSet<String>();// 产生set集合存放tag
		set.add("android");
		// Sets a fixed alias and the single tag "android" through JPush, with no callback for the
		// result.
		JPushInterface.setAliasAndTags(this, "dure", set, null);
	}

}
