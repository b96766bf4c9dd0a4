/*
 * Tests the splash screen's version check and its delayed move to login. An equal version goes to
 * login; leaving during the delay opens nothing; a pause and resume during it opens login once. A
 * server with another version shows an update popup whose cancel goes on, and an unreachable
 * server shows toast4 and stays. Tests that change the nxlearn.server property call initialize on
 * the session, and TestApp.server() runs after each test.
 */
package com.talvoro.nxlearn.login;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.PopupWindow;

import com.talvoro.nxlearn.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import nxhost.AppHost;
import nxserver.StubServer;
import nxtest.TestApp;
import unnamed.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NxSplashActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @After
    public void pointBack() throws Exception {
        TestApp.server();
    }

    @Test
    public void sameVersionOpensTheLoginScreen() {
        assertTrue(TestApp.startToNextScreen() instanceof NxLoginActivity);
    }

    /** Runs the splash until the version reply is in and the next step waits out its delay. */
    private static void untilTheNextStepWaits() {
        // Holds once the main looper's latest scheduled task lies more than 1 s past the current
        // uptime, meaning the reply came and a delayed step is queued.
        AppHost.settle(15000, () -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 1000);
    }

    @Test
    public void leavingTheSplashDuringItsDelayOpensNothing() {
        ActivityController<NxSplashActivity> splash = Robolectric.buildActivity(NxSplashActivity.class).setup();
        untilTheNextStepWaits();
        // Destroying the splash while that step waits must stop it: after 5 s of settling, nothing
        // was started.
        splash.pause().stop().destroy();
        AppHost.settle(5000);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void aReturnDuringTheDelayOpensTheLoginScreenOnce() {
        ActivityController<NxSplashActivity> splash = Robolectric.buildActivity(NxSplashActivity.class).setup();
        untilTheNextStepWaits();
        splash.pause().resume();
        AppHost.settle(5000);
        assertEquals(NxLoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumes the start it returns, so the second call coming back
        // null proves login was started exactly once despite the resume.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void otherVersionShowsTheUpdatePopupAndCancelGoesOn() throws Exception {
        // A second server reporting version "0.0.1", so the app's version differs and the update
        // popup appears.
        StubServer older = new StubServer("0.0.1");
        older.start();
        try {
            System.setProperty("nxlearn.server", older.url());
            // initialize makes the session take up the new nxlearn.server value.
            AppSession.getInstance().initialize();
            ActivityController<NxSplashActivity> controller = Robolectric.buildActivity(NxSplashActivity.class).setup();
            Activity splash = controller.get();
            AppHost.settle(15000, () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertNull(shadowOf(splash).peekNextStartedActivity());

            // back to the splash: the check runs again and its popup takes the old one's place
            controller.pause().resume();
            // Waits until a different popup object is the latest; the first one must then be
            // dismissed and the new one showing.
            AppHost.settle(15000, () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != popup);
            PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertFalse(popup.isShowing());
            assertTrue(again.isShowing());

            View cancel = again.getContentView().findViewById(R.id.cancel);
            cancel.performClick();

            assertEquals(NxLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Stops the second server even when an assertion fails; pointBack then runs
            // TestApp.server() again.
            older.stop();
        }
    }

    @Test
    public void unreachableServerShowsTheToastAndStays() {
        // No server answers here, so the version check fails and the splash must stay with toast4.
        System.setProperty("nxlearn.server", "http://127.0.0.1:1/");
        AppSession.getInstance().initialize();
        Activity splash = AppHost.launch();
        AppHost.settle(15000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(splash.getString(R.string.toast4), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }
}
