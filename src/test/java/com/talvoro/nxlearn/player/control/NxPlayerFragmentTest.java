package com.talvoro.nxlearn.player.control;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.personinfo.control.FollowListActivity;
import com.talvoro.nxlearn.personinfo.control.FriendActivity;
import com.talvoro.nxlearn.view.TagCloudView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import nxhost.AppHost;
import nxtest.PlayerSupport;
import unnamed.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NxPlayerFragmentTest {
    private String author;

    @Before
    public void setUp() throws Exception {
        PlayerSupport.start();
        author = PlayerSupport.signUp();
    }

    @After
    public void tearDown() throws Exception {
        PlayerSupport.stop();
    }

    private static MyHolder row(RecyclerView feed, int position) {
        RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(position);
        return row instanceof MyHolder ? (MyHolder) row : null;
    }

    private static void assertPlays(RecyclerView feed, int position) {
        MyHolder row = row(feed, position);
        assertEquals(View.GONE, row.getCoverImage().getVisibility());
        assertEquals(1, PlayerSupport.textureViews(row));
    }

    private static void swipe(Activity home, RecyclerView feed, int to) {
        PlayerSupport.dragUp(feed, 300, 100);
        PlayerSupport.play(home, feed, to);
    }

    private static void waitForTitle(RecyclerView feed, String title) {
        AppHost.settle(5000, () -> row(feed, 0) != null && title.equals(row(feed, 0).getVideoTitle().getText().toString()));
        assertEquals(title, row(feed, 0).getVideoTitle().getText().toString());
    }

    @Test
    public void feedPlaysOneVideoAtATimeRecordsWatchTimeAndPagesToTheEnd() throws Exception {
        PlayerSupport.signIn();
        for (int i = 0; i < 21; i++) {
            PlayerSupport.postVideo(author, "春天 " + i);
        }
        Activity home = PlayerSupport.openFeed();
        RecyclerView feed = home.findViewById(R.id.player_layout);
        assertEquals(21, feed.getAdapter().getItemCount());
        assertPlays(feed, 0);
        assertEquals("春天 0", row(feed, 0).getVideoTitle().getText().toString());

        swipe(home, feed, 1);
        assertPlays(feed, 1);
        assertTrue(AppSession.getInstance().getTimer().getDurations().containsKey(1L));

        feed.scrollToPosition(18);
        AppHost.settle(200);
        swipe(home, feed, 19);
        assertPlays(feed, 19);
        PlayerSupport.dragUp(feed, 60, 1000);
        AppHost.settle(5000, () -> feed.getAdapter().getItemCount() == 22);
        assertEquals(22, feed.getAdapter().getItemCount());
        assertPlays(feed, 19);
        swipe(home, feed, 20);
        assertPlays(feed, 20);
        assertEquals("春天 20", row(feed, 20).getVideoTitle().getText().toString());

        PlayerSupport.dragUp(feed, 60, 1000);
        AppHost.settle(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(22, feed.getAdapter().getItemCount());
    }

    @Test
    public void emptyFeedShowsItsWord() throws Exception {
        PlayerSupport.signIn();
        Activity home = PlayerSupport.openFeed();
        assertEquals(View.VISIBLE, home.findViewById(R.id.have_no_video).getVisibility());
        TextView word = home.findViewById(R.id.video_name);
        assertEquals(View.VISIBLE, word.getVisibility());
        assertEquals("春天", word.getText().toString());
    }

    @Test
    public void tapPausesThePauseButtonAndTheTabResume() throws Exception {
        PlayerSupport.signIn();
        PlayerSupport.postVideo(author, "春天 0");
        FragmentActivity home = (FragmentActivity) PlayerSupport.openFeed();
        NxPlayerFragment player = PlayerSupport.fragment(home, NxPlayerFragment.class);
        MyHolder row = row(home.findViewById(R.id.player_layout), 0);
        assertTrue(PlayerSupport.isStarted(player, "playerManager"));

        TextureView video = null;
        for (int i = 0; i < ((ViewGroup) row.itemView).getChildCount(); i++) {
            if (((ViewGroup) row.itemView).getChildAt(i) instanceof TextureView) {
                video = (TextureView) ((ViewGroup) row.itemView).getChildAt(i);
            }
        }
        video.performClick();
        assertFalse(PlayerSupport.isStarted(player, "playerManager"));
        assertEquals(View.VISIBLE, row.getPauseButton().getVisibility());
        assertTrue(AppSession.getInstance().getTimer().getDurations().containsKey(1L));

        row.getPauseButton().performClick();
        assertTrue(PlayerSupport.isStarted(player, "playerManager"));
        assertEquals(View.GONE, row.getPauseButton().getVisibility());

        home.findViewById(R.id.btn_font_page).performClick();
        assertFalse(PlayerSupport.isStarted(player, "playerManager"));
        home.findViewById(R.id.btn_video).performClick();
        assertTrue(PlayerSupport.isStarted(player, "playerManager"));
    }

    @Test
    public void previousAndNextWordsReloadTheFeed() throws Exception {
        PlayerSupport.signIn();
        PlayerSupport.postVideo(author, "春天 0");
        PlayerSupport.postVideo(author, "春天 1");
        PlayerSupport.postVideo(author, "四季 0");
        PlayerSupport.postVideo(author, "四季 1");
        Activity home = PlayerSupport.openFeed();
        RecyclerView feed = home.findViewById(R.id.player_layout);
        assertEquals(View.GONE, row(feed, 0).getBeforeLayout().getVisibility());
        assertEquals("四季", row(feed, 0).getNextText().getText().toString());
        swipe(home, feed, 1);

        row(feed, 1).getNextLayout().performClick();
        waitForTitle(feed, "四季 0");
        assertEquals("四季", AppSession.getDeviceId());
        PlayerSupport.play(home, feed, 0);
        assertPlays(feed, 0);
        assertEquals(View.VISIBLE, row(feed, 0).getBeforeLayout().getVisibility());
        assertEquals("春天", row(feed, 0).getBeforeText().getText().toString());
        swipe(home, feed, 1);
        assertPlays(feed, 1);

        row(feed, 1).getBeforeLayout().performClick();
        waitForTitle(feed, "春天 0");
        assertEquals("春天", AppSession.getDeviceId());
    }

    @Test
    public void aFeedWithoutWordShowsEachVideosOwnLinks() throws Exception {
        PlayerSupport.signIn(3);
        String[] names = {"春天 0", "四季 0", "春天 1", "四季 1", "春天 2", "四季 2", "练习 0"};
        for (String name : names) {
            PlayerSupport.postVideo(author, name);
        }
        Activity home = PlayerSupport.openFeed(false);
        RecyclerView feed = home.findViewById(R.id.player_layout);
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                swipe(home, feed, i);
            }
            MyHolder row = row(feed, i);
            assertEquals(names[i], row.getVideoTitle().getText().toString());
            boolean hasPrevious = names[i].startsWith("四季");
            assertEquals(names[i], hasPrevious ? View.VISIBLE : View.GONE, row.getBeforeLayout().getVisibility());
            assertEquals(names[i], names[i].startsWith("练习") ? View.GONE : View.VISIBLE, row.getNextLayout().getVisibility());
        }
        row(feed, names.length - 1).getCorrelationImage().performClick();
        assertEquals("该视频暂无相关知识点", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void similarWordsShowAsACloudAndATapReloadsTheFeed() throws Exception {
        PlayerSupport.signIn();
        PlayerSupport.postVideo(author, "春天 0");
        PlayerSupport.postVideo(author, "四季 0");
        Activity home = PlayerSupport.openFeed();
        RecyclerView feed = home.findViewById(R.id.player_layout);

        row(feed, 0).getCorrelationImage().performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.close).performClick();
        assertFalse(popup.isShowing());

        row(feed, 0).getCorrelationImage().performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TagCloudView cloud = popup.getContentView().findViewById(R.id.tag_layout);
        assertEquals(1, cloud.getChildCount());
        TextView word = (TextView) cloud.getChildAt(0);
        assertEquals("四季", word.getText().toString());
        word.performClick();
        assertFalse(popup.isShowing());
        waitForTitle(feed, "四季 0");
        assertEquals("四季", AppSession.getDeviceId());
        PlayerSupport.play(home, feed, 0);
        assertPlays(feed, 0);
    }

    @Test
    public void likeAndUnlikeAVideo() throws Exception {
        PlayerSupport.signIn();
        PlayerSupport.postVideo(author, "春天 0");
        Activity home = PlayerSupport.openFeed();
        MyHolder row = row(home.findViewById(R.id.player_layout), 0);

        row.getLikeButton().performClick();
        AppHost.settle(5000, () -> ShadowToast.showedToast("点赞成功"));
        assertTrue(ShadowToast.showedToast("点赞成功"));
        assertEquals("1", row.getLikeCount().getText().toString());
        assertEquals(R.drawable.like1, shadowOf(row.getLikeButton().getDrawable()).getCreatedFromResId());

        PlayerSupport.pastTapGuard();
        row.getLikeButton().performClick();
        AppHost.settle(5000, () -> ShadowToast.showedToast("已取消点赞"));
        assertTrue(ShadowToast.showedToast("已取消点赞"));
        assertEquals("0", row.getLikeCount().getText().toString());
        assertEquals(R.drawable.like, shadowOf(row.getLikeButton().getDrawable()).getCreatedFromResId());

        ShadowToast.reset();
        PlayerSupport.server().stop();
        PlayerSupport.pastTapGuard();
        row.getLikeButton().performClick();
        AppHost.settle(5000, () -> ShadowToast.showedToast(home.getString(R.string.error_server)));
        assertTrue(ShadowToast.showedToast(home.getString(R.string.error_server)));
        assertEquals("0", row.getLikeCount().getText().toString());
    }

    @Test
    public void followOpensTheShareScreenAndTheAuthorHisPage() throws Exception {
        PlayerSupport.signIn();
        PlayerSupport.postVideo(author, "春天 0");
        PlayerSupport.postVideo(AppSession.getInstance().getToken(), "春天 1");
        Activity home = PlayerSupport.openFeed();
        RecyclerView feed = home.findViewById(R.id.player_layout);

        row(feed, 0).getFollowImage().performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(FollowListActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.getIntExtra("style", 0));
        assertEquals(1L, share.getLongExtra("videoId", 0));

        row(feed, 0).itemView.findViewById(R.id.author_info_layout).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("style", 0));
        assertEquals(PlayerSupport.account(author).getLogin(), page.getStringExtra("login"));

        swipe(home, feed, 1);
        row(feed, 1).itemView.findViewById(R.id.author_info_layout).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
