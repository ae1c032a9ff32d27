/*
 * Collects the details needed to finish a new profile and sends them, then opens the main screen.
 * The user gives a due date in one of two ways: picking it directly (tab 0), or giving the last
 * period start and the cycle length (tab 1). The user also gives a pre-pregnancy weight and a
 * city. The field requestIndex steps through three requests in order: the city list (0), the
 * profile post (1) and the user info (2). The onEvent method, requestAgain and the retry dialog
 * all dispatch on that field. City data arrives at startup, is parsed into parallel name and code
 * arrays for the picker, and is used again on confirm to turn the picked city into its code.
 */
package com.bradatra.pregnant.activity.login_part;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.umeng.analytics.MobclickAgent;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;
import com.bradatra.pregnant.activity.main_part.MainActivity_;
import com.bradatra.pregnant.customeview.ClearEditText;
import com.bradatra.pregnant.utils.ContainUtil;
import com.bradatra.pregnant.utils.DateUtil;
import com.bradatra.pregnant.utils.OtherUtil;
import com.bradatra.pregnant.utils.RequestAddress;
import com.bradatra.pregnant.utils.SelectDialogUtil;
import com.bradatra.pregnant.utils.TActivityManager;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 描述 完善信息
 */
@EActivity(R.layout.activity_complete_info)
public class CompleteInfoActivity extends BaseActivity {
    @ViewById
    TextView header_title;
    @ViewById
    ImageView left_img;
    @ViewById
    TextView input_preborn_part, compute_preborn_part, info, select_city, select_preborn_day, select_last_yj, select_menstrual_cycle;
    @ViewById
    ImageView indicator_line;
    @ViewById
    ClearEditText input_pregnant_weight;
    @ViewById
    LinearLayout preborn_layout, last_menstruation_layout, menstrual_cycle_layout;
    @ViewById
    View preborn_line, last_menstruation_line, menstrual_cycle_line;

    /**
     * Set only by the city picker callback; on confirm these names are looked up in the parsed
     * arrays to find the city code.
     */
    private String selectState;
    private String selectCity;
    /**
     * 0 means the due date is picked directly; 1 means it is computed. This decides which fields
     * confirm checks and sends.
     */
    private int tabIndex;
    /**
     * The "response" object of the city reply; it stays null until the first successful city
     * request.
     */
    private JsonData cityMap;
    /**
     * Two entries, in the form the city picker takes: the state name list, then the list of city
     * name lists for each state.
     */
    private ArrayList<ArrayList> citiesList;
    /**
     * Parallel arrays: index i of the state names matches index i of the state codes, city names
     * and city codes, and inner city lists match by position too.
     */
    private ArrayList<String> stateNameArray;
    private ArrayList<String> stateCodeArray;
    private ArrayList<ArrayList<String>> cityNameArray;
    private ArrayList<ArrayList<String>> cityCodeArray;

    /**
     * Starts at 0 by default, so the city request sent from initView is handled as the city reply.
     * It is set before each request is sent, so the reply and any retry go to the matching branch.
     */
    private int requestIndex;
    /**
     * Parameters of the last request, kept so a retry resends exactly them. A new map replaces it
     * for each city or confirm request; the user info request does not use it.
     */
    private HashMap<String, Object> dataMap;
    /**
     * Set when the city row is tapped before city data exists, so that the next city reply opens
     * the picker.
     */
    private boolean showDialogDirectly;

    /**
     * 26 choices from 20 to 45 days. The trailing "天" is stripped before the value is sent.
     */
    private String[] menstrualCycleArray = {"20天", "21天", "22天", "23天", "24天", "25天", "26天", "27天", "28天", "29天", "30天",
            "31天", "32天", "33天", "34天", "35天", "36天", "37天", "38天", "39天", "40天", "41天", "42天", "43天", "44天", "45天"};
    /**
     * Wraps the cycle choices as a single column, the nested shape the custom picker takes.
     */
    private ArrayList<ArrayList<String>> relationList;

    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private LocationClient mLocationClient;
    private String coorType = "gcj02";

    /**
     * Sets up tab 0 as the default, starts location, and fires the first city request with the
     * loading dialog shown.
     */
    @Override
    public void initView() {
        header_title.setText("完善信息");
        left_img.setVisibility(View.GONE);
        moveToStartPosition();

        // Tab 0 is the default, so the rows for the computed due date start hidden.
        last_menstruation_layout.setVisibility(View.GONE);
        menstrual_cycle_layout.setVisibility(View.GONE);
        last_menstruation_line.setVisibility(View.GONE);
        menstrual_cycle_line.setVisibility(View.GONE);
        relationList = new ArrayList<>();
        ArrayList<String> tempList = new ArrayList<>();
        Collections.addAll(tempList, menstrualCycleArray);
        relationList.add(tempList);

        // The location client is shared through the app object, and this screen's city text view
        // is registered there; onStop clears both.
        mLocationClient = app.mLocationClient;
        app.mLocationResult = select_city;
        initLocation();
        mLocationClient.start();

        TActivityManager.getAppManager().finishOtherActivity();

        // requestIndex is still 0 here, so onEvent treats the reply as city data.
        loadingDialog.show();
        dataMap = new HashMap<>();
        dataMap.put("query_type", "city_config");
        app.requestModel.getData(RequestAddress.GET_CITIES, dataMap);
    }

    /**
     * Asks for high-accuracy fixes in the GCJ-02 coordinate system, repeated every 1000 ms while
     * the client runs, with address details included.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        // 设置定位模式
        option.setLocationMode(locationMode);
        // 设置返回的定位结果坐标系
        option.setCoorType(coorType);
        // 设置发起连续定位请求的间隔
        option.setScanSpan(1000);
        // 设置需要地址信息
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }

    @Override
    protected void onStop() {
        // The location client is stopped here. It is started only in initView, so the app lets go
        // of this screen's city text too.
        mLocationClient.stop();
        app.mLocationResult = null;
        super.onStop();
    }

    /**
     * Replies that ContainUtil flags as errors stop here; otherwise the branch is chosen by which
     * request was last sent.
     */
    @Override
    public void onEvent(JsonData jsonData) {
        loadingDialog.close();
        if (!ContainUtil.containError(this, jsonData)) {
            if (requestIndex == 0) {
                try {
                    // The raw city reply is stored under the key "cityData". A storage failure is
                    // only logged, and parsing still goes on from the in-memory reply.
                    DB snappyDB = DBFactory.open(this);//创建一个数据库
                    snappyDB.put("cityData", jsonData.getRawData().toString());
                    snappyDB.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
                cityMap = jsonData.optJson("response");
                citiesList = getAllCities();
                // The flag is cleared before reopening. If the parsed list is still empty,
                // viewClicked sends another request and sets the flag again; otherwise it shows
                // the picker.
                if (showDialogDirectly) {
                    showDialogDirectly = false;
                    viewClicked(select_city);
                }
            } else if (requestIndex == 1) {
                // A successful profile post chains straight into the user info request.
                // requestIndex moves to 2 first, so that reply goes to the last branch.
                loadingDialog.show();
                requestIndex = 2;
                app.requestModel.getData(RequestAddress.GET_USER_INFO);
            } else if (requestIndex == 2) {
                // The raw user info JSON goes to the main screen as the "jsonData" extra. This
                // screen finishes, so Back does not return to it.
                Intent intent = new Intent(this, MainActivity_.class);
                intent.putExtra("jsonData", jsonData.getRawData().toString());
                goToNextActivity(intent);
                finish();
            }
        }
    }

    /**
     * Resends whichever request requestIndex names, with the kept dataMap, just as the retry
     * button in the reload dialog does.
     */
    @Override
    public void requestAgain(JsonData jsonData) {
        loadingDialog.show();
        if (requestIndex == 0) {
            app.requestModel.getData(RequestAddress.GET_CITIES, dataMap);
        } else if (requestIndex == 1) {
            app.requestModel.postData(RequestAddress.COMPLETE_INFO, dataMap);
        } else if (requestIndex == 2) {
            app.requestModel.getData(RequestAddress.GET_USER_INFO);
        }


    }

    /**
     * Any failed request closes the loader and offers a retry of the same step.
     */
    public void onEvent(FailData failData) {
        loadingDialog.close();
        showReloadDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; each onResume call is paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Reuses the shared confirm layout: its confirm button is hidden and the second button is
     * relabelled as retry. Cancel or an outside touch only closes the dialog, leaving the step
     * unsent.
     */
    private void showReloadDialog() {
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
        final Dialog dialog = new Dialog(this, R.style.dialog);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        loginBtn
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // The retry button resends the city request (0), the info post (1) or the
                        // user info (2).
                        if (requestIndex == 0) {
                            loadingDialog.show();
                            app.requestModel.getData(RequestAddress.GET_CITIES, dataMap);
                        } else if (requestIndex == 1) {
                            loadingDialog.show();
                            app.requestModel.postData(RequestAddress.COMPLETE_INFO, dataMap);
                        } else if (requestIndex == 2) {
                            loadingDialog.show();
                            app.requestModel.getData(RequestAddress.GET_USER_INFO);
                        }
                    }
                });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Slides the underline from one tab to the other: -1 targets the left tab, 1 the right. With a
     * 1080 px screen and halfLine 100, halfScreenW is 540 and halfOffset is 270. Direction 1 then
     * goes from 170 to 710 and direction -1 from 710 to 170, so the underline starts 100 px left
     * of the tab centre at 270 or 810. The start point is always the other tab's position.
     */
    private void moveIndicator(int moveDirection) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        int halfScreenW = screenW / 2;
        int halfOffset = halfScreenW / 2;
        int halfLine = getResources().getDimensionPixelSize(R.dimen.size_100);
        Matrix matrix = new Matrix();
        matrix.postTranslate(moveDirection * halfOffset + halfScreenW - halfLine, 0);
        indicator_line.setImageMatrix(matrix);
        Animation animation = new TranslateAnimation(halfScreenW - moveDirection * halfOffset - halfLine, moveDirection * halfOffset + halfScreenW - halfLine, 0, 0);
        // Fill-after keeps the line at the end point once the animation stops.
        animation.setFillAfter(true);
        animation.setDuration(300);
        indicator_line.startAnimation(animation);
    }

    /**
     * 布局加载完成设置未选中时的滚动条位置
     */
    private void moveToStartPosition() {
        // Moves the underline from 0 to halfCenter minus halfLine, the same end point as
        // moveIndicator(-1); a 1080 px screen with halfLine 100 gives 170.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        int halfScreenW = screenW / 2;
        int halfCenter = halfScreenW / 2;
        int halfLine = getResources().getDimensionPixelSize(R.dimen.size_100);
        Animation animation = new TranslateAnimation(0, halfCenter - halfLine, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        indicator_line.startAnimation(animation);
    }

    @Click({R.id.input_preborn_part, R.id.compute_preborn_part, R.id.select_preborn_day,
            R.id.select_last_yj, R.id.select_menstrual_cycle, R.id.select_city, R.id.btn_confirm,
            R.id.left_img})
    public void viewClicked(View view) {
        switch (view.getId()) {
            case R.id.input_preborn_part:
                // The selected tab gets the pink colour and the larger size_50 text, and the other
                // tab gets size_45, before the matching rows are shown or hidden.
                tabIndex = 0;
                compute_preborn_part.setTextColor(getResources().getColor(R.color.gray_description));
                input_preborn_part.setTextColor(getResources().getColor(R.color.pink_pressed));
                input_preborn_part.setTextSize(OtherUtil.pixelToDip(this, getResources().getDimensionPixelSize(R.dimen.size_50)));
                compute_preborn_part.setTextSize(OtherUtil.pixelToDip(this, getResources().getDimensionPixelSize(R.dimen.size_45)));
                info.setText("请输入产检时医生告知的预产期，确保预产期的准确性。\n如果尚不知道预产期， " + "请点击上方“计算预产期");
                preborn_layout.setVisibility(View.VISIBLE);
                preborn_line.setVisibility(View.VISIBLE);
                last_menstruation_layout.setVisibility(View.GONE);
                menstrual_cycle_layout.setVisibility(View.GONE);
                last_menstruation_line.setVisibility(View.GONE);
                menstrual_cycle_line.setVisibility(View.GONE);
                moveIndicator(-1);
                break;
            case R.id.compute_preborn_part:
                tabIndex = 1;
                compute_preborn_part.setTextColor(getResources().getColor(R.color.pink_pressed));
                input_preborn_part.setTextColor(getResources().getColor(R.color.gray_description));
                compute_preborn_part.setTextSize(OtherUtil.pixelToDip(this, getResources().getDimensionPixelSize(R.dimen.size_50)));
                input_preborn_part.setTextSize(OtherUtil.pixelToDip(this, getResources().getDimensionPixelSize(R.dimen.size_45)));
                info.setText("请填写以下信息，怀孕啦将自动计算出您的预产期");
                preborn_layout.setVisibility(View.GONE);
                preborn_line.setVisibility(View.GONE);
                last_menstruation_layout.setVisibility(View.VISIBLE);
                menstrual_cycle_layout.setVisibility(View.VISIBLE);
                last_menstruation_line.setVisibility(View.VISIBLE);
                menstrual_cycle_line.setVisibility(View.VISIBLE);
                moveIndicator(1);
                break;
            // Only the due date is checked against today; a last period date is accepted as
            // picked.
            case R.id.select_preborn_day:
                selectShowPicker("预产期", select_preborn_day, true);
                break;
            case R.id.select_last_yj:
                selectShowPicker("末次月经", select_last_yj, false);
                break;
            case R.id.select_menstrual_cycle:
                SelectDialogUtil selectDialogUtil = new SelectDialogUtil(this, "月经周期", new SelectDialogUtil.SelectFinish() {
                    @Override
                    public void selectFinish(List<Integer> select) {
                        // The single column's index picks the label; for example, index 8 gives
                        // "28天".
                        select_menstrual_cycle.setText(relationList.get(0).get(select.get(0)));
                    }

                    @Override
                    public void selectCanceled() {

                    }
                });
                selectDialogUtil.showCustomePicker(null, -1, relationList);
                break;
            case R.id.select_city:
                // City data is missing or empty, so it is fetched first. requestIndex is reset to
                // 0 even after a later step, so the reply is parsed as cities, and the flag makes
                // that reply open the picker.
                if (cityMap == null || cityMap.length() == 0 || citiesList == null || citiesList.size() == 0) {
                    loadingDialog.show();
                    requestIndex = 0;
                    dataMap = new HashMap<>();
                    dataMap.put("query_type", "city_config");
                    app.requestModel.getData(RequestAddress.GET_CITIES, dataMap);
                    showDialogDirectly = true;
                } else {
                    // The current text, such as "A-B", is split into ["A","B"] for the picker's
                    // initial selection. Empty text passes null instead.
                    String selectedCityStr = select_city.getText().toString();
                    String[] selectArray = null;
                    if (!TextUtils.isEmpty(selectedCityStr)) {
                        selectArray = selectedCityStr.split("-");
                    }
                    SelectDialogUtil selectDialogUtil1 = new SelectDialogUtil(this, "所在城市", new SelectDialogUtil.SelectFinish() {
                        @Override
                        public void selectFinish(List<Integer> select) {
                            // select.get(0) is the state index and select.get(1) is the index
                            // within that state's city list. The text is written as "state-city".
                            selectState = (String) citiesList.get(0).get(select.get(0));
                            ArrayList cityItemList = (ArrayList) citiesList.get(1).get(select.get(0));
                            selectCity = (String) cityItemList.get(select.get(1));
                            select_city.setText(selectState + "-" + selectCity);
                        }

                        @Override
                        public void selectCanceled() {

                        }
                    });
                    selectDialogUtil1.showCityPicker(null, 0, citiesList, selectArray);
                }
                break;
            // Fields are checked in this order: the tab's date fields, then weight, then city. Any
            // blank field shows a toast and returns before requestIndex changes, so nothing is
            // sent.
            case R.id.btn_confirm:
                dataMap = new HashMap<>();
                if (tabIndex == 0) {
                    String prebornStr = select_preborn_day.getText().toString();
                    if (TextUtils.isEmpty(prebornStr)) {
                        Toast.makeText(this, "请选择您的预产期", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        dataMap.put("pre_date", prebornStr);
                    }
                } else {
                    String lastYj = select_last_yj.getText().toString();
                    if (TextUtils.isEmpty(lastYj)) {
                        Toast.makeText(this, "请选择您的末次月经开始时间", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        String mentrualCycle = select_menstrual_cycle.getText().toString();
                        if (TextUtils.isEmpty(mentrualCycle)) {
                            Toast.makeText(this, "请选择您的平均月均时间", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            dataMap.put("last_yj_date", lastYj);
                            // The suffix is stripped, so "28天" is sent as "28".
                            dataMap.put("yj_cycle", mentrualCycle.replace("天", ""));
                        }
                    }
                }
                String pregnantWeight = input_pregnant_weight.getText().toString();
                if (TextUtils.isEmpty(pregnantWeight)) {
                    Toast.makeText(this, "请输入您的孕前体重", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    String city = select_city.getText().toString();
                    if (TextUtils.isEmpty(city)) {
                        Toast.makeText(this, "请选择您的所在城市", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The picked city is sent by its code; a city the picker did not give (such as
                    // the located one) is sent as its text.
                    String cityCode = city;
                    // If the city arrays are not built or selectState is not among the state
                    // names, cityCode stays as the displayed text. Otherwise, for example, state
                    // index 3 and city index 5 give cityCodeArray.get(3).get(5).
                    int stateIndex = stateNameArray == null ? -1 : stateNameArray.indexOf(selectState);
                    if (stateIndex != -1) {
                        String stateCode = stateCodeArray.get(stateIndex);
                        int cityIndex = cityNameArray.get(stateIndex).indexOf(selectCity);
                        if (cityIndex != -1) {
                            cityCode = cityCodeArray.get(stateIndex).get(cityIndex);
                        }
                    }
                    // Session fields from the app object go with the profile data in the same
                    // post.
                    dataMap.put("actor_id", app.actor_id);
                    dataMap.put("access_token", app.access_token);
                    dataMap.put("user_agent", app.user_agent);
                    dataMap.put("pre_weight", pregnantWeight);
                    dataMap.put("city_code", cityCode);
                }
                // requestIndex is set to 1 before posting, so the reply chains to user info and a
                // failure retries this post.
                requestIndex = 1;
                loadingDialog.show();
                app.requestModel.postData(RequestAddress.COMPLETE_INFO, dataMap);
                break;
            case R.id.left_img:
                // Returns to the login screen and finishes this one.
                Intent intent = new Intent(this, LoginActivity_.class);
                goToNextActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Walks the "config" list. Each entry gives a state name and code plus its "states" list of
     * cities, each with a name and a code. For example, [{name:A, code:1, states:[{name:a1,
     * code:11}]}] gives state names [A], state codes [1], city names [[a1]] and city codes [[11]].
     * All four arrays are rebuilt on each call, so a later city reply replaces the earlier data.
     */
    private ArrayList<ArrayList> getAllCities() {
        ArrayList<ArrayList> cityList = new ArrayList<>();
        stateNameArray = new ArrayList<>();
        stateCodeArray = new ArrayList<>();
        cityNameArray = new ArrayList<>();
        cityCodeArray = new ArrayList<>();
        List<Object> list = ContainUtil.getContainedListValue(cityMap, "config");
        for (Object stateObj : list) {
            JsonData stateItemMap = JsonData.create(stateObj);
            stateNameArray.add(ContainUtil.getContainedStringValue(stateItemMap, "name"));
            stateCodeArray.add(ContainUtil.getContainedStringValue(stateItemMap, "code"));
            ArrayList statesList = ContainUtil.getContainedListValue(stateItemMap, "states");
            ArrayList<String> cityNameItemArray = new ArrayList<>();
            ArrayList<String> cityCodeItemArray = new ArrayList<>();
            for (Object cityObj : statesList) {
                JsonData cityItemMap = JsonData.create(cityObj);
                cityNameItemArray.add(ContainUtil.getContainedStringValue(cityItemMap, "name"));
                cityCodeItemArray.add(ContainUtil.getContainedStringValue(cityItemMap, "code"));
            }
            cityNameArray.add(cityNameItemArray);
            cityCodeArray.add(cityCodeItemArray);
        }
        // The returned list holds the same state and city name lists that confirm searches, so
        // what the picker shows and the code lookup stay aligned.
        cityList.add(stateNameArray);
        cityList.add(cityNameArray);

        return cityList;
    }

    /**
     * 选择日期的dialog
     */
    private void selectShowPicker(String title, TextView inputText, boolean needToCheck) {
        SelectDialogUtil.SelectFinish selectFinish = new SelectDialogUtil.SelectFinish() {
            @Override
            public void selectFinish(List<Integer> select) {
                // Year, month and day are zero-padded, so a pick with month 3 and day 5 reads
                // "<year>-03-05".
                String selectedDateStr = String.format("%d-%02d-%02d", select.get(0), select.get(1), select.get(2));
                // 是否需要检查选择时间
                if (needToCheck) {
                    if (checkDate(selectedDateStr)) {
                        inputText.setText(selectedDateStr);
                    }
                } else {
                    inputText.setText(selectedDateStr);
                }
            }

            @Override
            public void selectCanceled() {
            }
        };
        SelectDialogUtil selectDialogUtil = new SelectDialogUtil(CompleteInfoActivity.this, title, selectFinish);
        selectDialogUtil.showDatePicker();
    }

    /**
     * 验证预产期
     */
    private boolean checkDate(String seletedDateStr) {
        // Compares the picked date with midnight at the start of today, so today is accepted and
        // only earlier days are rejected with a toast.
        boolean isValid = false;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date selectDate = DateUtil.convertStrToDate(seletedDateStr);
        Date currentDate = calendar.getTime();
        if (selectDate.before(currentDate)) {
            Toast.makeText(this, "预产期不能小于今天", Toast.LENGTH_LONG).show();
        } else {
            isValid = true;
        }
        return isValid;
    }
}
