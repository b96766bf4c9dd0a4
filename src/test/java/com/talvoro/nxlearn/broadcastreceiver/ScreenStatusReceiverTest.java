/*
 * Sends ACTION_SCREEN_ON broadcasts through the Robolectric application and checks the play
 * credential held in AppSession. An aged credential is replaced by a freshly stamped one, a fresh
 * one is kept, and a missing one leaves the app running.
 */
package com.talvoro.nxlearn.broadcastreceiver;

import android.app.Activity;
import android.content.Intent;

import com.talvoro.nxlearn.databean.NxVodCredential;
import com.talvoro.nxlearn.login.NxLoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nxhost.AppHost;
import nxtest.TestApp;
import unnamed.AppSession;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreenStatusReceiverTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void screenOnRenewsAnAgedPlayCredentialOnce() throws Exception {
        TestApp.signIn();
        TestApp.startToNextScreen();
        // the sign-in loaded one, not stamped: as old as can be
        NxVodCredential loaded = AppSession.getInstance().getPlayCredential();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The test waits for the credential object to change, since renewal finishes in the
        // background.
        AppHost.settle(10000, () -> AppSession.getInstance().getPlayCredential() != loaded);
        NxVodCredential renewed = AppSession.getInstance().getPlayCredential();
        assertNotSame(loaded, renewed);
        // getCreateTime is compared in seconds, so the renewed credential must be stamped within a
        // minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - renewed.getCreateTime()) < 60);

        // A second screen-on finds the credential fresh, so after a fixed wait the same object is
        // still held.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.settle(2000);
        assertSame(renewed, AppSession.getInstance().getPlayCredential());
    }

    @Test
    public void screenOnBeforeAnyCredentialDoesNotStopTheApp() {
        // With nobody signed in, the first screen is login, and no credential has been loaded.
        Activity login = TestApp.startToNextScreen();
        assertTrue(login instanceof NxLoginActivity);
        AppSession.getInstance().setPlayCredential(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // No assertion follows: the test passes if the broadcast and the wait throw nothing.
        AppHost.settle(2000);
    }
}
