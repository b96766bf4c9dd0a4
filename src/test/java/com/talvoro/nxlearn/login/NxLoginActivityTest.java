/*
 * Tests the login screen: a registered phone and password open home, and the other cases stay put.
 * Those cases are field errors from local checks, toasts for server refusals, and a toast when
 * there is no network. Each test signs a fresh phone up on the test server first. Every tap goes
 * through tapLogin or tapLoginForToast, which wait past the button's one-second guard.
 */
package com.talvoro.nxlearn.login;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.talvoro.nxlearn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nxtest.LoginSupport;
import nxtest.TestApp;

import static nxtest.LoginSupport.tapForToast;
import static nxtest.LoginSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NxLoginActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void phoneAndPasswordLogInAndOpenHome() throws Exception {
        String phone = TestApp.newPhone();
        TestApp.signUp(phone, "secret1");
        LoginSupport.forgetCredentials();
        Activity login = LoginSupport.startAtLogin();

        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pass, "secret1");
        tapLogin(login);

        LoginSupport.assertLoadedIntoHome(login, phone);
    }

    @Test
    public void badInputServerRefusalsAndNoNetwork() throws Exception {
        String phone = TestApp.newPhone();
        TestApp.signUp(phone, "secret1");
        Activity login = LoginSupport.startAtLogin();
        TextView phoneField = login.findViewById(R.id.et_phone);
        TextView passwordField = login.findViewById(R.id.et_pass);

        type(login, R.id.et_pass, "secret1");
        tapLogin(login);
        // Local checks set field errors in order: an empty phone, then a 10-digit phone, then a
        // 4-character password. Once the phone is valid, its error is cleared.
        assertEquals(login.getString(R.string.error_field_required), String.valueOf(phoneField.getError()));

        type(login, R.id.et_phone, "1380013800");
        tapLogin(login);
        assertEquals(login.getString(R.string.error_invalid_phone), String.valueOf(phoneField.getError()));

        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pass, "abcd");
        tapLogin(login);
        assertEquals(login.getString(R.string.error_invalid_password), String.valueOf(passwordField.getError()));
        assertNull(phoneField.getError());

        // The server's refusals come as toasts: an unregistered phone gives error_phone, a wrong
        // password gives error_passwords.
        type(login, R.id.et_phone, TestApp.newPhone());
        type(login, R.id.et_pass, "secret1");
        assertEquals(login.getString(R.string.error_phone), tapLoginForToast(login));

        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pass, "secret2");
        assertEquals(login.getString(R.string.error_passwords), tapLoginForToast(login));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tap gives bad_net, and peekNextStartedActivity shows no
        // screen was started.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(login, R.id.et_pass, "secret1");
        assertEquals(login.getString(R.string.bad_net), tapLoginForToast(login));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** The login button ignores a tap that comes within a second of the one before. */
    private static void tapLogin(Activity login) throws InterruptedException {
        // Sleeps in real time, not looper time, because the guard compares real time; 1001 ms is
        // just over its one second.
        Thread.sleep(1001);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static String tapLoginForToast(Activity login) throws InterruptedException {
        Thread.sleep(1001);
        return tapForToast(login, R.id.btn_login);
    }
}
