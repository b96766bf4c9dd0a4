/*
 * Robolectric tests drive the love tab on the home screen. The tab shows two paged lists, the
 * user's works and the videos they like, each in its own SwipeRefreshLayout under a tab label that
 * carries the count loaded so far. Works and likes are created through the server API first; the
 * tests then check loading at the footer and pull-to-refresh restarting from page one. They also
 * cover the long-press delete panel, tab switching with the shared empty view, network and server
 * failures, and a single page request while one is in flight.
 */
package com.talvoro.nxlearn.love.control;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import nxhost.AppHost;
import nxtest.HomeSupport;
import nxtest.LoveSupport;
import nxtest.MessageSupport;
import nxtest.PlayerSupport;
import nxtest.TestApp;
import unnamed.AppSession;

import static nxtest.TestApp.row;
import static nxtest.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NxLoveFragmentTest {

    /**
     * Runs once for the class, before any test posts works or likes.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void worksPageAtTheFooterAndPullReloadsFromTheFirstPage() throws Exception {
        TestApp.signIn();
        String token = AppSession.getInstance().getToken();
        // 21 works: the first page shows 20 and the footer brings the 21st.
        LoveSupport.postWorks(token, "w", 21);
        HomeActivity home = LoveSupport.openLoveTab();
        RecyclerView works = home.findViewById(R.id.works_recycler);
        // The label counts the works loaded, not the server's total: 20 after the first page.
        assertEquals("作品(20)", text(home.findViewById(R.id.works)));
        assertEquals(View.GONE, home.findViewById(R.id.error_background).getVisibility());

        // Position 20 is the footer row after 20 works.
        LoveSupport.scrollTo(works, 20);
        AppHost.settle(10000, () -> text(home.findViewById(R.id.works)).equals("作品(21)"));
        assertEquals("作品(21)", text(home.findViewById(R.id.works)));

        // One more work makes the server total 22, so a pull that reloads page one shows 20 again
        // and the footer then brings the other 2.
        LoveSupport.postWorks(token, "x", 1);
        // SwipeRefreshLayout only takes a pull while its list is at the top, so the list is
        // scrolled back first.
        LoveSupport.scrollTo(works, 0);
        HomeSupport.pullDown(home.findViewById(R.id.swipe_layout2));
        AppHost.settle(10000, () -> text(home.findViewById(R.id.works)).equals("作品(20)"));
        assertEquals("作品(20)", text(home.findViewById(R.id.works)));
        LoveSupport.scrollTo(works, 20);
        AppHost.settle(10000, () -> text(home.findViewById(R.id.works)).equals("作品(22)"));
        assertEquals("作品(22)", text(home.findViewById(R.id.works)));
    }

    @Test
    public void longPressOffersDeleteCancelKeepsAndDeleteRemoves() throws Exception {
        TestApp.signIn();
        String token = AppSession.getInstance().getToken();
        LoveSupport.postWorks(token, "w", 2);
        HomeActivity home = LoveSupport.openLoveTab();
        RecyclerView works = home.findViewById(R.id.works_recycler);

        // A long press opens the row's delete_layout in place.
        row(works, 0).performLongClick();
        AppHost.settle(1000, () -> row(works, 0).findViewById(R.id.delete_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(works, 0).findViewById(R.id.delete_layout).getVisibility());
        // Cancel only hides the panel; the server still has both works.
        row(works, 0).findViewById(R.id.cancel).performClick();
        AppHost.settle(1000, () -> row(works, 0).findViewById(R.id.delete_layout).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(works, 0).findViewById(R.id.delete_layout).getVisibility());
        assertEquals(2, LoveSupport.works(token).size());

        row(works, 0).performLongClick();
        AppHost.settle(1000, () -> row(works, 0).findViewById(R.id.delete_layout).getVisibility() == View.VISIBLE);
        row(works, 0).findViewById(R.id.delete).performClick();
        AppHost.settle(10000, () -> text(home.findViewById(R.id.works)).equals("作品(1)"));
        assertEquals("作品(1)", text(home.findViewById(R.id.works)));
        assertEquals(home.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // The work left on the server is w1, so the deleted row was the other work.
        assertEquals("w1", LoveSupport.works(token).get(0).getName());

        // Gone on the server already (deleted elsewhere): the answer's code is not "0", nothing changes.
        AppSession.getInstance().getHttp().deleteVideo(LoveSupport.works(token).get(0).getId(), token).execute();
        ShadowToast.reset();
        row(works, 0).performLongClick();
        AppHost.settle(1000, () -> row(works, 0).findViewById(R.id.delete_layout).getVisibility() == View.VISIBLE);
        row(works, 0).findViewById(R.id.delete).performClick();
        // A fixed wait, since nothing on screen should change to wait for.
        AppHost.settle(2000);
        assertEquals("作品(1)", text(home.findViewById(R.id.works)));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likesPageAtTheFooterAndPullReloadsFromTheFirstPage() throws Exception {
        TestApp.signIn();
        String token = AppSession.getInstance().getToken();
        String other = MessageSupport.user("Bob").token;
        // 22 works liked and the 22nd unliked leave the server with 21 likes: a page of 20 and a
        // page of 1.
        LoveSupport.postWorks(other, "o", 22);
        LoveSupport.likeAllWorksOf(other, token);
        AppSession.getInstance().getHttp().disLikeVideo(token, LoveSupport.works(other).get(21).getId()).execute();
        HomeActivity home = LoveSupport.openLoveTab();
        home.findViewById(R.id.like).performClick();
        // Switching tabs hides the works refresh layout, which marks the likes list as shown.
        AppHost.settle(2000, () -> home.findViewById(R.id.swipe_layout2).getVisibility() == View.INVISIBLE);
        RecyclerView likes = home.findViewById(R.id.like_recycler);
        assertEquals("喜欢(20)", text(home.findViewById(R.id.like)));

        LoveSupport.scrollTo(likes, 20);
        AppHost.settle(10000, () -> text(home.findViewById(R.id.like)).equals("喜欢(21)"));
        assertEquals("喜欢(21)", text(home.findViewById(R.id.like)));

        // Liking the 22nd again raises the total to 22; a pull reloads page one (20) and the
        // footer then brings the other 2.
        AppSession.getInstance().getHttp().likeVideo(token, LoveSupport.works(other).get(21).getId()).execute();
        LoveSupport.scrollTo(likes, 0);
        // The likes list has its own refresh layout, swipe_layout3.
        HomeSupport.pullDown(home.findViewById(R.id.swipe_layout3));
        AppHost.settle(10000, () -> text(home.findViewById(R.id.like)).equals("喜欢(20)"));
        assertEquals("喜欢(20)", text(home.findViewById(R.id.like)));
        LoveSupport.scrollTo(likes, 20);
        AppHost.settle(10000, () -> text(home.findViewById(R.id.like)).equals("喜欢(22)"));
        assertEquals("喜欢(22)", text(home.findViewById(R.id.like)));
    }

    @Test
    public void tabsSwitchAndTheEmptyViewFollowsTheShownList() throws Exception {
        TestApp.signIn();
        String other = MessageSupport.user("Bob").token;
        LoveSupport.postWorks(other, "o", 1);
        LoveSupport.likeAllWorksOf(other, AppSession.getInstance().getToken());
        HomeActivity home = LoveSupport.openLoveTab();
        View empty = home.findViewById(R.id.error_background);
        // The user has no works, so the empty view shows on the works tab even though the likes
        // list has one video.
        assertEquals("作品(0)", text(home.findViewById(R.id.works)));
        assertEquals("喜欢(1)", text(home.findViewById(R.id.like)));
        assertEquals(View.VISIBLE, empty.getVisibility());

        // On the likes tab its refresh layout and underline show, and the empty view goes because
        // that list is not empty.
        home.findViewById(R.id.like).performClick();
        AppHost.settle(3000, () -> home.findViewById(R.id.swipe_layout2).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.swipe_layout3).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.like_line).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.works_line).getVisibility());
        assertEquals(View.GONE, empty.getVisibility());

        // Back on the works tab, the empty view returns because it follows whichever list is
        // shown.
        home.findViewById(R.id.works).performClick();
        AppHost.settle(3000, () -> home.findViewById(R.id.swipe_layout3).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.swipe_layout2).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.works_line).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.like_line).getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void pullWithoutNetworkOrWithARefusedTokenShowsTheToast() throws Exception {
        TestApp.signIn();
        HomeActivity home = LoveSupport.openLoveTab();
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipe_layout2);

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network a pull shows bad_net and the refresh indicator stops.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeSupport.pullDown(refresh);
        assertEquals(home.getString(R.string.bad_net), ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());

        // Restores a connected Wi-Fi network so the next pull reaches the server.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The server refuses this token, so the pull fails with error_server and again stops
        // refreshing.
        AppSession.getInstance().setToken("Bearer refused");
        ShadowToast.reset();
        HomeSupport.pullDown(refresh);
        AppHost.settle(10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void theTabOpensEmptyWhenTheNetworkGoesAsHomeOpens() throws Exception {
        TestApp.signIn();
        // Waits for the splash screen to start the next screen, then drops the network before that
        // screen is created.
        Activity splash = AppHost.launch();
        AppHost.settle(15000, () -> shadowOf(splash).peekNextStartedActivity() != null);
        ConnectivityManager connectivity = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivity home = (HomeActivity) AppHost.start(shadowOf(splash).getNextStartedActivity());
        AppHost.settle(1000);
        // The works list ends up with a single item and no works, and the bad_net toast is shown.
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.works_recycler)).getAdapter().getItemCount());
        assertEquals(home.getString(R.string.bad_net), ShadowToast.getTextOfLatestToast());
    }

    /** A finger drags the list a little, rests and lifts: its scrolling stops with no fling. */
    private static void dragAndRest(RecyclerView list) {
        long down = SystemClock.uptimeMillis();
        // Touches land in the middle of the list.
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        // The finger sits a second at its last point before lifting, so the release carries no
        // speed and the list does not fling.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    @Test
    public void aPageOnItsWayIsAskedOnceAndAnswersAfterTheTabLeft() throws Exception {
        TestApp.signIn();
        LoveSupport.postWorks(AppSession.getInstance().getToken(), "w", 21);
        HomeActivity home = LoveSupport.openLoveTab();
        RecyclerView works = home.findViewById(R.id.works_recycler);
        // Position 20 is the footer after the first 20 works.
        works.scrollToPosition(20);
        AppHost.settle(1000, () -> row(works, 20) != null);

        // Two stops at the footer before the next page came ask for it once.
        dragAndRest(works);
        dragAndRest(works);
        AppHost.settle(10000, () -> text(home.findViewById(R.id.works)).equals("作品(21)"));
        AppHost.settle(1000);
        assertEquals("作品(21)", text(home.findViewById(R.id.works)));

        // Back from a work, the grid reloads; the tab is gone before the unreachable server's
        // failure arrives, which then changes nothing.
        row(works, 20).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The session is pointed at a port with no listener, so the reload the result triggers
        // fails.
        System.setProperty("nxlearn.server", "http://127.0.0.1:1/");
        try {
            AppSession.getInstance().initialize();
            shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            // The fragment is removed at once, before that failure comes back.
            home.getSupportFragmentManager().beginTransaction().remove(PlayerSupport.fragment(home, NxLoveFragment.class)).commitNow();
            // Time for the failure to arrive; the test only needs nothing to go wrong once the
            // fragment is gone.
            AppHost.settle(3000);
        } finally {
            // Starts the usual server again in every case, so later tests run against it.
            TestApp.server();
        }
    }
}
