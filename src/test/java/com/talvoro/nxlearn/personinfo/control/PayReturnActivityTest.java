/*
 * Drives the pay-return screen through Robolectric. The screen polls the singleton AppSession for
 * a pay result, and the tests plant that result by writing the private payResult field directly.
 * One test lets the screen wait unpaid, then sets SUCCESS and follows it through the success text,
 * the success mark and a countdown that ends by finishing the screen. The other closes the screen
 * first and checks that a result set afterwards is never shown. The result lives in a process-wide
 * singleton, so the After hook resets it to null and no later test starts out already paid.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvoro.nxlearn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import nxhost.AppHost;
import unnamed.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay-return screen nothing opens: it waits for the pay result AppSession holds. */
@RunWith(RobolectricTestRunner.class)
public class PayReturnActivityTest {

    /** Nothing in the app sets a pay result: only this test's own call does, by reflection. */
    private static void setPayResult(String result) throws Exception {
        // getDeclaredField finds the private field, and setAccessible lifts the access check so
        // that set can write it on the shared instance.
        Field field = AppSession.class.getDeclaredField("payResult");
        field.setAccessible(true);
        field.set(AppSession.getInstance(), result);
    }

    @After
    public void clearPayResult() throws Exception {
        setPayResult(null);
    }

    @Test
    public void waitsForThePayResultThenShowsSuccessAndCountsDown() throws Exception {
        // The waiting text is captured as soon as the screen starts. Later asserts compare against
        // whatever the layout first showed, not against a fixed string.
        Activity screen = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PayReturnActivity.class));
        TextView state = screen.findViewById(R.id.check_state);
        TextView returnTime = screen.findViewById(R.id.return_time);
        String waiting = state.getText().toString();
        assertEquals(screen.getString(R.string.pay_title), ((TextView) screen.findViewById(R.id.title_name)).getText().toString());

        // The first check comes after 3 s (the screen's own timer): unpaid, it keeps waiting.
        AppHost.settle(9000);
        assertEquals(waiting, state.getText().toString());
        assertFalse(screen.isFinishing());

        setPayResult("SUCCESS");
        // settle with a condition returns true once the condition holds within the limit. The
        // assert fails only if the success text never appears within 20 s.
        assertTrue(AppHost.settle(20000, () -> "支付成功".equals(state.getText().toString())));
        ImageView mark = screen.findViewById(R.id.sure_mark);
        // getCreatedFromResId gives the resource the drawable was loaded from, which proves the
        // mark switched to the success image.
        assertEquals(R.drawable.new_btn_dl1_click, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertTrue(AppHost.settle(30000, screen::isFinishing));
        // Once the screen is finishing, the countdown must read zero seconds, so the screen closes
        // only when the count runs out.
        assertEquals("0秒后返回", returnTime.getText().toString());
    }

    @Test
    public void aScreenClosedOtherwiseThanByBackStopsWaiting() throws Exception {
        ActivityController<PayReturnActivity> screen = Robolectric.buildActivity(PayReturnActivity.class).setup();
        TextView state = screen.get().findViewById(R.id.check_state);
        String waiting = state.getText().toString();
        // pause, stop and destroy close the screen through its lifecycle rather than by a back
        // press. The result is set only afterwards, so any display of it would have to come from a
        // check still scheduled.
        screen.pause().stop().destroy();
        setPayResult("SUCCESS");
        // Long enough for the 3 s check of the screen's timer (real time) to come, were it running.
        AppHost.settle(12000);
        assertEquals(waiting, state.getText().toString());
    }
}
