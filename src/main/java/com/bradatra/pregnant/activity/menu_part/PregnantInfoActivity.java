/*
 * Shows prenatal checkup knowledge as a web page for one of 16 checkup stages, chosen from a
 * circular label strip. The starting stage comes from pregnantWeekIndex when it is non-zero;
 * otherwise the weekNumber extra is mapped through getWeekIndex and the result is written back to
 * pregnantWeekIndex. Stages count from 1 and strip positions from 0, so one is added or subtracted
 * when converting between them. Every selection builds a check_ address with getUrl and loads it
 * through showWebView.
 */
package com.bradatra.pregnant.activity.menu_part;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;
import com.bradatra.pregnant.customeview.HorizontalCircleView;
import com.bradatra.pregnant.utils.OtherUtil;
import com.bradatra.pregnant.utils.RequestAddress;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pregnant_info)
public class PregnantInfoActivity extends BaseActivity {
    @ViewById
    TextView header_title;
    @ViewById
    ImageView left_img;
    @ViewById
    LinearLayout left_layout;
    @ViewById
    HorizontalCircleView horizotal_circle_view;

    @ViewById
    WebView web_view;

    @Extra
    String weekNumber;

    /**
     * Current stage, 1 to 16; equals the strip position plus one.
     */
    private int weekIndex;

    /**
     * One label per stage in stage order, so stage n is at index n-1, and the 16 results of
     * getWeekIndex cover every entry.
     */
    private String[] selectItems = { "5~7周 确认怀孕", "8周 孕妇建档", "12周 第一次", "16周 第二次",
            "20周 第三周", "24周 第四次", "28周 第五次", "30周 第六次", "32周 第七次", "34周 第八次", "36周 第九次",
            "37周 第十次", "38周 第十一次", "39周 第十二次", "40周 第十三次", "41周 第十四次" };

    List<String> items;


    @Override
    public void initView() {

        header_title.setText("产检知识");
        left_img.setVisibility(View.VISIBLE);

        MobclickAgent.onEvent(PregnantInfoActivity.this, "knowledge");

        // 0 means no stage has been chosen yet. An empty or missing extra falls back to week 1,
        // which maps to stage 1, while a non-numeric extra makes Integer.valueOf throw.
        if(pregnantWeekIndex ==0) {
            if (TextUtils.isEmpty(weekNumber)) {

                weekNumber = "1";
            }
            weekIndex = getWeekIndex(Integer.valueOf(weekNumber));

            pregnantWeekIndex =weekIndex;
        }else{
            weekIndex =pregnantWeekIndex;
        }

        items = new ArrayList<String>();
        Collections.addAll(items, selectItems);

        horizotal_circle_view.setItemList(items);
        horizotal_circle_view.setSelectedIndex(weekIndex - 1);
        // The radius is 14% of the screen width, half of 28%, so a 1080 px screen gives 151.2 px.
        horizotal_circle_view.setCenterRadiu(dm.widthPixels * 0.28f * 0.5f);
        horizotal_circle_view.setTextSize((int) OtherUtil.convertDimensionInDifferentDevice(this, getResources().getDimension(R.dimen.size_85)));

        horizotal_circle_view.setOnClick(new HorizontalCircleView.OnClick() {
            @Override
            public void onClick(View item, int position) {
                // Writing back to pregnantWeekIndex makes a later initView start at this stage
                // instead of using the extra.
                weekIndex = position + 1;
                pregnantWeekIndex =weekIndex;
                showWebView(getUrl(weekIndex));
            }
        });

        String url = getUrl(weekIndex);


        showWebView(url);

    }

    @Override
    public void requestAgain(JsonData jsonData) {

    }

    private String getUrl(int weekNumber) {

        String url = RequestAddress.GET_PREGNANT_INFO;

        // The stage becomes the check_id, so stage 3 requests check_id=check_3, placed after the
        // login's actor_id and access_token.
        url = url + "?actor_id=" + app.actor_id +
                "&access_token=" + app.access_token + "&check_id=" + "check_" + weekNumber;


        return url;
    }


    private void showWebView(String url) {

        // The query holds the login's actor_id and access_token, which stay out of the log.
        Log.d("dure","web url = "+url.split("\\?")[0]);
        web_view.getSettings().setJavaScriptEnabled(true);

        web_view.setEnabled(false);

        web_view.loadUrl(url);
    }


    /**
     * Maps a week to the latest checkup stage whose week does not exceed it. Week 7 or below,
     * including 0 and negatives, gives 1; week 9 gives 2; week 25 gives 6 ("24周 第四次"); week 41 or
     * later gives 16. Every branch assigns index, so the initial 7 is never returned.
     */
    private int getWeekIndex(int weekNumber) {

        int index = 7;

        if (weekNumber <= 7) {
            index = 1;
        } else if (weekNumber < 12) {
            index = 2;
        } else if (weekNumber < 16) {
            index = 3;
        } else if (weekNumber < 20) {
            index = 4;
        } else if (weekNumber < 24) {
            index = 5;
        } else if (weekNumber < 28) {
            index = 6;
        } else if (weekNumber < 30) {
            index = 7;
        } else if (weekNumber < 32) {
            index = 8;
        } else if (weekNumber < 34) {
            index = 9;
        } else if (weekNumber < 36) {
            index = 10;
        } else if (weekNumber < 37) {
            index = 11;
        } else if (weekNumber < 38) {
            index = 12;
        } else if (weekNumber < 39) {
            index = 13;
        } else if (weekNumber < 40) {
            index = 14;
        } else if (weekNumber < 41) {
            index = 15;
        } else {
            index = 16;
        }
        return index;
    }

    @Override
    protected void onResume() {
        // Only analytics session tracking happens here; this screen does not use the event bus.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Click({R.id.left_img})
    public void viewClicked(View view) {
        switch (view.getId()) {

            case R.id.left_img:
                finish();
                break;
        }
    }
}
