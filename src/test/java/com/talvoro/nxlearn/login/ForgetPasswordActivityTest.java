/*
 * Tests the password-reset flow: a code is requested for a phone and entered on the first screen,
 * then a new password is set on the next. Each test signs a fresh phone up on the test server,
 * starts at the login screen and moves between activities with LoginSupport helpers. The code is
 * read back with server.lastCode, so no test depends on its value.
 */
package com.talvoro.nxlearn.login;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxPhonePassword;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import nxserver.StubServer;
import nxtest.LoginSupport;
import nxtest.TestApp;
import unnamed.AppSession;

import static nxtest.LoginSupport.tapForNext;
import static nxtest.LoginSupport.tapForToast;
import static nxtest.LoginSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    /**
     * Kept for the whole class, so each test can read the code the server sent to a phone.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestApp.server();
    }

    @Test
    public void codeAndNewPasswordOpenHomeAndTheNewPasswordLogsIn() throws Exception {
        String phone = TestApp.newPhone();
        TestApp.signUp(phone, "secret1");
        LoginSupport.forgetCredentials();
        Activity forget = tapForNext(LoginSupport.startAtLogin(), R.id.btn_forget_pass);

        type(forget, R.id.input_phone1, phone);
        assertEquals(forget.getString(R.string.toast1), tapForToast(forget, R.id.get_code1));
        // Advancing the main looper by one second shows the countdown started by the send, now at
        // "59秒".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", ((Button) forget.findViewById(R.id.get_code1)).getText().toString());
        type(forget, R.id.input_code1, server.lastCode(phone));
        Activity retrieve = tapForNext(forget, R.id.next1);
        type(retrieve, R.id.input_newpassword, "secret2");
        retrieve.findViewById(R.id.make_sure).performClick();

        LoginSupport.assertLoadedIntoHome(retrieve, phone);
        NxPhonePassword login = new NxPhonePassword();
        login.setUsername(phone);
        login.setPassword("secret2");
        // Logs in through the HTTP client directly, where code "0" is the success answer, so the
        // new password must already be in place on the server.
        assertEquals("0", AppSession.getInstance().getHttp().login(login).execute().body().getCode());
    }

    @Test
    public void badPhoneNewUserWrongCodeAndEmptyPassword() throws Exception {
        String phone = TestApp.newPhone();
        TestApp.signUp(phone, "secret1");
        Activity forget = tapForNext(LoginSupport.startAtLogin(), R.id.btn_forget_pass);

        // Three sends follow: a number refused with toast2, an unregistered fresh number refused
        // with toast3, then the registered phone, accepted with toast1.
        type(forget, R.id.input_phone1, "14012345678");
        assertEquals(forget.getString(R.string.toast2), tapForToast(forget, R.id.get_code1));
        type(forget, R.id.input_phone1, TestApp.newPhone());
        assertEquals(forget.getString(R.string.toast3), tapForToast(forget, R.id.get_code1));
        type(forget, R.id.input_phone1, phone);
        assertEquals(forget.getString(R.string.toast1), tapForToast(forget, R.id.get_code1));
        String code = server.lastCode(phone);
        // Chooses a code certain to differ from the real one, whatever that is.
        type(forget, R.id.input_code1, code.equals("000000") ? "111111" : "000000");
        assertEquals(forget.getString(R.string.error_code), tapForToast(forget, R.id.next1));

        // a number typed after the code was sent is refused and changes nothing
        type(forget, R.id.input_phone1, "12345");
        assertEquals(forget.getString(R.string.input_legal_number), tapForToast(forget, R.id.get_code1));
        type(forget, R.id.input_code1, code);
        Activity retrieve = tapForNext(forget, R.id.next1);
        // The next screen still receives the phone the code was sent to, not the refused number
        // typed afterwards.
        assertEquals(phone, retrieve.getIntent().getStringExtra("phone"));
        assertEquals(retrieve.getString(R.string.hint_newpassword), tapForToast(retrieve, R.id.make_sure));
    }
}
