/*
 * Shows a web page in a WebView with JavaScript enabled, taking the page url and header title from
 * intent extras. The left image acts as a back button that closes the screen with a slide-right
 * transition, and Umeng analytics is told of each resume and pause.
 */
package com.bradatra.pregnant.activity;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.pregnant.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.web_layout)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class WebViewActivity extends Activity {

    @ViewById
    ImageView left_img;
    @ViewById
    WebView web_view;
    @ViewById
    TextView header_title;

    @Extra
    String url;
    @Extra
    String title;

    /**
     * Runs after the views are bound and the extras are injected, so url and title are set before
     * loading.
     */
    @AfterViews
    public void initView(){
        left_img.setVisibility(View.VISIBLE);
        header_title.setText(title);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.loadUrl(url);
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

    @Click({R.id.left_img})
    public void viewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_img:
                this.finish();
                // Placed after finish so closing uses the slide-right animation instead of the
                // default.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

        }
    }


}
