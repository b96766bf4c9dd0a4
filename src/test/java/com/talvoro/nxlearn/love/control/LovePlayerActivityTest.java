/*
 * Tests the player for works of the love tab. A tapped work opens with its title, then like,
 * comment, share and back act; a work deleted on the server shows error_server. Works are posted
 * through LoveSupport with the signed-in token before the tab opens. openWork catches the player's
 * start request from home, builds the player from it, and gives the request back through a
 * one-element array. That lets the test later return the result to home.
 */
package com.talvoro.nxlearn.love.control;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.personinfo.control.FollowListActivity;
import com.talvoro.nxlearn.player.control.CommentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import nxhost.AppHost;
import nxtest.LoveSupport;
import nxtest.TestApp;
import unnamed.AppSession;
import unnamed.TickDispatcher;

import static nxtest.TestApp.row;
import static nxtest.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LovePlayerActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /** Taps the work at this position of the works grid and starts the player it asks for. */
    private static ActivityController<LovePlayerActivity> openWork(HomeActivity home, int position, ShadowActivity.IntentForResult[] request) {
        RecyclerView works = home.findViewById(R.id.works_recycler);
        row(works, position).performClick();
        // Robolectric records the start instead of running it, so the player is built by hand from
        // the same intent.
        request[0] = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LovePlayerActivity.class.getName(), request[0].intent.getComponent().getClassName());
        ActivityController<LovePlayerActivity> player = Robolectric.buildActivity(LovePlayerActivity.class, request[0].intent).setup();
        LoveSupport.surfaceReady(player.get().findViewById(R.id.pleyer_surfaceview));
        return player;
    }

    @Test
    public void aWorkPlaysWithItsInfoAndLikeCommentShareWork() throws Exception {
        TestApp.signIn();
        String token = AppSession.getInstance().getToken();
        // Posts two works named from the prefix "w". Grid position 1 shows w1, and the id read at
        // index 1 is that work's.
        LoveSupport.postWorks(token, "w", 2);
        long id = LoveSupport.works(token).get(1).getId();
        HomeActivity home = LoveSupport.openLoveTab();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        ActivityController<LovePlayerActivity> controller = openWork(home, 1, request);
        Activity player = controller.get();
        View cover = player.findViewById(R.id.cover_image);
        // The wait ends once the title shows w1 and the cover is hidden; only then do the counters
        // show the server's values.
        AppHost.settle(10000, () -> text(player.findViewById(R.id.video_title1)).equals("w1") && cover.getVisibility() == View.GONE);
        assertEquals("w1", text(player.findViewById(R.id.video_title1)));
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals("0", text(player.findViewById(R.id.tv_like)));
        assertEquals("0", text(player.findViewById(R.id.tv_comment)));

        player.findViewById(R.id.iv_like).performClick();
        AppHost.settle(10000, () -> text(player.findViewById(R.id.tv_like)).equals("1"));
        assertEquals(player.getString(R.string.like_success), ShadowToast.getTextOfLatestToast());
        // Checks the like on the server itself, not only the counter on screen.
        assertTrue(AppSession.getInstance().getHttp().getVideoInfo(id, token).execute().body().isLoved());
        // Sleeps 1.1 s of real time between like taps, so each tap clears the one-second guard.
        // The third tap leaves the work liked for the grid check below.
        Thread.sleep(1100);
        player.findViewById(R.id.iv_like).performClick();
        AppHost.settle(10000, () -> text(player.findViewById(R.id.tv_like)).equals("0"));
        assertEquals(player.getString(R.string.dislike_success), ShadowToast.getTextOfLatestToast());
        Thread.sleep(1100);
        player.findViewById(R.id.iv_like).performClick();
        AppHost.settle(10000, () -> text(player.findViewById(R.id.tv_like)).equals("1"));

        player.findViewById(R.id.iv_comment).performClick();
        // The comment screen gets style 1, and the work's id is stored in AppSession for it; the
        // share list gets style 1 and the id as videoId.
        Intent comment = shadowOf(player).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(1, comment.getIntExtra("style", 0));
        assertEquals(id, AppSession.getCommentVideoId());
        player.findViewById(R.id.follow_image).performClick();
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(FollowListActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1, share.getIntExtra("style", 0));
        assertEquals(id, share.getLongExtra("videoId", 0));

        // Back: the player closes and is no longer told the ticks; the works grid reloads and
        // shows the new like.
        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        // Reads TickDispatcher's private listeners list to prove the destroyed player no longer
        // receives ticks.
        assertFalse(ReflectionHelpers.<List<?>>getField(TickDispatcher.getInstance(), "listeners").contains(player));
        // Hands home a RESULT_CANCELED for the player's request, which makes the grid reload; row
        // 1 then shows one like.
        shadowOf(home).receiveResult(request[0].intent, Activity.RESULT_CANCELED, null);
        RecyclerView works = home.findViewById(R.id.works_recycler);
        AppHost.settle(10000, () -> row(works, 1) != null && text(row(works, 1).findViewById(R.id.like_number)).equals("1"));
        assertEquals("1", text(row(works, 1).findViewById(R.id.like_number)));

        // The other work: a tap on like before its own info came does nothing.
        TestApp.pastTapGuard();
        ShadowToast.reset();
        Activity other = openWork(home, 0, request).get();
        // Taps like before this work's info has arrived. After the title shows w0 and one more
        // second, the count is still 0 and no toast appeared.
        other.findViewById(R.id.iv_like).performClick();
        AppHost.settle(10000, () -> text(other.findViewById(R.id.video_title1)).equals("w0"));
        AppHost.settle(1000);
        assertEquals("0", text(other.findViewById(R.id.tv_like)));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWorkGoneFromTheServerShowsTheServerError() throws Exception {
        TestApp.signIn();
        String token = AppSession.getInstance().getToken();
        LoveSupport.postWorks(token, "w", 1);
        HomeActivity home = LoveSupport.openLoveTab();
        // Deletes the work after the grid has loaded it, so the grid still lists it but the
        // player's request for it fails with error_server.
        AppSession.getInstance().getHttp().deleteVideo(LoveSupport.works(token).get(0).getId(), token).execute();
        Activity player = openWork(home, 0, new ShadowActivity.IntentForResult[1]).get();
        AppHost.settle(10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(player.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
    }
}
