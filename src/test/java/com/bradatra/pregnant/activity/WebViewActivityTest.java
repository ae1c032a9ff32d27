/*
 * Checks that the web screen takes its header text from the "title" extra and loads the "url"
 * extra into its WebView, that the backend answers that url with a page, and that the left header
 * image finishes the screen.
 */
package com.bradatra.pregnant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.utils.RequestAddress;

import org.junit.Test;

public class WebViewActivityTest extends AppCase {

    @Test
    public void showsTheTitleLoadsTheUrlAndBackCloses() throws Exception {
        WebViewActivity_ w = launch(WebViewActivity_.class, new Intent(app(), WebViewActivity_.class)
                .putExtra("title", "关于我们").putExtra("url", RequestAddress.ABOUT_US));
        assertEquals("关于我们", text(w, R.id.header_title));
        assertEquals(RequestAddress.ABOUT_US, shadowOf(w.web_view).getLastLoadedUrl());
        // Fetches the same url straight from the backend to check that it answers with HTML.
        assertTrue(page(RequestAddress.ABOUT_US).contains("<html"));
        click(w, R.id.left_img);
        assertTrue(w.isFinishing());
    }
}
