/*
 * Tests the info-completion screen: the location comes from system properties, the city list is
 * asked from the backend behind a loading dialog, and each field is filled through a wheel-picker
 * dialog whose wheels the test turns directly. The first test walks the due-date, last-period,
 * cycle and city pickers and checks what is handed to the main screen. The second stops the server
 * so the city list fails, cancels the retry, and checks that the located city is still sent.
 */
package com.bradatra.pregnant.activity.login_part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.main_part.MainActivity_;

import java.time.LocalDate;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class CompleteInfoTest extends AppCase {
    static final String PHONE = "13500135000";

    /**
     * The location properties are cleared after every test, so a later test does not start with a
     * located city.
     */
    @After
    public void clearLocation() {
        System.clearProperty("location.province");
        System.clearProperty("location.city");
    }

    /** Opens a picker of the screen, turns its wheels to the given items (left to right) and confirms. */
    private void pick(CompleteInfoActivity_ info, int field, int... items) {
        click(info, field);
        // Items turn the wheels left to right, so two items set the left and middle-left wheels;
        // with no items the picker's current selection is confirmed as it stands.
        int[] wheels = {R.id.left_picker, R.id.middle_left_picker, R.id.right_picker};
        for (int i = 0; i < items.length; i++)
            ((WheelView) ShadowDialog.getLatestDialog().findViewById(wheels[i])).setCurrentItem(items[i]);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
    }

    @Test
    public void completeInfoFromPickersAndLocationOpensMain() throws Exception {
        storeLogin(PHONE, register(PHONE, "123456"));
        System.setProperty("location.province", "北京市");
        System.setProperty("location.city", "海淀区");
        CompleteInfoActivity_ info = launch(CompleteInfoActivity_.class);
        assertEquals("北京市-海淀区", text(info, R.id.select_city));
        // Pickers are used only after the loading dialog closes, so the city wheels have the list.
        waitFor("city list", () -> !info.loadingDialog.isShowing());

        // Item 0 of the first wheel is refused with a toast and leaves the field empty; item 2
        // then shows today's date one year on.
        pick(info, R.id.select_preborn_day, 0);
        waitForToast("预产期不能小于今天");
        assertEquals("", text(info, R.id.select_preborn_day));
        pick(info, R.id.select_preborn_day, 2);
        assertEquals(LocalDate.now().plusYears(1).toString(), text(info, R.id.select_preborn_day));

        // The compute part takes the due date from the last period and the cycle instead of the
        // date picker.
        click(info, R.id.compute_preborn_part);
        pick(info, R.id.select_last_yj);
        // Item 10 of the cycle wheel reads as 30 days.
        pick(info, R.id.select_menstrual_cycle, 10);
        assertEquals("30天", text(info, R.id.select_menstrual_cycle));
        pick(info, R.id.select_city, 2, 1);
        assertEquals("广东省-深圳市", text(info, R.id.select_city));

        click(info, R.id.btn_confirm);
        waitForToast("请输入您的孕前体重");
        type(info, R.id.input_pregnant_weight, "52.5");
        click(info, R.id.btn_confirm);
        String main = waitForStart(MainActivity_.class).getStringExtra("jsonData");
        // The city code kept for sending is the picked city's code from the list, not the shown
        // text.
        assertEquals("440300", ((Map<?, ?>) ReflectionHelpers.getField(info, "dataMap")).get("city_code"));
        // From the last period confirmed at its default and the 30-day cycle, the due date handed
        // on is today plus 282 days, with the picked city.
        assertTrue(main, main.contains("\"yc_date\":\"" + LocalDate.now().plusDays(282) + "\"") && main.contains("广东省-深圳市"));
    }

    @Test
    public void locatedCityIsSentWhenTheCityListFailed() throws Exception {
        storeLogin(PHONE, register(PHONE, "123456"));
        // With the server stopped the city-list request fails, so the screen offers a retry
        // dialog.
        StubServer.stop();
        System.setProperty("location.province", "北京市");
        System.setProperty("location.city", "海淀区");
        CompleteInfoActivity_ info = launch(CompleteInfoActivity_.class);
        waitFor("retry dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        StubServer.start(); // a fresh server: the same account again
        // The new tokens are stored so the restarted server accepts the confirm call.
        storeLogin(PHONE, register(PHONE, "123456"));
        pick(info, R.id.select_preborn_day, 2);
        type(info, R.id.input_pregnant_weight, "52.5");
        click(info, R.id.btn_confirm);
        String main = waitForStart(MainActivity_.class).getStringExtra("jsonData");
        // With no city list, the located province and city still go out as the city.
        assertTrue(main, main.contains("北京市-海淀区"));
    }
}
