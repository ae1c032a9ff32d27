/*
 * Edits the signed-in user's profile: nickname, due date, pre-pregnancy weight, city and avatar.
 * initView fills the form from saved field values and reads a city list cached in SnappyDB, and
 * the city field fetches that list from the server when it is missing. Every network call is
 * tagged through requestIndex (0 city list, 1 profile save, 2 avatar upload), and onEvent,
 * requestAgain and the reload dialog branch on it, so it must be set before each request goes out.
 * Picking an avatar chains the camera or gallery into the system crop screen, then writes the
 * bitmap to savaFilePath and uploads it. Bus results reach this activity only between onResume and
 * onPause.
 */
package com.bradatra.pregnant.activity.menu_part;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.umeng.analytics.MobclickAgent;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;
import com.bradatra.pregnant.customeview.ClearEditText;
import com.bradatra.pregnant.utils.ContainUtil;
import com.bradatra.pregnant.utils.DateUtil;
import com.bradatra.pregnant.utils.FileUtil;
import com.bradatra.pregnant.utils.ImageLoaderUtil;
import com.bradatra.pregnant.utils.RequestAddress;
import com.bradatra.pregnant.utils.SelectDialogUtil;
import com.bradatra.pregnant.utils.ShowSelectPictureDialogUtil;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 用户信息
 */
@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {
    @ViewById
    LinearLayout left_layout;
    @ViewById
    ImageView left_img;
    @ViewById
    TextView header_title, right_text;

    @ViewById
    ImageView head_img;
    @ViewById
    ClearEditText input_nickname;
    @ViewById
    TextView preborn_day, city_selected;
    @ViewById
    ClearEditText pregnant_weight;

    /**
     * Parameters of the last city or save request; the retry paths resend this map, so each new
     * request replaces it rather than mutating the old one.
     */
    private HashMap<String, Object> dataMap;
    /**
     * Tells which request a bus result or failure belongs to: 0 city list, 1 profile save, 2
     * avatar upload; it starts at 0.
     */
    private int requestIndex;
    /**
     * Set whenever the city list is requested from the city field, so that onEvent opens the
     * picker once the list arrives.
     */
    private boolean showDialogDirectly;
    /**
     * The "response" object of the city list; getAllCities reads its "config" array.
     */
    private JsonData cityMap;
    private ImageLoaderUtil imageLoaderUtil;
    private DisplayImageOptions options;
    private ShowSelectPictureDialogUtil showSelectPictureDialog;
    /**
     * Chosen anew on each avatar tap: fileName and savaFilePath name the file the camera writes
     * and the cropped bitmap is saved to before upload.
     */
    private String fileName, fileRootDir, savaFilePath;
    /**
     * Request codes for startActivityForResult; onActivityResult matches on them to move through
     * camera or gallery, crop and upload.
     */
    private static final int PHOTO_GRAPH = 1;// 拍照
    private static final int PHOTO_ZOOM = 2; // 缩放
    private static final int PHOTO_RESOULT = 3;// 结果
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private static final String CACHE_AVATAR = "avatar";

    /**
     * Values taken by the last save click; the reload dialog rebuilds the save request from these,
     * not from the current views.
     */
    private String nickNameStr, prebornStr, pregnantWeightStr, cityStr;
    private String selectState, selectCity;
    /**
     * Two entries: index 0 is the list of state names and index 1 the list of per-state city name
     * lists, the shape passed to showCityPicker.
     */
    private ArrayList<ArrayList> citiesList;
    private ArrayList<String> stateNameArray, stateCodeArray;
    private ArrayList<ArrayList<String>> cityNameArray, cityCodeArray;

    @Override
    public void initView() {
        header_title.setText("编辑资料");
        left_img.setVisibility(View.VISIBLE);
        right_text.setText("保存");
        right_text.setVisibility(View.VISIBLE);
        imageLoaderUtil = new ImageLoaderUtil();
        // The same rounded display options are rebuilt in onEvent before the uploaded avatar is shown.
        options = imageLoaderUtil.getBuilder().displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.size_20))).build();
        imageLoaderUtil.setOptions(options);
        if (!TextUtils.isEmpty(display_name)) {
            input_nickname.setText(display_name);
        }
        if (!TextUtils.isEmpty(city)) {
            city_selected.setText(city);
        }
        if (!TextUtils.isEmpty(yc_date)) {
            preborn_day.setText(yc_date);
        }
        if (!TextUtils.isEmpty(pregnantWeight)) {
            pregnant_weight.setText(pregnantWeight);
        }
        imageLoaderUtil.loadImage(avatar, head_img);
        // The database is closed in finally so it is released even when get throws.
        try {
            DB snappyDB = DBFactory.open(this); //create or open an existing database using the default name
            String jsonData;
            try {
                jsonData = snappyDB.get("cityData");
            } finally {
                snappyDB.close();
            }
            cityMap = JsonData.create(jsonData).optJson("response");
            citiesList = this.getAllCities();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        /* 头像缓存目录 */
        fileRootDir = FileUtil.getDiskCacheDirForPath(this, CACHE_AVATAR);
        // The picture dialog calls back into ImpSelectPicture for camera or gallery.
        showSelectPictureDialog = new ShowSelectPictureDialogUtil(this, new ImpSelectPicture());
    }

    @Override
    @UiThread
    public void onEvent(JsonData jsonData) {
        // Runs on the UI thread; it closes the loading dialog first and acts only when
        // ContainUtil.containError returns false, then branches on requestIndex to see which
        // request answered.
        loadingDialog.close();
        if (false == ContainUtil.containError(this, jsonData)) {
            if (this.requestIndex == 0) {
                try {
                    DB snappyDB = DBFactory.open(this);
                    // Stores the whole raw response; initView reads it back and takes "response", so
                    // both paths parse the same shape under the key "cityData".
                    snappyDB.put("cityData", jsonData.getRawData().toString());
                    snappyDB.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
                cityMap = jsonData.optJson("response");
                citiesList = getAllCities();
                // Replays the city click; with cityMap and citiesList now filled, viewClicked
                // takes the picker branch instead of fetching again.
                if (showDialogDirectly) {
                    this.viewClicked(city_selected);
                }
            } else if (this.requestIndex == 1) {
                // Copies the views into the saved fields so the unchanged check on the next save
                // click compares against what was just accepted.
                backRefresh = true;
                Toast.makeText(this, "信息修改成功", Toast.LENGTH_LONG).show();
                yc_date = preborn_day.getText().toString();
                city = city_selected.getText().toString();
                display_name = input_nickname.getText().toString();
                pregnantWeight = pregnant_weight.getText().toString();
            } else if (this.requestIndex == 2) {
                backRefresh = true;
                loadingDialog.close();
                // When the response holds an avatar URL it replaces the shown image and the saved
                // avatar; when it is empty the old image stays.
                JsonData responseOBJ = jsonData.optJson("response");
                String avatarStr = ContainUtil.getContainedStringValue(responseOBJ, "avatar");
                if (false == TextUtils.isEmpty(avatarStr)) {
                    options = imageLoaderUtil.getBuilder().displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.size_20))).build();
                    imageLoaderUtil.setOptions(options);
                    imageLoaderUtil.loadImage(avatarStr, head_img);
                    avatar = avatarStr;
                }
            } else if (this.requestIndex == 3) {

            }
        }
    }

    /* 再次请求 */
    @Override
    public void requestAgain(JsonData jsonData) {
        // Resends the request named by requestIndex: the city list and save reuse dataMap, the
        // upload resends the file at savaFilePath.
        loadingDialog.show();
        if (this.requestIndex == 0) {
            app.requestModel.getData(RequestAddress.GET_CITIES, dataMap);
            showDialogDirectly = true;
        } else if (this.requestIndex == 1) {
            app.requestModel.postData(RequestAddress.UPDATE_USER_INFO, dataMap);
        } else if (this.requestIndex == 2) {
            app.requestModel.fileUpload(RequestAddress.UPLOAD_IMG, new File(savaFilePath));
        }
    }

    /* 最终失败onFailEvent */
    @UiThread
    public void onEvent(FailData failData) {
        // Final failure for any request: the loading dialog closes and the user may retry through
        // the reload dialog.
        loadingDialog.close();
        showReloadDialog();
    }

    /**
     * 动态注册EventBus
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The isRegistered checks keep register and unregister from running twice for the same
        // instance.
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
    }

    /**
     * 获取所有的地区列表
     */
    private ArrayList<ArrayList> getAllCities() {
        // Rebuilds the member arrays on every call, so a second fetch does not append duplicates;
        // each "config" entry gives a state name and code plus a "states" list of cities. For
        // config [{name A, states [A1, A2]}, {name B, states [B1]}] this yields stateNameArray [A,
        // B], cityNameArray [[A1, A2], [B1]] and a result of [[A, B], [[A1, A2], [B1]]]; index i
        // of the state list always matches index i of the city lists.
        ArrayList<ArrayList> citiesList = new ArrayList<ArrayList>();
        stateNameArray = new ArrayList<String>();
        stateCodeArray = new ArrayList<String>();
        cityNameArray = new ArrayList<ArrayList<String>>();
        cityCodeArray = new ArrayList<ArrayList<String>>();

        /* 获取所有城市 */
        ArrayList<Object> configList = ContainUtil.getContainedListValue(cityMap, "config");
        for (Object cityObj : configList) {
            JsonData itemMap = JsonData.create(cityObj);
            stateNameArray.add(ContainUtil.getContainedStringValue(itemMap, "name"));
            stateCodeArray.add(ContainUtil.getContainedStringValue(itemMap, "code"));
            ArrayList<Object> stateList = ContainUtil.getContainedListValue(itemMap, "states");
            ArrayList<String> cityNameItemArray = new ArrayList<String>();
            ArrayList<String> cityCodeItemArray = new ArrayList<String>();
            for (Object item : stateList) {
                JsonData cityItemMap = JsonData.create(item);
                cityNameItemArray.add(ContainUtil.getContainedStringValue(cityItemMap, "name"));
                cityCodeItemArray.add(ContainUtil.getContainedStringValue(cityItemMap, "code"));
            }
            cityNameArray.add(cityNameItemArray);
            cityCodeArray.add(cityCodeItemArray);
        }
        citiesList.add(stateNameArray);
        citiesList.add(cityNameArray);
        return citiesList;
    }

    /**
     * 点击事件
     */
    @Click({R.id.left_img, R.id.preborn_day, R.id.city_selected, R.id.head_img, R.id.right_text})
    public void viewClicked(View view) {
        // Dispatches the five clickable views; onEvent also calls this with city_selected to
        // reopen the picker.
        switch (view.getId()) {
            case R.id.head_img:
                /* 选择照片事件 */
                String dateStr = DateUtil.convertDateToStr(new Date());
                fileName = dateStr + ".jpg";
                // Must name the same file as new File(fileRootDir, fileName) in onActivityResult and
                // takePhoto, since the camera writes there and the crop result is saved and uploaded
                // from here.
                savaFilePath = fileRootDir + fileName;
                showSelectPictureDialog.show();

                break;
            case R.id.preborn_day:
                /* 选择预产期 */
                selectShowPicker("预产期", preborn_day, true);
                break;
            case R.id.city_selected:
                // cityMap stays null when the cached read in initView failed, and the lists are empty
                // when "config" is absent; either case fetches the list first instead of opening
                // the picker.
                if (null == cityMap || cityMap.length() == 0 || null == citiesList || citiesList.size() == 0) {
                    loadingDialog.show();
                    this.requestIndex = 0;
                    dataMap = new HashMap<>();
                    dataMap.put("query_type", "city_config");
                    app.requestModel.getData(RequestAddress.GET_CITIES, dataMap);
                    showDialogDirectly = true;
                } else {
                    /* 选择所在城市 */
                    String selectedCityStr = city_selected.getText().toString();
                    // Stays null when no city was chosen yet, so the picker opens without a
                    // preselection.
                    String[] selectArray = null;
                    if (false == TextUtils.isEmpty(selectedCityStr)) {
                        selectArray = selectedCityStr.split("-");
                    }

                    SelectDialogUtil selectDialogUtil = new SelectDialogUtil(this, "所在城市", new SelectDialogUtil.SelectFinish() {
                        @Override
                        public void selectFinish(List<Integer> selectItems) {
                            // selectItems holds the state index first and the city index within
                            // that state second; with the example above, [1, 0] gives "B-B1".
                            selectState = stateNameArray.get(selectItems.get(0));
                            ArrayList<String> cityItemList = (ArrayList<String>) citiesList.get(1).get(selectItems.get(0));
                            selectCity = cityItemList.get(selectItems.get(1));
                            // The "first-second" text is split on "-" above to preselect the
                            // picker when it opens again.
                            city_selected.setText(selectState + "-" + selectCity);
                        }

                        @Override
                        public void selectCanceled() {

                        }
                    });

                    // The picker is shown only when the two-entry list was built.
                    if (citiesList.size() != 0) {
                        selectDialogUtil.showCityPicker(null, 0, citiesList, selectArray);
                    }
                }

                break;
            case R.id.left_img:
                this.finish();
                break;
            case R.id.right_text:
                // Fields are checked in order nickname, due date, weight, city; the first empty
                // one stops the save with a toast.
                nickNameStr = input_nickname.getText().toString();
                if (TextUtils.isEmpty(nickNameStr)) {
                    Toast.makeText(this, "请输入您的昵称", Toast.LENGTH_LONG).show();
                    return;
                }
                prebornStr = preborn_day.getText().toString();
                if (TextUtils.isEmpty(prebornStr)) {
                    Toast.makeText(this, "请选择您的预产期", Toast.LENGTH_LONG).show();
                    return;
                }
                pregnantWeightStr = pregnant_weight.getText().toString();
                if (TextUtils.isEmpty(pregnantWeightStr)) {
                    Toast.makeText(this, "请输入您的孕前体重", Toast.LENGTH_LONG).show();
                    return;
                }
                cityStr = city_selected.getText().toString();
                if (TextUtils.isEmpty(cityStr)) {
                    Toast.makeText(this, "请选择您的所在城市", Toast.LENGTH_LONG).show();
                    return;
                }
                // The comparison is against the last saved values, which are updated only after a
                // successful save (in onEvent), so resending unchanged data is refused.
                if (nickNameStr.equals(display_name) && cityStr.equals(city) && yc_date.equals(prebornStr) && pregnantWeight.equals(pregnantWeightStr)) {
                    Toast.makeText(this, "没有修改资料信息", Toast.LENGTH_LONG).show();
                    return;
                }

                // The save is tagged with requestIndex 1 so onEvent copies the views into the
                // saved fields on success.
                loadingDialog.show();
                requestIndex = 1;
                dataMap = new HashMap<>();
                dataMap.put("actor_id", app.actor_id);
                dataMap.put("display_name", nickNameStr);
                dataMap.put("pre_date", prebornStr);
                dataMap.put("pre_weight", pregnantWeightStr);
                dataMap.put("city", cityStr);
                app.requestModel.postData(RequestAddress.UPDATE_USER_INFO, dataMap);

                break;
        }
    }

    /**
     * 选择日期
     */
    private void selectShowPicker(String title, final TextView inputText, final boolean checkDate) {
        // Builds the date text as year-month-day with month and day padded to two digits, so month
        // 3 and day 7 become 03 and 07; the date check runs only when checkDate is true, which the
        // one caller passes.
        SelectDialogUtil.SelectFinish selectFinish = new SelectDialogUtil.SelectFinish() {
            @Override
            public void selectFinish(List<Integer> selectItems) {
                String selectedDateStr = String.format("%d-%02d-%02d", selectItems.get(0), selectItems.get(1), selectItems.get(2));
                if (!checkDate || checkDate(selectedDateStr)) {
                    inputText.setText(selectedDateStr);
                    // preborn_day was just set above, so this holds the newly picked date; the
                    // warning appears only when it differs from the saved yc_date, and its cancel
                    // button puts yc_date back.
                    String oldYcDateStr = UserInfoActivity.this.preborn_day.getText().toString();
                    if (false == yc_date.equals(oldYcDateStr)) {
                        showWarningDialog();
                    }
                }
            }

            @Override
            public void selectCanceled() {

            }
        };
        SelectDialogUtil selectDialogUtil = new SelectDialogUtil(this, title, selectFinish);
        selectDialogUtil.showDatePicker();
    }

    /**
     * 显示警告对话框
     */
    private void showWarningDialog() {
        // Offers two choices after a due date change: "好的" just closes and keeps the new date,
        // "暂不修改" closes and restores the saved yc_date.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View myView = inflater.inflate(R.layout.dialog_confirm_layout, null);
        TextView big_text = myView.findViewById(R.id.big_text);
        TextView small_text = myView.findViewById(R.id.small_text);
        Button btn_cancel = myView.findViewById(R.id.btn_cancel);
        Button btn_login = myView.findViewById(R.id.btn_login);
        ImageView icon = myView.findViewById(R.id.icon);
        btn_login.setText("好的");
        btn_cancel.setText("暂不修改");
        big_text.setText("提示");
        small_text.setText("您修改了预产期，任务将进行重新调整");
        icon.setImageResource(R.drawable.red_warning_icon);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                preborn_day.setText(yc_date);
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close it, so the user must pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(myView);
        dialog.show();
    }

    /**
     * 检查时间，不能小于今天
     *
     * @param seletedDateStr
     */
    private boolean checkDate(String seletedDateStr) {
        // Today is truncated to midnight, so a date is refused with a toast only when it falls
        // before the start of today.
        boolean checkBool = true;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date selectDate = DateUtil.convertStrToDate(seletedDateStr);
        Date currentDate = calendar.getTime();
        if (selectDate.before(currentDate)) {
            Toast.makeText(this, "预产期不能小于今天", Toast.LENGTH_LONG).show();
            checkBool = false;
        }
        return checkBool;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera wrote its photo to the file given as EXTRA_OUTPUT, so this step reads that
        // file and runs before the null check on data.
        if (requestCode == PHOTO_GRAPH && resultCode == RESULT_OK) {
            File temp = new File(fileRootDir, fileName);
            startPhotoZoom(Uri.fromFile(temp));
        }

        // Gallery and crop results carry their payload in data, so without it there is nothing
        // more to do.
        if (data == null) {
            return;
        }

        // The gallery result arrives under PHOTO_ZOOM and its picked image goes straight to
        // cropping.
        if (requestCode == PHOTO_ZOOM) {
            startPhotoZoom(data.getData());
        }

        // The crop result is the last step: its bitmap is written to savaFilePath and uploaded
        // under requestIndex 2.
        if (requestCode == PHOTO_RESOULT) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                loadingDialog.show();
                Bitmap photo = extras.getParcelable("data");
                FileUtil.bitmapWriteToCacheDir(photo, savaFilePath);
                requestIndex = 2;
                app.requestModel.fileUpload(RequestAddress.UPLOAD_IMG, new File(savaFilePath));
            }
        }
    }

    /**
     * 裁剪照片
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // Cropping is fixed at 1:1 and 300x300. With return-data set, the bitmap comes back in the
        // "data" extra read in onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_RESOULT);
    }


    /**
     * 显示重新加载对话框
     */
    private void showReloadDialog() {
        // The retry button repeats the failed request according to requestIndex, while cancel only
        // closes; unlike the warning dialog this one may be dismissed by touching outside.
        View myView = inflater.inflate(R.layout.dialog_confirm_layout, null);
        TextView big_text = myView.findViewById(R.id.big_text);
        TextView small_text = myView.findViewById(R.id.small_text);
        LinearLayout button_layout = myView.findViewById(R.id.button_layout);
        Button btn_cancel = myView.findViewById(R.id.btn_cancel);
        Button btn_login = myView.findViewById(R.id.btn_login);
        Button btn_confirm = myView.findViewById(R.id.btn_confirm);
        ImageView icon = myView.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.red_warning_icon);
        // Only the cancel and retry buttons stay visible; the single confirm button is hidden.
        button_layout.setVisibility(View.VISIBLE);
        btn_confirm.setVisibility(View.GONE);
        big_text.setText("网络加载失败");
        small_text.setText("请重试");
        btn_login.setText("重试");
        final Dialog dialog = new Dialog(this, R.style.dialog);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The city list retry reuses dataMap, and the save retry rebuilds the map from the
                // strings stored at the last save click.
                if (UserInfoActivity.this.requestIndex == 0) {
                    loadingDialog.show();
                    app.requestModel.getData(RequestAddress.GET_CITIES, dataMap);
                } else if (UserInfoActivity.this.requestIndex == 1) {
                    loadingDialog.show();
                    requestIndex = 1;
                    dataMap = new HashMap<>();
                    dataMap.put("actor_id", app.actor_id);
                    dataMap.put("display_name", nickNameStr);
                    dataMap.put("pre_date", prebornStr);
                    dataMap.put("pre_weight", pregnantWeightStr);
                    dataMap.put("city", cityStr);
                    app.requestModel.postData(RequestAddress.UPDATE_USER_INFO, dataMap);
                } else if (UserInfoActivity.this.requestIndex == 2) {
                    app.requestModel.fileUpload(RequestAddress.UPLOAD_IMG, new File(savaFilePath));
                }
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(myView);
        dialog.show();
    }

    /**
     * Callbacks from the picture dialog; both start an activity whose result goes to
     * onActivityResult.
     */
    public class ImpSelectPicture implements ShowSelectPictureDialogUtil.SelectPictureInterface {

        @Override
        public void takePhoto() {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // 创建保存文件，成功后再拍照
            if (FileUtil.CreateFile(savaFilePath)) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileRootDir, fileName)));
                startActivityForResult(intent, PHOTO_GRAPH);

            }
        }

        @Override
        public void takePhotoAlbum() {
            // Picks from external storage images; the result comes back under PHOTO_ZOOM and is
            // sent to cropping.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
            startActivityForResult(intent, PHOTO_ZOOM);
        }
    }

}
