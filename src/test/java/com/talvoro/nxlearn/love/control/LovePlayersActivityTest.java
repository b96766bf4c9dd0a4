package com.talvoro.nxlearn.love.control;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.personinfo.control.FriendActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nxhost.AppHost;
import nxtest.LoveSupport;
import nxtest.MessageSupport;
import nxtest.PlayerSupport;
import nxtest.TestApp;
import unnamed.AppSession;

import static nxtest.LoveSupport.textureIn;
import static nxtest.TestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LovePlayersActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /** Opens the likes tab, taps the liked video at this position and starts the pager it asks for. */
    private static Activity openLiked(int position) {
        HomeActivity home = LoveSupport.openLoveTab();
        home.findViewById(R.id.like).performClick();
        AppHost.settle(3000, () -> home.findViewById(R.id.swipe_layout2).getVisibility() == View.INVISIBLE);
        row(home.findViewById(R.id.like_recycler), position).performClick();
        return AppHost.start(shadowOf(home).getNextStartedActivity());
    }

    private static String likes(View item) {
        return ((TextView) item.findViewById(R.id.tv_like)).getText().toString();
    }

    /** Jumps to the end of the pager, where its footer row shows. */
    private static void toFooter(RecyclerView pager) {
        int footer = pager.getAdapter().getItemCount() - 1;
        pager.scrollToPosition(footer);
        AppHost.settle(3000, () -> row(pager, footer) != null);
    }

    @Test
    public void theVideoOnScreenPlaysItsLikeTogglesAndItsAuthorsPageOpens() throws Exception {
        TestApp.signIn();
        String token = AppSession.getInstance().getToken();
        String other = MessageSupport.user("Bob").token;
        LoveSupport.postWorks(other, "o", 3);
        LoveSupport.likeAllWorksOf(other, token);
        Activity players = openLiked(1);
        RecyclerView pager = players.findViewById(R.id.video_recycler);
        AppHost.settle(3000, () -> row(pager, 1) != null && textureIn(row(pager, 1)) != null);
        View first = row(pager, 1);
        assertEquals("o1", ((TextView) first.findViewById(R.id.video_title)).getText().toString());
        LoveSupport.surfaceReady(textureIn(first));
        AppHost.settle(3000, () -> first.findViewById(R.id.picView).getVisibility() == View.GONE);
        assertEquals(View.GONE, first.findViewById(R.id.picView).getVisibility());

        // A tap on the video pauses it; the pause icon resumes it.
        textureIn(first).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.pause).getVisibility());
        first.findViewById(R.id.pause).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.pause).getVisibility());

        assertEquals("1", likes(first));
        first.findViewById(R.id.iv_like).performClick();
        AppHost.settle(10000, () -> likes(first).equals("0"));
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
        assertNull(textureIn(first));
        assertEquals(View.VISIBLE, first.findViewById(R.id.picView).getVisibility());

        // Its author opens their page.
        second.findViewById(R.id.author_info_layout).performClick();
        Intent page = shadowOf(players).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppSession.getInstance().getHttp().getAccount(other).execute().body().getLogin(), page.getStringExtra("login"));
    }

    @Test
    public void morePagesLoadAtTheFooterUntilTheLastOne() throws Exception {
        TestApp.signIn();
        String other = MessageSupport.user("Bob").token;
        LoveSupport.postWorks(other, "o", 41);
        LoveSupport.likeAllWorksOf(other, AppSession.getInstance().getToken());
        Activity players = openLiked(0);
        RecyclerView pager = players.findViewById(R.id.video_recycler);
        AppHost.settle(3000, () -> row(pager, 0) != null);
        assertEquals(21, pager.getAdapter().getItemCount());

        toFooter(pager);
        PlayerSupport.dragUp(pager, 10000, () -> pager.getAdapter().getItemCount() == 41);
        assertEquals(41, pager.getAdapter().getItemCount());
        toFooter(pager);
        PlayerSupport.dragUp(pager, 10000, () -> pager.getAdapter().getItemCount() == 42);
        assertEquals(42, pager.getAdapter().getItemCount());
        assertEquals("o40", ((TextView) row(pager, 40).findViewById(R.id.video_title)).getText().toString());

        // The last page was short: at the footer again nothing more is asked for.
        toFooter(pager);
        ShadowToast.reset();
        PlayerSupport.dragUp(pager, 2000, () -> false);
        assertEquals(42, pager.getAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
