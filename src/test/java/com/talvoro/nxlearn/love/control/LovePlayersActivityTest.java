/*
 * Robolectric tests drive the pager that plays the signed-in user's liked videos. Each test signs
 * in against the server started once for the class, has another account post works that the user
 * likes, then opens the likes tab and starts the pager from the intent the tapped row sends. The
 * tests check playback, the like toggle, the author's page, pausing and the tick listener on
 * destroy. They also check page loads at the footer row, waiting on the app's background work
 * through AppHost.settle before each assertion.
 */
package com.talvoro.nxlearn.love.control;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.personinfo.control.FriendActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import nxhost.AppHost;
import nxtest.LoveSupport;
import nxtest.MessageSupport;
import nxtest.PlayerSupport;
import nxtest.TestApp;
import unnamed.AppSession;
import unnamed.TickDispatcher;

import static nxtest.LoveSupport.textureIn;
import static nxtest.TestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LovePlayersActivityTest {

    /**
     * Runs once for the class, before any test signs in or posts data against the server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /** Opens the likes tab, taps the liked video at this position and starts the pager it asks for. */
    private static ActivityController<LovePlayersActivity> likedPager(int position) {
        HomeActivity home = LoveSupport.openLoveTab();
        // Switches to the likes tab; the works list's refresh layout turning INVISIBLE marks the
        // switch, and the likes rows are tapped only after it.
        home.findViewById(R.id.like).performClick();
        AppHost.settle(3000, () -> home.findViewById(R.id.swipe_layout2).getVisibility() == View.INVISIBLE);
        row(home.findViewById(R.id.like_recycler), position).performClick();
        // The pager is built from the intent the home screen started, so it gets the extras the
        // tapped row put there; setup takes it through create, start and resume.
        return Robolectric.buildActivity(LovePlayersActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static Activity openLiked(int position) {
        return likedPager(position).get();
    }

    /**
     * Reads the like count shown on one pager row.
     */
    private static String likes(View item) {
        return ((TextView) item.findViewById(R.id.tv_like)).getText().toString();
    }

    /** Jumps to the end of the pager, where its footer row shows. */
    private static void toFooter(RecyclerView pager) {
        // The adapter's last position is the footer, one past the videos: with 20 videos loaded
        // the count is 21 and the footer sits at 20.
        int footer = pager.getAdapter().getItemCount() - 1;
        pager.scrollToPosition(footer);
        // Scrolling may not bind the row at once, so the wait ends only when the footer row
        // exists.
        AppHost.settle(3000, () -> row(pager, footer) != null);
    }

    @Test
    public void theVideoOnScreenPlaysItsLikeTogglesAndItsAuthorsPageOpens() throws Exception {
        TestApp.signIn();
        String token = AppSession.getInstance().getToken();
        String other = MessageSupport.user("Bob").token;
        // Three works all liked fit in one page, so no paging happens in this test.
        LoveSupport.postWorks(other, "o", 3);
        LoveSupport.likeAllWorksOf(other, token);
        ActivityController<LovePlayersActivity> controller = likedPager(1);
        Activity players = controller.get();
        RecyclerView pager = players.findViewById(R.id.video_recycler);
        // Waits for the TextureView as well as the row, since only the row on screen holds one
        // (checked again below, where the first row loses it).
        AppHost.settle(3000, () -> row(pager, 1) != null && textureIn(row(pager, 1)) != null);
        View first = row(pager, 1);
        assertEquals("o1", ((TextView) first.findViewById(R.id.video_title)).getText().toString());
        // The cover picView is expected to hide only after the texture's surface is ready.
        LoveSupport.surfaceReady(textureIn(first));
        AppHost.settle(3000, () -> first.findViewById(R.id.picView).getVisibility() == View.GONE);
        assertEquals(View.GONE, first.findViewById(R.id.picView).getVisibility());

        // A tap on the video pauses it; the pause icon resumes it.
        textureIn(first).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.pause).getVisibility());
        first.findViewById(R.id.pause).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.pause).getVisibility());

        // Each work has one like, from this user, so the first tap on the heart unlikes.
        assertEquals("1", likes(first));
        first.findViewById(R.id.iv_like).performClick();
        AppHost.settle(10000, () -> likes(first).equals("0"));
        // Besides the toast, the server's count of the user's liked videos drops from 3 to 2, so
        // the unlike reached the server and not only the view.
        assertEquals(players.getString(R.string.dislike_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, AppSession.getInstance().getHttp().getLikeVideo(token, 0, 20, "id,asc").execute().body().getCount());
        Thread.sleep(1100);
        first.findViewById(R.id.iv_like).performClick();
        AppHost.settle(10000, () -> likes(first).equals("1"));
        assertEquals(players.getString(R.string.like_success), ShadowToast.getTextOfLatestToast());

        // Swiping on: the next video plays, the one before shows its cover again.
        LoveSupport.scrollTo(pager, 2);
        AppHost.settle(3000, () -> row(pager, 2) != null && textureIn(row(pager, 2)) != null);
        View second = row(pager, 2);
        assertEquals("o2", ((TextView) second.findViewById(R.id.video_title)).getText().toString());
        LoveSupport.surfaceReady(textureIn(second));
        AppHost.settle(3000, () -> second.findViewById(R.id.picView).getVisibility() == View.GONE);
        assertEquals(View.GONE, second.findViewById(R.id.picView).getVisibility());
        // Moving on removes the first row's TextureView and shows its cover again, leaving one
        // player view in the list.
        assertNull(textureIn(first));
        assertEquals(View.VISIBLE, first.findViewById(R.id.picView).getVisibility());

        // Its author opens their page.
        second.findViewById(R.id.author_info_layout).performClick();
        Intent page = shadowOf(players).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), page.getComponent().getClassName());
        // The author's page gets the login the server gives for the other account's token.
        assertEquals(AppSession.getInstance().getHttp().getAccount(other).execute().body().getLogin(), page.getStringExtra("login"));

        // Back on the first one, the screen left and come back to shows the pause icon on it.
        LoveSupport.scrollTo(pager, 1);
        AppHost.settle(3000, () -> row(pager, 1) != null && textureIn(row(pager, 1)) != null);
        // Leaving and coming back while row 1 is current leaves the pause icon showing rather than
        // resuming playback.
        controller.pause().resume();
        assertEquals(View.VISIBLE, row(pager, 1).findViewById(R.id.pause).getVisibility());

        // Closed, the screen is no longer told the ticks.
        controller.pause().stop().destroy();
        // The dispatcher's private listeners list is read by reflection; once destroyed, the
        // activity must not be in it.
        assertFalse(ReflectionHelpers.<List<?>>getField(TickDispatcher.getInstance(), "listeners").contains(players));
    }

    @Test
    public void morePagesLoadAtTheFooterUntilTheLastOne() throws Exception {
        TestApp.signIn();
        String other = MessageSupport.user("Bob").token;
        // 41 works make two full pages of 20 and a short page of 1.
        LoveSupport.postWorks(other, "o", 41);
        LoveSupport.likeAllWorksOf(other, AppSession.getInstance().getToken());
        Activity players = openLiked(0);
        RecyclerView pager = players.findViewById(R.id.video_recycler);
        AppHost.settle(3000, () -> row(pager, 0) != null);
        // 21 items: 20 videos plus the footer.
        assertEquals(21, pager.getAdapter().getItemCount());

        toFooter(pager);
        // Dragging up at the footer asks for the next page: 40 videos plus the footer give 41.
        PlayerSupport.dragUp(pager, 10000, () -> pager.getAdapter().getItemCount() == 41);
        assertEquals(41, pager.getAdapter().getItemCount());
        toFooter(pager);
        // The third page brings one video, giving 42; row 40 is the 41st video.
        PlayerSupport.dragUp(pager, 10000, () -> pager.getAdapter().getItemCount() == 42);
        assertEquals(42, pager.getAdapter().getItemCount());
        assertEquals("o40", ((TextView) row(pager, 40).findViewById(R.id.video_title)).getText().toString());

        // The last page was short: at the footer again nothing more is asked for.
        toFooter(pager);
        ShadowToast.reset();
        // The condition never holds, so the drag has its full 2000 ms for a load or toast to
        // appear; neither should.
        PlayerSupport.dragUp(pager, 2000, () -> false);
        assertEquals(42, pager.getAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void atTheFooterOnePageComesAndTheVideoOnScreenPlaysOn() throws Exception {
        TestApp.signIn();
        String other = MessageSupport.user("Bob").token;
        // 21 works: the first page shows 20 and a second page brings the last one.
        LoveSupport.postWorks(other, "o", 21);
        LoveSupport.likeAllWorksOf(other, AppSession.getInstance().getToken());
        Activity players = openLiked(0);
        RecyclerView pager = players.findViewById(R.id.video_recycler);
        AppHost.settle(3000, () -> row(pager, 0) != null);
        LoveSupport.scrollTo(pager, 19);
        // Row 19, the last video of the first page, is made current and playing before the footer
        // is reached.
        PlayerSupport.play(players, pager, 19);
        TextureView playing = textureIn(row(pager, 19));

        // Scrolled on to the footer and back, the page after is asked for once; the last video
        // plays on in its one view when it comes.
        LoveSupport.scrollTo(pager, 20);
        AppHost.settle(10000, () -> pager.getAdapter().getItemCount() > 21);
        // An extra second after the count first changes would let a second, duplicate page show
        // up.
        AppHost.settle(1000);
        // 22 items, 21 videos plus the footer, means the page was added exactly once.
        assertEquals(22, pager.getAdapter().getItemCount());
        // The new page must not rebuild row 19: its TextureView is the same instance and the only
        // one in the row.
        assertSame(playing, textureIn(row(pager, 19)));
        assertEquals(1, PlayerSupport.textureViews(row(pager, 19)));

        // Swiped on to the new last video, the list stops with the footer on screen too, then snaps
        // back. As on a device, the video's view gets its surface on the next frame, while the list
        // still moves; the video plays on once the list rests.
        TextureView[] video = new TextureView[1];
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                // Row 20 is the 21st video, from the page just loaded.
                View last = row(list, 20);
                if (video[0] == null && last != null && textureIn(last) != null) {
                    video[0] = textureIn(last);
                    LoveSupport.surfaceReady(video[0]);
                }
            }
        });
        // Position 21 is now the footer.
        LoveSupport.scrollTo(pager, 21);
        AppHost.settle(1000);
        // The texture that got its surface mid-scroll is the one still in row 20 once the list
        // rests, and its cover is hidden.
        assertSame(video[0], textureIn(row(pager, 20)));
        assertEquals(View.GONE, row(pager, 20).findViewById(R.id.picView).getVisibility());
    }
}
