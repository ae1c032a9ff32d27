/*
 * Tests for the profile screen: editing and saving fields, due date checks, and the avatar from
 * the album or the camera through crop and upload. fromMain, also used by SettingActivityTest,
 * stores a paid login, opens the main screen with its info, waits for that screen's update dialog,
 * then clicks a view and follows the started activity. dialog() returns the latest shown dialog,
 * which the wheel pickers and the confirm dialogs reuse. shown() reads the user info from the
 * server again, so saves are checked on the server's side.
 */
package com.bradatra.pregnant.activity.menu_part;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatra.pregnant.AppCase;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;
import com.bradatra.pregnant.activity.main_part.MainActivity_;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserInfoActivityTest extends AppCase {
    /**
     * Computed once when the class loads; a test running across midnight would see an older date.
     */
    static final String DUE = LocalDate.now().plusDays(100).toString();

    /** Logs a paid account in, opens the main screen with its user info and from there the screen behind viewId. */
    static <T extends Activity> T fromMain(int viewId, Class<T> cls) throws Exception {
        storeLogin("13800000006", paidAccount("13800000006", DUE));
        MainActivity_ main = launch(MainActivity_.class, new Intent(app(), MainActivity_.class).putExtra("jsonData", userInfo()));
        // Waits for the main screen's version reply before clicking, so the dialog does not come
        // up over the next screen.
        waitFor("main's update check", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        click(main, viewId);
        return follow(main, cls);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static JSONObject shown() throws Exception {
        return new JSONObject(userInfo()).getJSONObject("response");
    }

    @Test
    public void profileShowsAndSavesChanges() throws Exception {
        UserInfoActivity_ u = fromMain(R.id.header_img, UserInfoActivity_.class);
        assertEquals("小雨", text(u, R.id.input_nickname));
        assertEquals(DUE, text(u, R.id.preborn_day));
        // The weight is shown with one decimal.
        assertEquals("55.0", text(u, R.id.pregnant_weight));
        assertEquals("北京市-东城区", text(u, R.id.city_selected));
        click(u, R.id.right_text);
        // Saving with nothing changed only shows this toast.
        assertEquals("没有修改资料信息", ShadowToast.getTextOfLatestToast());

        type(u, R.id.input_nickname, "小云");
        type(u, R.id.pregnant_weight, "52.5");
        click(u, R.id.city_selected); // no cached list: fetched, then the picker opens
        waitFor("city picker", () -> dialog().findViewById(R.id.left_picker) != null);
        ((WheelView) dialog().findViewById(R.id.left_picker)).setCurrentItem(2);
        ((WheelView) dialog().findViewById(R.id.middle_left_picker)).setCurrentItem(1);
        dialog().findViewById(R.id.ok_btn).performClick();
        assertEquals("广东省-深圳市", text(u, R.id.city_selected));
        click(u, R.id.preborn_day);
        ((WheelView) dialog().findViewById(R.id.left_picker)).setCurrentItem(2); // next year
        dialog().findViewById(R.id.ok_btn).performClick();
        // Changing the due date raises a warning; its btn_login accepts the new date.
        dialog().findViewById(R.id.btn_login).performClick(); // the warning's "好的"
        String date = text(u, R.id.preborn_day);
        assertNotEquals(DUE, date);
        click(u, R.id.right_text);
        waitForToast("信息修改成功");
        // shown() reads from the server, so these values prove that the save reached it.
        JSONObject info = shown();
        assertEquals("小云", info.getString("display_name"));
        assertEquals(52.5, info.getDouble("pyc_weight"), 0);
        assertEquals("广东省-深圳市", info.getString("city"));
        assertEquals(date, info.getString("yc_date"));

        // A new instance reads the saved profile; the city list is now cached from the earlier
        // fetch.
        UserInfoActivity_ again = launch(UserInfoActivity_.class);
        assertEquals("小云", text(again, R.id.input_nickname));
        click(again, R.id.city_selected); // cached list: the picker opens at once on the saved city
        assertEquals(2, ((WheelView) dialog().findViewById(R.id.left_picker)).getCurrentItem());
        assertEquals(1, ((WheelView) dialog().findViewById(R.id.middle_left_picker)).getCurrentItem());
    }

    @Test
    public void dueDateBeforeTodayRefusedOtherWarnsAndCanBeUndone() throws Exception {
        UserInfoActivity_ u = fromMain(R.id.header_img, UserInfoActivity_.class);
        click(u, R.id.preborn_day);
        ((WheelView) dialog().findViewById(R.id.left_picker)).setCurrentItem(0); // last year
        // A date before today is refused with a toast and the field keeps DUE.
        dialog().findViewById(R.id.ok_btn).performClick();
        assertEquals("预产期不能小于今天", ShadowToast.getTextOfLatestToast());
        assertEquals(DUE, text(u, R.id.preborn_day));

        click(u, R.id.preborn_day); // today
        dialog().findViewById(R.id.ok_btn).performClick();
        // Today is not before today, so it is accepted and the warning follows.
        assertEquals(LocalDate.now().toString(), text(u, R.id.preborn_day));
        assertEquals("您修改了预产期，任务将进行重新调整", ((TextView) dialog().findViewById(R.id.small_text)).getText().toString());
        // Cancelling the warning puts the field back to DUE.
        dialog().findViewById(R.id.btn_cancel).performClick(); // "暂不修改"
        assertEquals(DUE, text(u, R.id.preborn_day));
    }

    @Test
    public void avatarFromAlbumOrCameraIsCroppedAndUploaded() throws Exception {
        UserInfoActivity_ u = fromMain(R.id.header_img, UserInfoActivity_.class);
        ImageView head = u.findViewById(R.id.head_img);
        // fromMain uploads no avatar, so the image starts empty.
        assertNull(head.getDrawable());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        click(u, R.id.head_img);
        dialog().findViewById(R.id.photo_album_btn).performClick();
        IntentForResult pick = shadowOf(u).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked image's URI goes straight into the crop request.
        shadowOf(u).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(u).getNextStartedActivityForResult().intent.getData());

        click(u, R.id.head_img);
        dialog().findViewById(R.id.take_photo_btn).performClick();
        IntentForResult camera = shadowOf(u).getNextStartedActivityForResult();
        // The camera writes to the EXTRA_OUTPUT URI, and that same URI is handed to crop.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(u).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(u).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photo, crop.intent.getData());

        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The cropped bitmap arrives in the "data" extra; its upload sets the static
        // BaseActivity.avatar to the server's URL.
        shadowOf(u).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor("uploaded", () -> BaseActivity.avatar.startsWith(HOST + "/avatar/"));
        assertEquals(BaseActivity.avatar, shown().getString("avatar"));
        // The camera output file holds the uploaded bytes, so it is compared with what the server
        // serves.
        byte[] file = Files.readAllBytes(new File(photo.getPath()).toPath());
        assertTrue(file.length > 0);
        // cube-sdk ends the file part with one CRLF more than the delimiter takes
        assertArrayEquals(file, Arrays.copyOf(new URL(BaseActivity.avatar).openStream().readAllBytes(), file.length));
        waitFor("avatar shown", () -> head.getDrawable() != null);
    }
}
