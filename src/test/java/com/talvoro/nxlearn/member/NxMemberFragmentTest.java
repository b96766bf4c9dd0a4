/*
 * Hosts the membership fragment in a plain FragmentActivity against the stub server and checks the
 * plan prices, member number and member state it loads. It then chooses the season plan and pays.
 * Afterwards the server's order list must hold one unpaid order for the user, no toast is shown,
 * and the account is still not VIP on screen or on the server.
 */
package com.talvoro.nxlearn.member;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxUserDto;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import nxhost.AppHost;
import nxserver.StubServer;
import nxtest.TestApp;
import unnamed.AppSession;

import static nxtest.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The membership screen nothing hosts, hosted here; billing answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class NxMemberFragmentTest {
    /**
     * Kept so the test can read the orders the server recorded for a login.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestApp.server();
    }

    @Test
    public void hostedScreenOrdersTheChosenPlanThroughWeChatAndStaysUnpaid() throws Exception {
        NxUserDto me = TestApp.signIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NxMemberFragment()).commitNow();
        // The year price showing marks the plans as loaded; the wait's result is asserted so a
        // timeout fails here.
        assertTrue(AppHost.settle(10000, () -> "298元/年".equals(text(host.findViewById(R.id.year_card)))));
        assertEquals("30元/月", text(host.findViewById(R.id.month_card)));
        assertEquals("80元/季", text(host.findViewById(R.id.season_card)));
        // The member number shown is the signed-in user's id.
        assertEquals(Long.toString(me.getId()), text(host.findViewById(R.id.member_number)));
        assertEquals(host.getString(R.string.not_member), text(host.findViewById(R.id.member_state)));

        host.findViewById(R.id.season_layout).performClick();
        // Choosing a plan puts its price on the pay button and shows two_level_view.
        assertEquals(host.getString(R.string.go_to_pay, "80"), text(host.findViewById(R.id.pay)));
        assertEquals(View.VISIBLE, host.findViewById(R.id.two_level_view).getVisibility());

        // The pay button pays with WeChat; the served OpenSDK finds no WeChat app.
        host.findViewById(R.id.pay).performClick();
        assertTrue(AppHost.settle(10000, () -> !server.orders(me.getLogin()).isEmpty()));
        AppHost.settle(1000);
        // Exactly one order is recorded for the user, and it stays unpaid.
        assertEquals(Collections.singletonList("2 wx UNPAID"), server.orders(me.getLogin()));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(host.getString(R.string.not_member), text(host.findViewById(R.id.member_state)));
        AppSession session = AppSession.getInstance();
        // The server also still reports the account as not VIP.
        assertFalse(session.getHttp().getAccount(session.getToken()).execute().body().isVip());
    }
}
