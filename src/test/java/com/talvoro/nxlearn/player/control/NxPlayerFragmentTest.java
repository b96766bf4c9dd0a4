/*
 * Drives the vertical video feed of NxPlayerFragment against the player test server, which start
 * and stop bring up and tear down around each test. Each test signs in and posts videos by a
 * separate author account. The helpers find a bound MyHolder at a position, assert that it plays,
 * swipe to a position, and wait for a keyword reload. The tests cover one-at-a-time playback and
 * watch time, paging to the end, the empty feed, pausing and tab switching, previous and next
 * keyword links, per-video links without a keyword, the similar-word cloud, likes, and share and
 * author links.
 */
package com.talvoro.nxlearn.player.control;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxUserDto;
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
import nxtest.MessageSupport;
import unnamed.AppSession;

import static nxtest.PlayerSupport.*;
import static nxtest.TestApp.pastTapGuard;
import static nxtest.TestApp.signIn;
import static nxtest.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NxPlayerFragmentTest {
    /**
     * Token of the account that posts the videos, distinct from the signed-in user.
     */
    private String author;

    @Before
    public void setUp() throws Exception {
        start();
        author = MessageSupport.user("作者").token;
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /**
     * Returns null for a position that is not bound or holds another kind of holder, such as a
     * footer row, instead of throwing on the cast.
     */
    private static MyHolder video(RecyclerView feed, int position) {
        RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(position);
        return row instanceof MyHolder ? (MyHolder) row : null;
    }

    /**
     * A playing row hides its cover and holds exactly one TextureView. A second surface attached
     * to the same row would fail the count.
     */
    private static void assertPlays(RecyclerView feed, int position) {
        assertEquals(View.GONE, video(feed, position).getCoverImage().getVisibility());
        assertEquals(1, textureViews(video(feed, position).itemView));
    }

    private static void swipe(Activity home, RecyclerView feed, int to) {
        // A swipe is a drag up followed by play on the target position; the asserts after each
        // swipe check where it landed.
        dragUp(feed, 300, 100);
        play(home, feed, to);
    }

    /** Waits until the reloaded feed's first video is the one named and plays. */
    private static void reloadedWith(Activity home, RecyclerView feed, String title, String word) {
        // Polls until position 0 is bound and carries the expected title, since the reload
        // replaces the feed's rows asynchronously. The keyword is then checked in AppSession and
        // the first video is played.
        AppHost.settle(5000, () -> video(feed, 0) != null && title.equals(video(feed, 0).getVideoTitle().getText().toString()));
        assertEquals(title, video(feed, 0).getVideoTitle().getText().toString());
        assertEquals(word, AppSession.getSearchKeyword());
        play(home, feed, 0);
        assertPlays(feed, 0);
    }

    @Test
    public void feedPlaysOneVideoAtATimeRecordsWatchTimeAndPagesToTheEnd() throws Exception {
        signIn();
        // 21 videos fill a first page of 20 plus a footer row, so the adapter holds 21. Reaching
        // the end loads the last video, for 22. Dragging at the end again shows no toast and loads
        // nothing more.
        for (int i = 0; i < 21; i++) {
            postVideo(author, "春天 " + i);
        }
        Activity home = openFeed();
        RecyclerView feed = home.findViewById(R.id.player_layout);
        assertEquals(21, feed.getAdapter().getItemCount());
        assertPlays(feed, 0);
        assertEquals("春天 0", video(feed, 0).getVideoTitle().getText().toString());

        swipe(home, feed, 1);
        assertPlays(feed, 1);
        // Swiping away from the first video records its watch time under its id, 1, in the session
        // timer.
        assertTrue(AppSession.getInstance().getTimer().getDurations().containsKey(1L));

        // Jumping to 18 and swiping to 19 puts the last loaded video on screen before the paging
        // drags.
        feed.scrollToPosition(18);
        AppHost.settle(200);
        swipe(home, feed, 19);
        whileServerWaits(() -> {
            dragUp(feed, 60, 1000);
            dragUp(feed, 60, 1000);
        });
        AppHost.settle(5000, () -> feed.getAdapter().getItemCount() == 22);
        AppHost.settle(500);
        assertEquals(22, feed.getAdapter().getItemCount());
        // After the next page arrives, position 19 still plays, so loading does not move playback.
        assertPlays(feed, 19);
        swipe(home, feed, 20);
        assertPlays(feed, 20);
        assertEquals("春天 20", video(feed, 20).getVideoTitle().getText().toString());

        dragUp(feed, 60, 1000);
        AppHost.settle(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(22, feed.getAdapter().getItemCount());

        // Scrolling through the feed rebinds rows. A drag at the end afterwards still loads
        // nothing and shows no toast.
        for (int to : new int[]{0, 10, 20}) {
            feed.scrollToPosition(to);
            AppHost.settle(200);
        }
        dragUp(feed, 60, 1000);
        AppHost.settle(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedShowsItsWord() throws Exception {
        signIn();
        Activity home = openFeed();
        // With no videos, the empty notice shows together with the current keyword's name.
        assertEquals(View.VISIBLE, home.findViewById(R.id.have_no_video).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.video_name).getVisibility());
        assertEquals("春天", text(home.findViewById(R.id.video_name)));
    }

    @Test
    public void tapPausesThePauseButtonAndTheTabResume() throws Exception {
        signIn();
        postVideo(author, "春天 0");
        Activity home = openFeed();
        NxPlayerFragment player = fragment(home, NxPlayerFragment.class);
        MyHolder row = video(home.findViewById(R.id.player_layout), 0);
        assertTrue(isStarted(player, "playerManager"));

        // The video surface is the row's first child, a TextureView. Tapping it stops the player,
        // shows the pause button and records watch time for video 1.
        View video = ((ViewGroup) row.itemView).getChildAt(0);
        assertTrue(video instanceof TextureView);
        video.performClick();
        assertFalse(isStarted(player, "playerManager"));
        assertEquals(View.VISIBLE, row.getPauseButton().getVisibility());
        assertTrue(AppSession.getInstance().getTimer().getDurations().containsKey(1L));

        // The pause button starts playback again. Switching to the front-page tab stops the
        // player, and the video tab starts it again.
        row.getPauseButton().performClick();
        assertTrue(isStarted(player, "playerManager"));
        assertEquals(View.GONE, row.getPauseButton().getVisibility());

        home.findViewById(R.id.btn_font_page).performClick();
        assertFalse(isStarted(player, "playerManager"));
        home.findViewById(R.id.btn_video).performClick();
        assertTrue(isStarted(player, "playerManager"));
    }

    @Test
    public void previousAndNextWordsReloadTheFeed() throws Exception {
        signIn();
        for (String name : new String[]{"春天 0", "春天 1", "四季 0", "四季 1"}) {
            postVideo(author, name);
        }
        Activity home = openFeed();
        RecyclerView feed = home.findViewById(R.id.player_layout);
        // Keywords follow the order of the posted titles. The first keyword's videos show no
        // previous link and a next link naming the second; the second keyword's videos show a
        // previous link naming the first, and each link reloads the feed.
        assertEquals(View.GONE, video(feed, 0).getBeforeLayout().getVisibility());
        assertEquals("四季", video(feed, 0).getNextText().getText().toString());
        swipe(home, feed, 1);

        video(feed, 1).getNextLayout().performClick();
        reloadedWith(home, feed, "四季 0", "四季");
        assertEquals(View.VISIBLE, video(feed, 0).getBeforeLayout().getVisibility());
        assertEquals("春天", video(feed, 0).getBeforeText().getText().toString());
        swipe(home, feed, 1);
        assertPlays(feed, 1);

        video(feed, 1).getBeforeLayout().performClick();
        reloadedWith(home, feed, "春天 0", "春天");
    }

    @Test
    public void aFeedWithoutWordShowsEachVideosOwnLinks() throws Exception {
        signIn();
        // 二年级上 of 小学: a grade without hot words
        NxUserDto grade = new NxUserDto();
        // The grade is saved synchronously through execute, so it is in place before the feed
        // opens.
        grade.setStageId(1);
        grade.setGradeId(3);
        AppSession.getInstance().getHttp().changeInfo(AppSession.getInstance().getToken(), grade).execute();
        // The titles alternate between keywords. Each expected link state follows from the title
        // prefix, and the title is the assert message, so a failure names the video.
        String[] names = {"春天 0", "四季 0", "春天 1", "四季 1", "春天 2", "四季 2", "练习 0"};
        for (String name : names) {
            postVideo(author, name);
        }
        Activity home = openFeed(false);
        RecyclerView feed = home.findViewById(R.id.player_layout);
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                swipe(home, feed, i);
            }
            MyHolder row = video(feed, i);
            assertEquals(names[i], row.getVideoTitle().getText().toString());
            assertEquals(names[i], names[i].startsWith("四季") ? View.VISIBLE : View.GONE, row.getBeforeLayout().getVisibility());
            assertEquals(names[i], names[i].startsWith("练习") ? View.GONE : View.VISIBLE, row.getNextLayout().getVisibility());
        }
        // The last video has no related points, so its correlation image only shows a toast.
        video(feed, names.length - 1).getCorrelationImage().performClick();
        assertEquals("该视频暂无相关知识点", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void similarWordsShowAsACloudAndATapReloadsTheFeed() throws Exception {
        signIn();
        postVideo(author, "春天 0");
        postVideo(author, "四季 0");
        Activity home = openFeed();
        RecyclerView feed = home.findViewById(R.id.player_layout);

        // The popup's close button is checked first, then the popup is reopened. The cloud holds
        // only the other keyword, and tapping it closes the popup and reloads the feed with that
        // keyword.
        video(feed, 0).getCorrelationImage().performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.close).performClick();
        assertFalse(popup.isShowing());

        video(feed, 0).getCorrelationImage().performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TagCloudView cloud = popup.getContentView().findViewById(R.id.tag_layout);
        assertEquals(1, cloud.getChildCount());
        assertEquals("四季", ((TextView) cloud.getChildAt(0)).getText().toString());
        cloud.getChildAt(0).performClick();
        assertFalse(popup.isShowing());
        reloadedWith(home, feed, "四季 0", "四季");
    }

    @Test
    public void likeAndUnlikeAVideo() throws Exception {
        signIn();
        postVideo(author, "春天 0");
        Activity home = openFeed();
        MyHolder row = video(home.findViewById(R.id.player_layout), 0);

        // A like raises the count and swaps the drawable, and unliking restores both. With the
        // server stopped, the third tap shows the server error toast and the count stays 0.
        tapAndWaitForToast(row.getLikeButton(), "点赞成功");
        assertEquals("1", row.getLikeCount().getText().toString());
        assertEquals(R.drawable.like1, shadowOf(row.getLikeButton().getDrawable()).getCreatedFromResId());
        pastTapGuard();
        tapAndWaitForToast(row.getLikeButton(), "已取消点赞");
        assertEquals("0", row.getLikeCount().getText().toString());
        assertEquals(R.drawable.like, shadowOf(row.getLikeButton().getDrawable()).getCreatedFromResId());

        server().stop();
        pastTapGuard();
        tapAndWaitForToast(row.getLikeButton(), home.getString(R.string.error_server));
        assertEquals("0", row.getLikeCount().getText().toString());
    }

    @Test
    public void followOpensTheShareScreenAndTheAuthorHisPage() throws Exception {
        signIn();
        postVideo(author, "春天 0");
        // The second video belongs to the signed-in user, so tapping its author area starts
        // nothing.
        postVideo(AppSession.getInstance().getToken(), "春天 1");
        Activity home = openFeed();
        RecyclerView feed = home.findViewById(R.id.player_layout);

        // The follow image opens FollowListActivity with style 2 and video id 1. The author area
        // opens FriendActivity with style 2 and the author's login.
        video(feed, 0).getFollowImage().performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(FollowListActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.getIntExtra("style", 0));
        assertEquals(1L, share.getLongExtra("videoId", 0));

        video(feed, 0).itemView.findViewById(R.id.author_info_layout).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("style", 0));
        assertEquals(account(author).getLogin(), page.getStringExtra("login"));

        swipe(home, feed, 1);
        video(feed, 1).itemView.findViewById(R.id.author_info_layout).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
