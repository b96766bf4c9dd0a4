package nxhost;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import nxserver.StubServer;

/**
 * The start command (README): starts the stand-in server on a free loopback port, points the app's
 * settings at it, then starts the app from its manifest (NxApp, then the launcher activity), runs it
 * until the launcher has moved on, prints the activity on screen and writes its picture to
 * target/start.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(AppHost.manifestVersionName());
        server.start();
        server.pointAppHere();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Activity screen = AppHost.launch();
        Activity next = AppHost.next(screen, 15000);
        if (next != null) {
            screen = next;
            AppHost.settle(1000);
        }
        File png = new File("target/start.png");
        AppHost.screenshot(screen, png);
        System.out.println("On screen: " + screen.getClass().getName() + " (picture: " + png.getAbsolutePath() + ")");
    }
}
