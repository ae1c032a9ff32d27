package com.bradatra.pregnant.activity.login_part;

import android.content.Intent;

import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * The lead page shown on the first launch; its button opens login.
 */
@EActivity(R.layout.activity_lead)
public class LeadActivity extends BaseActivity {

    @Override
    public void initView() {
    }

    @Override
    public void requestAgain(JsonData jsonData) {
        // Sends no requests.
    }

    @Click(R.id.btn_start)
    public void startClicked() {
        goToNextActivity(new Intent(this, LoginActivity_.class));
        finish();
    }
}
