package com.example.japandc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.example.japandc.home.MainActivity;
import com.example.japandc.login.Activity_Login;
import com.example.japandc.stub.RcServerStub;
import com.example.japandc.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Starts the server stand-in for each test, points the proxy setting at it, and waits for the app's answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected RcServerStub server;

    @Before
    public void startServer() throws Exception {
        server = RcServerStub.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Posts the form through the app's client and returns the answer, or "error". */
    protected static String post(String url, OkHttpClientManager.Param... params) throws InterruptedException {
        String[] got = new String[1];
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                got[0] = "error";
            }

            @Override
            public void onResponse(String response) {
                got[0] = response;
            }
        }, params);
        waitFor(() -> got[0] != null);
        return got[0];
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Builds the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Types the login and password into the login screen and taps 登录. */
    protected static void typeLogin(Activity_Login login, String name, String pwd) {
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(R.id.bt_login).performClick();
    }

    /** Logs in through the login screen and returns the home screen it opens. */
    protected static MainActivity home(String name, String pwd) throws Exception {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        typeLogin(login, name, pwd);
        return next(login);
    }

    /** Taps the home grid's entry and returns the screen it opens. */
    protected static <T extends Activity> T open(MainActivity home, int entry) throws Exception {
        shadowOf((android.widget.GridView) home.findViewById(R.id.gv)).performItemClick(entry);
        return next(home);
    }
}
