package com.talvoro.nxlearn;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nxtest.TestApp;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void storedUserLogsInByItselfAndOpensHome() throws Exception {
        TestApp.signIn();
        Activity home = TestApp.startToNextScreen();
        assertTrue(String.valueOf(home), home instanceof HomeActivity);
    }
}
