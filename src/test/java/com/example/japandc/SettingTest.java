/*
 * Covers the settings screen against the local server: profile fields, keeping the stored login
 * when a refresh is refused, uploading a head picture from the gallery or camera, changing the
 * password and logging out. Most tests reach the screen through settings(), which logs in, opens
 * grid entry 5 and waits for the profile to load.
 */
package com.example.japandc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.example.japandc.data.manager.LocalDateManager;
import com.example.japandc.home.Activity_Setting;
import com.example.japandc.home.MainActivity;
import com.example.japandc.login.Activity_Login;
import com.example.japandc.net.URLManager;
import com.example.japandc.util.MD5Manager;
import com.example.japandc.util.OkHttpClientManager.Param;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SettingTest extends AppTest {

    private static Activity_Setting settings() throws Exception {
        Activity_Setting setting = open(home("zhangsan", "123456"), 5);
        // Waiting for the name ensures the profile answer has been applied.
        waitFor(() -> text(setting, R.id.tv_name).equals("张三"));
        return setting;
    }

    @Test
    public void profile() throws Exception {
        Activity_Setting setting = settings();
        assertEquals("财务部", text(setting, R.id.tv_tepartment));
        assertEquals("A001", text(setting, R.id.tv_number));
        assertEquals("13800000001", text(setting, R.id.tv_tel));
        assertEquals("上海市浦东新区", text(setting, R.id.tv_address));
        assertEquals("1990-05-12", text(setting, R.id.tv_date));
    }

    @Test
    public void profileKeepsTheLoginThatTheServerRefuses() throws Exception {
        MainActivity home = home("zhangsan", "123456");
        // the password is changed on another device
        post(URLManager.Update_Password, new Param("e_id", "1"), new Param("e_password", MD5Manager.getMd5Code("abc123")),
                new Param("old_password", MD5Manager.getMd5Code("123456")));
        // The screen's profile request now runs with a login the server no longer accepts.
        Activity_Setting setting = open(home, 5);
        // a later request's answer; the screen's own refresh has been answered by then
        post(URLManager.Personal);
        // The stored user code must survive that refusal.
        assertEquals("A001", LocalDateManager.getUserCode(setting));
    }

    private static String savedIco(Activity a) {
        // The stored user info is JSON with the picture path at info.e_ico; a change in that path
        // marks a finished upload.
        return JsonParser.parseString(LocalDateManager.getUserInfo(a)).getAsJsonObject()
                .getAsJsonObject("info").get("e_ico").getAsString();
    }

    /** Taps the head, then the popup's button, and returns the request that it starts. */
    private static IntentForResult pickHead(Activity_Setting setting, int button) {
        // Tapping the head opens a popup whose buttons choose the gallery or the camera.
        setting.findViewById(R.id.rl_head).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(button).performClick();
        // Returns the intent the screen started for a result, so the test can answer it.
        return shadowOf(setting).getNextStartedActivityForResult();
    }

    private void assertUploaded(Activity_Setting setting, String before) throws Exception {
        // Polls until the stored path changes, then downloads the file at that path from the
        // server and compares it byte for byte with the local picture.
        waitFor(() -> !savedIco(setting).equals(before));
        try (InputStream in = new URL("http://server.example:8080/rc/" + savedIco(setting)).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(LocalDateManager.getPICPath(setting))), in.readAllBytes());
        }
    }

    @Test
    public void avatarFromGalleryOrCamera() throws Exception {
        Activity_Setting setting = settings();
        String before = savedIco(setting);
        // A small solid bitmap serves as the photo that comes back.
        Bitmap photo = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff00aa00);

        IntentForResult pick = pickHead(setting, R.id.btn_select_photos);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A gallery answer holds only a URI, so the screen must go on to a crop request.
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop returns the bitmap in "data", which Photoget saves and signals for upload.
        shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertUploaded(setting, before);

        // Kept so the camera upload can be told apart from the gallery one.
        String picked = savedIco(setting);
        IntentForResult camera = pickHead(setting, R.id.btn_tack_photos);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A camera answer carries the bitmap directly and is uploaded without cropping.
        shadowOf(setting).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertUploaded(setting, picked);
    }

    private static void typePasswords(Activity update, String old, String pwd, String again) {
        ((EditText) update.findViewById(R.id.et_pwd1)).setText(old);
        ((EditText) update.findViewById(R.id.et_pwd2)).setText(pwd);
        ((EditText) update.findViewById(R.id.et_pwd3)).setText(again);
        update.findViewById(R.id.bt_update).performClick();
    }

    @Test
    public void changePassword() throws Exception {
        Activity_Setting setting = settings();
        setting.findViewById(R.id.rl_update).performClick();
        Update_Password update = next(setting);
        // A mismatched repeat is rejected first, then a wrong old password, then the valid change
        // goes through.
        typePasswords(update, "123456", "abc123", "abc124");
        waitForToast("输入密码不一致");
        typePasswords(update, "000000", "abc123", "abc123");
        waitForToast("原密码错误");
        typePasswords(update, "123456", "abc123", "abc123");
        waitForToast("修改成功");
        Activity_Login login = next(update);
        // A successful change clears the login and returns to the login screen.
        assertFalse(LocalDateManager.ifLogin(login));
        typeLogin(login, "zhangsan", "abc123");
        // Logging in with the new password must reach the next screen.
        next(login);
    }

    @Test
    public void logOut() throws Exception {
        Activity_Setting setting = settings();
        setting.findViewById(R.id.bt_exit).performClick();
        // The confirm dialog's negative button performs the logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Activity_Login login = next(setting);
        // After logout, the login screen opens and the saved login state is false.
        assertFalse(LocalDateManager.ifLogin(login));
    }
}
