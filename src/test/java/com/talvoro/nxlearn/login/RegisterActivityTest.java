/*
 * Tests registration across its screens: phone and code, then stage, grade and password, then an
 * optional referrer phone, ending in home. Each test uses fresh phones on the test server and
 * reads the sent code with server.lastCode. pick drives the stage and grade drop-downs by laying
 * out their list by hand. confirm answers the skip dialog that both an empty referrer and back
 * raise.
 */
package com.talvoro.nxlearn.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.talvoro.nxlearn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import nxhost.AppHost;
import nxserver.StubServer;
import nxtest.LoginSupport;
import nxtest.TestApp;
import unnamed.AppSession;

import static nxtest.LoginSupport.tapForNext;
import static nxtest.LoginSupport.tapForToast;
import static nxtest.LoginSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Kept for the whole class, so tests can read the code the server sent to a phone.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestApp.server();
    }

    @Test
    public void codeCountdownStageGradeAndReferrerOpenHome() throws Exception {
        String referrer = TestApp.newPhone();
        TestApp.signUp(referrer, "secret1");
        String phone = TestApp.newPhone();
        LoginSupport.forgetCredentials();
        Activity register = tapForNext(LoginSupport.startAtLogin(), R.id.btn_reg);

        type(register, R.id.input_phone, phone);
        assertEquals(register.getString(R.string.toast1), tapForToast(register, R.id.get_code));
        Button getCode = register.findViewById(R.id.get_code);
        // After one second the button reads "59秒" and refuses taps. After 59 more, 60 s in all, it
        // shows get_code again and takes taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(register.getString(R.string.get_code), getCode.getText().toString());
        assertTrue(getCode.isClickable());

        type(register, R.id.input_code, server.lastCode(phone));
        Activity register3 = tapForNext(register, R.id.next);
        // pick(1, 3) takes the second of 3 stage rows and pick(2, 6) the third of 6 grade rows.
        // The end of the test finds stage 2 and grade 3, each one above its position.
        register3.findViewById(R.id.jieduan).performClick();
        pick(1, 3);
        register3.findViewById(R.id.nianji).performClick();
        pick(2, 6);
        type(register3, R.id.input_password, "secret1");
        Activity recommend = tapForNext(register3, R.id.register);

        type(recommend, R.id.input_recommend_phone, referrer);
        // A referrer who is already registered gives referee_success before home loads.
        assertEquals(recommend.getString(R.string.referee_success), tapForToast(recommend, R.id.make_sure));
        LoginSupport.assertLoadedIntoHome(recommend, phone);
        assertEquals(2, AppSession.getInstance().getUserDto().getStageId());
        assertEquals(3, AppSession.getInstance().getUserDto().getGradeId());
    }

    @Test
    public void phoneCodeAndPasswordChecksThenUnknownReferrerAndSkip() throws Exception {
        String taken = TestApp.newPhone();
        TestApp.signUp(taken, "secret1");
        String phone = TestApp.newPhone();
        LoginSupport.forgetCredentials();
        Activity register = tapForNext(LoginSupport.startAtLogin(), R.id.btn_reg);

        // The phone checks come in order: a number refused as illegal, then one already registered
        // (hint_phone), then a fresh one that gets a code.
        type(register, R.id.input_phone, "12812345678");
        assertEquals(register.getString(R.string.input_legal_number), tapForToast(register, R.id.get_code));
        type(register, R.id.input_phone, taken);
        assertEquals(register.getString(R.string.hint_phone), tapForToast(register, R.id.get_code));
        type(register, R.id.input_phone, phone);
        assertEquals(register.getString(R.string.toast1), tapForToast(register, R.id.get_code));
        // Next with no code typed gives hint_code. A code certain to differ from the sent one
        // gives error_code.
        assertEquals(register.getString(R.string.hint_code), tapForToast(register, R.id.next));
        String code = server.lastCode(phone);
        type(register, R.id.input_code, code.equals("000000") ? "111111" : "000000");
        assertEquals(register.getString(R.string.error_code), tapForToast(register, R.id.next));

        type(register, R.id.input_code, code);
        Activity register3 = tapForNext(register, R.id.next);
        assertEquals(register3.getString(R.string.hint_pass), tapForToast(register3, R.id.register));
        type(register3, R.id.input_password, "secret1");
        Activity recommend = tapForNext(register3, R.id.register);

        type(recommend, R.id.input_recommend_phone, TestApp.newPhone());
        assertEquals(recommend.getString(R.string.not_user), tapForToast(recommend, R.id.make_sure));
        // An empty referrer does not go straight to home: it raises the text14 dialog, and
        // confirming it loads home.
        type(recommend, R.id.input_recommend_phone, "");
        recommend.findViewById(R.id.make_sure).performClick();
        confirm(recommend.getString(R.string.text14));
        LoginSupport.assertLoadedIntoHome(recommend, phone);
    }

    @Test
    public void backOnTheReferrerScreenConfirmedSkipsToHomeToo() throws Exception {
        String phone = TestApp.newPhone();
        // Stores the token signUp returns, so the referrer screen, started directly here, has a
        // signed-in session.
        AppSession.getInstance().setToken(TestApp.signUp(phone, "secret1"));
        LoginSupport.forgetCredentials();
        Activity recommend = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class).putExtra("phone", phone));

        recommend.findViewById(R.id.back_layout).performClick();
        confirm(recommend.getString(R.string.text14));
        LoginSupport.assertLoadedIntoHome(recommend, phone);
    }

    /** Taps the row at this position of the stage/grade drop-down, which lists this many rows. */
    private static void pick(int position, int rows) {
        // Takes the latest popup window, which the stage or grade view opened, and checks its list
        // has the expected number of rows.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView list = content.findViewById(R.id.grade_recycler);
        assertEquals(rows, list.getAdapter().getItemCount());
        // Measures the list at 480 px wide with unlimited height and lays it out. Without a
        // layout, RecyclerView has no view holders, and findViewHolderForAdapterPosition returns
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Checks the question of the dialog on screen and confirms it. */
    private static void confirm(String question) {
        // Reads the latest alert dialog and checks its message before tapping its positive button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
