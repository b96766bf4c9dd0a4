/*
 * Tests cover the membership prices and the payment choice on the home profile tab. The StubServer
 * is kept in a static field so the tests can read the orders it recorded for a phone, as strings
 * in the form checked below. profileWithPrices waits for the year price before anything is tapped,
 * and payTypeRow opens the pay popup and returns one of its rows. One test points the app at a
 * silent socket through a system property, so pointBack calls TestApp.server() after every test,
 * which the later tests rely on.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.PopupWindow;

import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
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
import static org.robolectric.Shadows.shadowOf;

/** Membership purchase on the profile tab; billing answers unpaid, so nothing passes the purchase. */
@RunWith(RobolectricTestRunner.class)
public class NxPersonInfoPurchaseTest {
    /**
     * Set from the first server call and used only to read back the recorded orders.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestApp.server();
    }

    @After
    public void pointBack() throws Exception {
        TestApp.server();
    }

    /** Signs in, opens Home, taps the profile tab and waits for the three prices. */
    private static Activity profileWithPrices() {
        // Waiting for the year price ensures the later taps act on plans whose prices are loaded.
        Activity home = TestApp.startToNextScreen();
        home.findViewById(R.id.btn_me).performClick();
        assertTrue(AppHost.settle(10000, () -> "￥298".equals(text(home.findViewById(R.id.year_card)))));
        return home;
    }

    /**
     * Every call taps pay again and takes the latest popup, so each call works on a newly opened
     * popup.
     */
    private static View payTypeRow(Activity home, int id) {
        home.findViewById(R.id.pay).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void chosenPlanIsOrderedAndStaysUnpaid() throws Exception {
        String phone = TestApp.signIn().getLogin();
        Activity home = profileWithPrices();
        assertEquals("￥30", text(home.findViewById(R.id.month_card)));
        assertEquals("￥80", text(home.findViewById(R.id.season_card)));
        // The month plan is chosen at first, so the pay button shows go_to_pay with "30".
        assertEquals(home.getString(R.string.go_to_pay, "30"), text(home.findViewById(R.id.pay)));

        // Choosing the year plan updates the pay button and swaps the marks: three_level_view is
        // shown and one_level_view is hidden.
        home.findViewById(R.id.year_layout).performClick();
        assertEquals(home.getString(R.string.go_to_pay, "298"), text(home.findViewById(R.id.pay)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.three_level_view).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.one_level_view).getVisibility());

        // WeChat: the served OpenSDK finds no WeChat app, so the request goes nowhere.
        payTypeRow(home, R.id.top_layout).performClick();
        // The WeChat path must record exactly one unpaid order and raise no toast.
        assertTrue(AppHost.settle(10000, () -> server.orders(phone).size() == 1));
        assertEquals(Collections.singletonList("3 wx UNPAID"), server.orders(phone));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Alipay: the served SDK finds no Alipay app and answers unpaid (failed, or a repeat).
        payTypeRow(home, R.id.bottom_layout).performClick();
        // Up to a minute is allowed for the Alipay path's toast. Either the bad or the repeat text
        // is accepted, and the assertion's message shows the toast that actually came.
        assertTrue(AppHost.settle(60000, () -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast(), Arrays.asList(home.getString(R.string.ali_pay_bad),
                home.getString(R.string.ali_pay_repeat)).contains(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("3 wx UNPAID", "3 ali UNPAID"), server.orders(phone));

        // After both attempts, neither the page nor the server account shows the user as a member.
        assertEquals(home.getString(R.string.not_member), text(home.findViewById(R.id.member_state1)));
        AppSession session = AppSession.getInstance();
        assertFalse(session.getHttp().getAccount(session.getToken()).execute().body().isVip());
    }

    @Test
    public void aPlanTappedBeforeThePricesCameIsChosenWithoutThem() throws Exception {
        TestApp.signIn();
        // Port 0 binds a free port. Nothing reads from the socket, so the app's requests wait
        // there until it closes.
        try (ServerSocket silent = new ServerSocket(0)) {
            // initialize is called after the property is set, so the session takes the silent
            // address before Home starts.
            System.setProperty("nxlearn.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            AppSession.getInstance().initialize();
            Activity home = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
            // The year plan is marked even though its price is still the "--" placeholder.
            home.findViewById(R.id.year_layout).performClick();
            assertEquals(View.VISIBLE, home.findViewById(R.id.three_level_view).getVisibility());
            assertEquals("--", text(home.findViewById(R.id.year_card)));
        }
        // The server closes without an answer: the held requests fail here, not in a later test.
        AppHost.settle(3000);
    }

    @Test
    public void noAddressOrRefusedOrderStartsNoPayment() throws Exception {
        String phone = TestApp.signIn().getLogin();
        Activity home = profileWithPrices();
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No Wi-Fi and no network: no client address, so no order is asked for.
        wifi.setWifiEnabled(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        payTypeRow(home, R.id.top_layout).performClick();
        AppHost.settle(2000);
        assertTrue(server.orders(phone).isEmpty());

        // The server refuses the order (the session expired): toast4, no payment.
        wifi.setWifiEnabled(true);
        // A token the server will not accept makes the order request fail: toast4 is shown and no
        // order is recorded.
        AppSession.getInstance().getUser().setToken("Bearer expired");
        payTypeRow(home, R.id.bottom_layout).performClick();
        assertTrue(AppHost.settle(10000, () -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(home.getString(R.string.toast4), ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders(phone).isEmpty());
    }
}
