package com.bradatra.pregnant.activity.login_part;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;

import org.junit.Test;

public class LaunchTest extends AppCase {

    @Test
    public void firstLaunchShowsLeadPageThenLogin() {
        StartActivity_ start = launch(StartActivity_.class);
        idleFor(1000);
        LeadActivity_ lead = follow(LeadActivity_.class);
        assertTrue(start.isFinishing());

        click(lead, R.id.btn_start);
        LoginActivity_ login = follow(LoginActivity_.class);
        assertNotNull(login.findViewById(R.id.input_phone));
        assertNotNull(login.findViewById(R.id.btn_login));
    }
}
