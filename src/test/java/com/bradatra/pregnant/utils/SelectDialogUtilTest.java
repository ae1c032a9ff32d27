/*
 * Drives SelectDialogUtil in a Robolectric activity and records the index list its SelectFinish
 * callback reports after ok is pressed.
 */
package com.bradatra.pregnant.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SelectDialogUtilTest extends AppCase {
    private List<Integer> result;

    private SelectDialogUtil dialog(String title) {
        return new SelectDialogUtil(Robolectric.setupActivity(Activity.class), title, new SelectDialogUtil.SelectFinish() {
            @Override
            public void selectFinish(List<Integer> selectItems) {
                result = selectItems;
            }

            @Override
            public void selectCanceled() {
            }
        });
    }

    private static ArrayList list(Object... items) {
        return new ArrayList(Arrays.asList(items));
    }

    private static void ok() {
        // Clicks ok on the most recently shown dialog, then calls idle() before the test reads
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
    }

    @Test
    public void okAgainOnTheSameDialogReportsOnlyItsSelection() {
        SelectDialogUtil cycle = dialog("月经周期");
        cycle.showCustomePicker(null, -1, list(list("28天", "29天", "30天")));
        ok();
        // Reopening and confirming the same dialog must report one index, not the first selection
        // again.
        cycle.showDialog();
        ok();
        assertEquals(List.of(1), result);
    }

    @Test
    public void savedCityNotInTheListOpensAtAListedOne() {
        ArrayList cities = list(list("北京市", "广东省"), list(list("东城区"), list("广州市", "深圳市")));
        // The saved province is not listed, so the picker falls back to the first province and its
        // first city: 0, 0.
        dialog("所在城市").showCityPicker(null, 0, cities, "上海市-黄浦区".split("-"));
        ok();
        assertEquals(List.of(0, 0), result);
        // The province is listed but its city is not, so the picker keeps province 1 and takes its
        // first city: 1, 0.
        dialog("所在城市").showCityPicker(null, 0, cities, "广东省-珠海市".split("-"));
        ok();
        assertEquals(List.of(1, 0), result);
    }
}
