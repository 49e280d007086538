/*
 * Checks the login flow under Robolectric against the local server that AppTest starts. It covers
 * the launcher entry, a good login reaching home, rejected inputs, the offline case and the two
 * exit paths.
 */
package com.example.japandc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.example.japandc.home.MainActivity;
import com.example.japandc.login.Activity_Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTest {

    @Test
    public void launcherOpensLogin() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent comes from the manifest, so this pins the login screen as the entry
        // point.
        assertEquals(Activity_Login.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void rightPasswordOpensHome() throws Exception {
        MainActivity home = home("zhangsan", "123456");
        // The name and number shown on home come from the login answer.
        assertEquals("张三", text(home, R.id.tv_name));
        assertEquals("A001", text(home, R.id.tv_number));
    }

    @Test
    public void wrongOrEmptyPasswordStays() throws Exception {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        typeLogin(login, "zhangsan", "");
        // The same screen is reused for both attempts, and each attempt waits for its own toast.
        waitForToast("用户名或密码不能为空");
        typeLogin(login, "zhangsan", "654321");
        waitForToast("帐号或密码错误");
        // Neither failed attempt may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void noNetwork() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, NetWorkStatus.isNetworkAvailable returns false and the screen
        // shows the offline toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        typeLogin(login, "zhangsan", "123456");
        waitForToast("无网络连接");
    }

    @Test
    public void exitFinishesEveryScreen() throws Exception {
        MainActivity home = home("zhangsan", "123456");
        // A second screen opened after home checks that exit reaches every registered activity,
        // not only the current one.
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        login.findViewById(R.id.tv_exit).performClick();
        // The dialog's negative button is the one that confirms the exit here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> home.isFinishing() && login.isFinishing());
    }

    @Test
    public void backOnHomeAsksBeforeExit() throws Exception {
        MainActivity home = home("zhangsan", "123456");
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A back press alone must not close home; it raises a dialog first.
        assertFalse(home.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(home::isFinishing);
    }
}
