/*
 * Checks that the Robolectric application is NxApp, that it has a main handler, and that it builds
 * the session's HTTP client from the nxlearn.server system property.
 */
package com.talvoro.nxlearn.application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class NxAppTest {

    @BeforeClass
    public static void pointAtThisMachine() {
        // This is set before Robolectric creates the application for the test, so NxApp reads this
        // base URL.
        System.setProperty("nxlearn.server", "http://127.0.0.1:9/");
    }

    @Test
    public void startSetsUpTheSessionWithTheServerSetting() {
        assertSame(RuntimeEnvironment.getApplication(), NxApp.getInstance());
        assertNotNull(NxApp.getInstance().getMainHandler());
        // Only request() is read, so nothing is sent to the address; the URL is the base followed
        // by api/version.
        assertEquals("http://127.0.0.1:9/api/version",
                AppSession.getInstance().getHttp().getVersion().request().url().toString());
    }
}
