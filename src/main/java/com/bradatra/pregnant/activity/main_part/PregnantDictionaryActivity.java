/*
 * Shows the pregnancy guide as a web page for one day (1 to 280) or one week (1 to 40), chosen
 * from a horizontal label strip and two tabs. initView fills the strip from the type extra,
 * selects the launch dayNumber or weekNumber, and loads the matching page. A week start goes
 * through viewClicked, which rebuilds the strip, restyles the tabs and slides the indicator line.
 * Item clicks and tab clicks both build the address with getUrl and pass it to showWebView. The
 * type field is shared state: each tab click overwrites it, and item clicks read it to choose
 * between day and week pages.
 */
package com.bradatra.pregnant.activity.main_part;

import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;
import com.bradatra.pregnant.customeview.HorizontalView;
import com.bradatra.pregnant.utils.OtherUtil;
import com.bradatra.pregnant.utils.RequestAddress;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 孕期宝典
 */

@EActivity(R.layout.activity_pregnant_dictionary)
public class PregnantDictionaryActivity extends BaseActivity {
    @ViewById
    TextView header_title;
    @ViewById
    LinearLayout left_layout;
    @ViewById
    ImageView left_img;

    @ViewById
    HorizontalView horizotal_view;

    @ViewById
    WebView web_view;

    /**
     * Sent as canon_type by every getUrl call; viewClicked overwrites it with "week" or "day", so
     * after any tab click it no longer holds the launch value.
     */
    @Extra
    String type; //"day","week"
    /**
     * Both numbers are decimal strings counted from 1 and become 0-based strip indexes, so "12"
     * selects index 11. Each must parse with Integer.valueOf whenever its strip is built, and that
     * includes the other tab's number once that tab is clicked.
     */
    @Extra
    String weekNumber;
    @Extra
    String dayNumber;

    /**
     * Labels of the strip currently shown, replaced by a new list each time the strip is rebuilt.
     */
    List<String> items;


    @ViewById
    TextView week_dictionary;

    @ViewById
    TextView day_dictionary;

    @ViewById
    ImageView indicator_line;


    @Override
    public void initView() {

        header_title.setText("孕期宝典");
        left_img.setVisibility(View.GONE);

        left_layout.setVisibility(View.VISIBLE);
        // Puts the indicator on the day slot first; a week start then moves it on through
        // viewClicked.
        moveToStartPosition();
        items = new ArrayList<String>();

        // Any type other than "day" takes the week branch, including "week" and "weekNumber".
        if ("day".equals(type)) {
            for (int i = 1; i <= 280; i++) {
                items.add(String.valueOf(i) + "天");
            }
            horizotal_view.setItemList(items);
            horizotal_view.setSelectedIndex(Integer.valueOf(dayNumber) - 1);
        } else {
            // Week labels run 1周 to 40周, here and in the week tab.
            for (int i = 1; i <= 40; i++) {
                items.add(String.valueOf(i) + "周");
            }
            horizotal_view.setItemList(items);
            horizotal_view.setSelectedIndex(Integer.valueOf(weekNumber) - 1);
        }

        // The dimension is converted for this device and then cast to int, which drops any
        // fraction.
        horizotal_view.setTextSize((int) OtherUtil.convertDimensionInDifferentDevice(this, getResources().getDimension(R.dimen.size_60)));
        horizotal_view.setOnClick(new HorizontalView.OnClick() {
            @Override
            public void onClick(View item, int position) {
                // position is 0-based, so the first item (0) requests number "1". The click does
                // not change dayNumber or weekNumber, so a later tab click reselects the launch
                // values.
                showWebView(getUrl(type, position + 1 + ""));
            }
        });
        // A week start ("week", or "weekNumber" as the main screen's week tile sends it) switches
        // to the week tab.
        if ("week".equals(type) || "weekNumber".equals(type)) {
            viewClicked(week_dictionary);
            // viewClicked has already set type to "week", so this address carries canon_type=week
            // even when the extra was "weekNumber".
            showWebView(getUrl(type, weekNumber));
        } else {
            showWebView(getUrl(type, dayNumber));
        }

    }

    @Override
    public void requestAgain(JsonData jsonData) {

    }

    /**
     * Appends the login's actor_id and access_token, then type and number, to GET_DICTIONARY_HTML
     * as query parameters in that order; type "day" with number "15" ends in
     * &canon_type=day&canon_date=15.
     */
    private String getUrl(String type, String number) {

        String url = RequestAddress.GET_DICTIONARY_HTML;

        url = url + "?actor_id=" + app.actor_id +
                "&access_token=" + app.access_token + "&canon_type=" + type + "&canon_date=" + number;


        return url;
    }


    private void showWebView(String url) {

        // JavaScript is switched on before every load because every tab and item change comes
        // through here.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setEnabled(false);
        web_view.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The event bus registration lasts only while the screen is resumed, and the isRegistered
        // checks stop a repeated pause or resume from unregistering or registering twice.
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
     * Slides the indicator between the two tab slots: 1 moves it to the week slot and -1 back to
     * the day slot. If the screen is 1080 px wide and size_100 resolves to 100 px, half is 540 and
     * quarter is 270, so 1 animates from 170 to 710 and -1 animates from 710 to 170. Integer
     * division drops odd pixels, so 1081 px still gives 540 and 270.
     */
    private void moveIndicator(int index) {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int halfScreenWidth = screenWidth / 2; //屏幕的1/2宽度
        int quarterScreenWidth = halfScreenWidth / 2;// 屏幕的1/4宽度
        int lineWidth = getResources().getDimensionPixelSize(R.dimen.size_100);// 指示线的宽度

        Matrix matrix = new Matrix();
        matrix.postTranslate(halfScreenWidth + index * quarterScreenWidth - lineWidth, 0);

        indicator_line.setImageMatrix(matrix);// 设置动画初始位置

        TranslateAnimation animation = new TranslateAnimation(
                halfScreenWidth - index * quarterScreenWidth - lineWidth,
                halfScreenWidth + index * quarterScreenWidth - lineWidth,
                0, 0);
        // setFillAfter keeps the line at the animation's end point; without it the line returns to
        // its starting place after the 300 ms run.
        animation.setFillAfter(true);
        animation.setDuration(300);
        indicator_line.startAnimation(animation);

    }


    /**
     * Animates from x 0 to quarter width minus line width, which is the same point
     * moveIndicator(-1) ends at, give or take one pixel of integer division. With the sizes above
     * that point is 170 px.
     */
    private void moveToStartPosition() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int halfScreenWidth = screenWidth / 2; //屏幕的1/2宽度
        int quarterScreenWidth = halfScreenWidth / 2;// 屏幕的1/4宽度
        int lineWidth = getResources().getDimensionPixelSize(R.dimen.size_100);// 指示线的宽度

        TranslateAnimation animation = new TranslateAnimation(
                0,
                quarterScreenWidth - lineWidth,
                0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        indicator_line.startAnimation(animation);

    }

    /**
     * Handles back and both tabs, and initView also calls it directly with week_dictionary. Each
     * tab case runs the same steps in order: set type, rebuild and select the strip, restyle both
     * tabs (the selected one pink at size_50, the other gray at size_45), move the indicator, then
     * load the page.
     */
    @Click({R.id.left_layout, R.id.week_dictionary, R.id.day_dictionary})
    public void viewClicked(View view) {
        switch (view.getId()) {


            case R.id.left_layout:
                finish();
                break;
            case R.id.week_dictionary:
                type = "week";
                items = new ArrayList<String>();
                for (int i = 1; i <= 40; i++) {
                    items.add(String.valueOf(i) + "周");

                }
                horizotal_view.setItemList(items);
                horizotal_view.setSelectedIndex(Integer.valueOf(weekNumber) - 1);

                week_dictionary.setTextColor(getResources().getColor(R.color.pink_pressed));
                day_dictionary.setTextColor(getResources().getColor(R.color.gray_description));

                // setTextSize(float) reads scaled pixels, so each pixel dimension goes through
                // pixelToDip first.
                week_dictionary.setTextSize(OtherUtil.pixelToDip(this, getResources().getDimensionPixelSize(R.dimen.size_50)));
                day_dictionary.setTextSize(OtherUtil.pixelToDip(this, getResources().getDimensionPixelSize(R.dimen.size_45)));

                moveIndicator(1);
                showWebView(getUrl(type, weekNumber));


                break;
            case R.id.day_dictionary:
                type = "day";
                items = new ArrayList<String>();
                for (int i = 1; i <= 280; i++) {
                    items.add(String.valueOf(i) + "天");
                }
                horizotal_view.setItemList(items);
                horizotal_view.setSelectedIndex(Integer.valueOf(dayNumber) - 1);
                week_dictionary.setTextColor(getResources().getColor(R.color.gray_description));
                day_dictionary.setTextColor(getResources().getColor(R.color.pink_pressed));

                day_dictionary.setTextSize(OtherUtil.pixelToDip(this, getResources().getDimensionPixelSize(R.dimen.size_50)));
                week_dictionary.setTextSize(OtherUtil.pixelToDip(this, getResources().getDimensionPixelSize(R.dimen.size_45)));


                moveIndicator(-1);

                showWebView(getUrl(type, dayNumber));

                break;
        }
    }
}
