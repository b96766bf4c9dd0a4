/*
 * Robolectric tests of the home screen, run against a stub server started once for the class. Each
 * test signs a user in through TestApp, opens HomeActivity through HomeSupport, and drives it by
 * clicking views or calling its methods directly. AppHost.settle gives background work time to
 * finish. Assertions read views, the AppSession singleton, started intents, toasts, popups and the
 * server's recorded data.
 */
package com.talvoro.nxlearn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.databean.PushMessageBody;
import com.talvoro.nxlearn.hotwork.NxHotWordsFragment;
import com.talvoro.nxlearn.login.control.AppFragmentPageAdapter;
import com.talvoro.nxlearn.love.control.NxLoveFragment;
import com.talvoro.nxlearn.personinfo.control.NxPersonInfoFragment;
import com.talvoro.nxlearn.player.control.NxPlayerFragment;
import com.talvoro.nxlearn.recorder.view.LocalVideoActivity;
import com.talvoro.nxlearn.recorder.view.NxRecorderActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import nxhost.AppHost;
import nxserver.StubServer;
import nxtest.HomeSupport;
import nxtest.TestApp;
import unnamed.AppSession;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * This runs once before any test, so the server exists before the first sign-in.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void storedUserLogsInByItselfAndOpensHome() throws Exception {
        // Only the sign-in comes before the app starts, so reaching HomeActivity shows the stored
        // user skipped the login screen.
        TestApp.signIn();
        Activity home = TestApp.startToNextScreen();
        // The message names the screen actually reached if the check fails.
        assertTrue(String.valueOf(home), home instanceof HomeActivity);
    }

    @Test
    public void fourTabsSwitchWithTheirHighlightAndTheBadgeCountsUnreadMessages() throws Exception {
        NxUserDto me = TestApp.signIn();
        // A second user sends the signed-in user a friend request before home opens, which should
        // give exactly one unread message on the badge.
        PushMessageBody request = new PushMessageBody();
        request.setTargetValue(me.getLogin());
        String friend = TestApp.signUp(TestApp.newPhone(), "secret1");
        AppSession.getInstance().getHttp().addFriend("Bearer " + friend, request).execute();

        HomeActivity home = HomeSupport.openHome();
        TextView badge = home.findViewById(R.id.message_count);
        assertEquals(VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        ViewPager pager = home.findViewById(R.id.fragment_pager);
        PagerAdapter tabs = pager.getAdapter();
        assertEquals(4, tabs.getCount());
        assertTrue(((AppFragmentPageAdapter) tabs).getItem(0) instanceof NxHotWordsFragment);
        assertTrue(((AppFragmentPageAdapter) tabs).getItem(1) instanceof NxPlayerFragment);
        assertTrue(((AppFragmentPageAdapter) tabs).getItem(2) instanceof NxLoveFragment);
        assertTrue(((AppFragmentPageAdapter) tabs).getItem(3) instanceof NxPersonInfoFragment);

        // pages[i] is the page buttons[i] should show, and highlights is indexed by page. Each
        // click moves to a different page than the one before, including a return to the video
        // tab, and the sequence ends on the front page.
        int[] buttons = {R.id.btn_like, R.id.btn_video, R.id.btn_me, R.id.btn_video, R.id.btn_font_page};
        int[] pages = {2, 1, 3, 1, 0};
        int[] highlights = {R.id.highlight_front_page, R.id.highlight_vip_user, R.id.highlight_like, R.id.highlight_me};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // This gives the page change 200 ms of settling before the checks.
            AppHost.settle(200);
            assertEquals(pages[i], pager.getCurrentItem());
            for (int page = 0; page < highlights.length; page++) {
                // Exactly one highlight is visible: the one for the current page.
                assertEquals(page == pages[i] ? VISIBLE : GONE, home.findViewById(highlights[page]).getVisibility());
            }
            // Video plays only while page 1 is shown, so leaving the player tab must stop it.
            assertEquals(pages[i] == 1, AppSession.getInstance().isVideoPlaying());
        }
    }

    @Test
    public void startAsksForPermissionsAndFetchesTheTextFilterToken() throws Exception {
        TestApp.signIn();
        // Clearing the token makes the screen fetch it again on start, which the end of the test
        // waits for.
        AppSession.getInstance().setBaiduToken(null);
        // RECORD_AUDIO is granted in advance yet still appears in the request below, so the screen
        // asks for all five permissions without filtering.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        HomeActivity home = HomeSupport.openHome();

        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));

        int granted = PackageManager.PERMISSION_GRANTED;
        // The toast history is cleared so the null check sees only toasts from the result
        // handling.
        ShadowToast.reset();
        // The result handler is called directly. All five granted shows no toast, while a single
        // denial, here CAMERA, shows the toast checked below.
        home.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{granted, granted, granted, granted, granted});
        assertNull(ShadowToast.getTextOfLatestToast());
        home.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{granted, PackageManager.PERMISSION_DENIED, granted, granted, granted});
        assertEquals("不通过全部权限部分功能受限", ShadowToast.getTextOfLatestToast());

        // The token fetch runs in the background, so the test waits on it before asserting.
        AppHost.settle(10000, () -> AppSession.getInstance().getBaiduToken() != null);
        assertNotNull(AppSession.getInstance().getBaiduToken());
    }

    @Test
    public void centreButtonOffersRecordingOrALocalVideo() throws Exception {
        TestApp.signIn();
        HomeActivity home = HomeSupport.openHome();

        // relativeLayout opens the popup. Its top entry starts the recorder, the bottom entry the
        // local video list, and cancel starts nothing.
        home.findViewById(R.id.relativeLayout).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.top_text).performClick();
        assertFalse(menu.isShowing());
        Intent record = shadowOf(home).getNextStartedActivity();
        assertEquals(NxRecorderActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(1, record.getIntExtra("recorder_status", 0));
        // Opened from the first page, no style extra is sent.
        assertFalse(record.hasExtra("style"));

        // from the feed tab the screens opened are told to resume the feed when they close (style 2)
        home.findViewById(R.id.btn_video).performClick();
        home.findViewById(R.id.relativeLayout).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.bottom_text).performClick();
        Intent local = shadowOf(home).getNextStartedActivity();
        assertEquals(LocalVideoActivity.class.getName(), local.getComponent().getClassName());
        assertEquals(2, local.getIntExtra("style", 0));

        // Draining every intent still queued leaves the final null check seeing only what cancel
        // starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission requests made at start
        }
        home.findViewById(R.id.relativeLayout).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(menu.isShowing());
        // Cancel closes the menu without starting any screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // HomeActivity.onDestroy ends the process (System.exit), so the exit is seen before the screen
    // is destroyed: the screen finishing only once the statistics have reached the server.
    @Test
    public void backTwiceUploadsTheWatchStatisticsAndLeaves() throws Exception {
        // The server is kept so the test can read what it recorded for this user at the end.
        StubServer server = TestApp.server();
        NxUserDto me = TestApp.signIn();
        HomeActivity home = HomeSupport.openHome();
        // what the feed records for a video watched for 42 seconds
        AppSession.getInstance().getTimer().getDurations().put(7L, 42L);

        // The first press only shows the toast and leaves the screen open.
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // a tab change in between starts over
        home.findViewById(R.id.btn_like).performClick();
        // After the tab change this press counts as a first press again, so it does not finish the
        // screen.
        home.onBackPressed();
        assertFalse(home.isFinishing());

        // This is the real second press. Finishing waits for the upload, so the screen is still
        // open right after it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        AppHost.settle(10000, home::isFinishing);
        // The server holds the 42 seconds put into the timer under key 7.
        assertEquals(42, server.watchSeconds(me.getLogin()));
    }
}
