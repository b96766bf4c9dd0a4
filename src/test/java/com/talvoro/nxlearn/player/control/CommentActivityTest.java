/*
 * Exercises the comment screen reached from the video feed, against the player test server that
 * PlayerSupport's start and stop bring up and tear down around each test. setUp creates an author
 * account, signs in as the test user, keeps both tokens and posts one video by the author. Every
 * test's feed therefore has a single video at position 0, and comments are posted against video id
 * 1. The tests cover tab counts and returning to the feed, paging and pull-to-refresh, an empty
 * list and the word filter, loading more replies and replying, reporting, and liking with author
 * links.
 */
package com.talvoro.nxlearn.player.control;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.personinfo.control.FriendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import nxhost.AppHost;
import nxtest.MessageSupport;
import unnamed.AppSession;

import static nxtest.PlayerSupport.*;
import static nxtest.TestApp.pastTapGuard;
import static nxtest.TestApp.row;
import static nxtest.TestApp.signIn;
import static nxtest.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    /**
     * Token of the author account, used to post comments as someone other than the signed-in user.
     */
    private String author;
    /**
     * Token of the signed-in user, used to post replies as that user and to query the server
     * directly.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        start();
        author = MessageSupport.user("作者").token;
        signIn();
        // Read after signIn, since the token belongs to the session that signIn opens.
        me = AppSession.getInstance().getToken();
        postVideo(author, "春天 0");
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /** From the feed's first video to its comment screen. */
    private static Activity commentsOfTheVideo() {
        // Position 0 of the feed is the one video setUp posted.
        return openComments(openFeed(), 0);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The inner row call finds top-level row 0, and the row call around it takes row 0 of that
     * row's two_level_comment list: the first reply under the first comment.
     */
    private static View reply(RecyclerView list) {
        return row(row(list, 0).findViewById(R.id.two_level_comment), 0);
    }

    /**
     * Counts the replies the nested adapter holds, not the total on the server. The count grows
     * only as more replies are loaded or a reply is added.
     */
    private static int replies(RecyclerView list) {
        return ((RecyclerView) row(list, 0).findViewById(R.id.two_level_comment)).getAdapter().getItemCount();
    }

    @Test
    public void commentsOpenWithTheirCountsAndBackResumesTheFeed() throws Exception {
        // Two top-level comments make the feed's counter and the text tab both read 2. With no
        // video comments, the video tab reads 0.
        postComment(author, 1L, null, null, "第一条");
        postComment(author, 1L, null, null, "第二条");
        Activity home = openFeed();
        RecyclerView feed = home.findViewById(R.id.player_layout);
        MyHolder video = (MyHolder) feed.findViewHolderForAdapterPosition(0);
        assertEquals("2", video.getCommentCount().getText().toString());
        NxPlayerFragment player = fragment(home, NxPlayerFragment.class);

        Activity comments = openComments(home, 0);
        // Opening the comments stores the video's id, 1, in AppSession.
        assertEquals(1L, AppSession.getCommentVideoId());
        assertEquals("文字(2)", text(comments.findViewById(R.id.text_comment)));
        assertEquals("视频(0)", text(comments.findViewById(R.id.video_comment)));
        // isStarted reads the fragment's playerManager field. Opening comments must stop the
        // feed's player, and the back tap must start it again.
        assertFalse(isStarted(player, "playerManager"));

        comments.findViewById(R.id.back_layout).performClick();
        assertTrue(comments.isFinishing());
        assertTrue(isStarted(player, "playerManager"));
        backTo(home);
        // After returning, the pause button stays hidden, so the resumed video is not shown as
        // paused by the user.
        assertEquals(View.GONE, video.getPauseButton().getVisibility());
    }

    @Test
    public void textCommentsLoadPageByPageAndPullToRefresh() throws Exception {
        // 22 comments give a first page of 20 plus one footer row, hence 21. Loading the next page
        // adds the last 2, for 23, and with nothing left the footer text at row 22 is hidden.
        for (int i = 0; i < 22; i++) {
            postComment(author, 1L, null, null, "评论 " + i);
        }
        Activity comments = commentsOfTheVideo();
        RecyclerView list = comments.findViewById(R.id.one_level_comment);
        // The wait and the assert are separate, so a timeout reports the actual count instead of a
        // bare false.
        AppHost.settle(5000, () -> list.getAdapter().getItemCount() == 21);
        assertEquals(21, list.getAdapter().getItemCount());
        assertTrue(text(row(list, 0).findViewById(R.id.message)).startsWith("评论 0"));

        whileServerWaits(() -> {
            // The list first scrolls to its last row, 20, and only then is the upward drag made.
            list.smoothScrollToPosition(20);
            AppHost.settle(2000);
            dragUp(list, 60, 1000);
        });
        AppHost.settle(5000, () -> list.getAdapter().getItemCount() == 23);
        AppHost.settle(500);
        assertEquals(23, list.getAdapter().getItemCount());
        // Scrolling to the end, the top, the middle and the end again rebinds rows. The footer's
        // hidden state is therefore checked after recycling, not only on first bind.
        for (int to : new int[]{22, 0, 10, 22}) {
            list.scrollToPosition(to);
            AppHost.settle(200);
        }
        assertEquals(View.GONE, row(list, 22).findViewById(R.id.foot_text).getVisibility());

        // A comment added after loading appears only through pull-to-refresh. The tab goes to 23,
        // while the list reloads from its first page: 20 comments plus the footer, 21, again
        // starting at comment 0.
        postComment(author, 1L, null, null, "评论 22");
        // The list is scrolled back to the top before the pull-down on the swipe layout.
        list.scrollToPosition(0);
        AppHost.settle(200);
        pullDown(comments, comments.findViewById(R.id.swipe_layout));
        TextView textTab = comments.findViewById(R.id.text_comment);
        AppHost.settle(5000, () -> "文字(23)".equals(textTab.getText().toString()));
        assertEquals("文字(23)", textTab.getText().toString());
        assertEquals(21, list.getAdapter().getItemCount());
        assertTrue(text(row(list, 0).findViewById(R.id.message)).startsWith("评论 0"));
    }

    @Test
    public void anEmptyListRefreshesAndACommentPassesTheFilterBeforeItIsPosted() throws Exception {
        Activity comments = commentsOfTheVideo();
        RecyclerView list = comments.findViewById(R.id.one_level_comment);
        View noComment = comments.findViewById(R.id.have_no_comment);
        // With no comments the empty notice shows, and a refresh that returns none keeps it shown.
        assertEquals(View.VISIBLE, noComment.getVisibility());
        pullDown(comments, comments.findViewById(R.id.swipe_layout));
        assertEquals(View.VISIBLE, noComment.getVisibility());

        EditText input = comments.findViewById(R.id.input_comment);
        View send = comments.findViewById(R.id.send_message);
        // Sending with an empty input only toasts; nothing is posted.
        send.performClick();
        assertEquals(comments.getString(R.string.input_something), ShadowToast.getTextOfLatestToast());

        input.setText("想聊就加微信吧");
        // The text holds a filtered phrase. The toast quotes the matched phrase in parentheses,
        // and the text tab staying at 0 shows nothing was posted.
        tapAndWaitForToast(send, "(加微信)包含非法字符，无法发表");
        AppHost.settle(500);
        assertEquals("文字(0)", text(comments.findViewById(R.id.text_comment)));

        input.setText("讲得真清楚");
        send.performClick();
        // The input clears as soon as send is tapped. The list then reaches 2 rows (the new
        // comment plus the footer), the empty notice hides and the tab reads 1.
        assertEquals("", input.getText().toString());
        AppHost.settle(5000, () -> list.getAdapter().getItemCount() == 2);
        assertTrue(text(row(list, 0).findViewById(R.id.message)).startsWith("讲得真清楚"));
        assertEquals(View.GONE, noComment.getVisibility());
        assertEquals("文字(1)", text(comments.findViewById(R.id.text_comment)));

        input.setText("再说一句");
        // The screen is left one second after tapping send, while the server is waiting. The post
        // must still arrive, which the direct query afterwards checks.
        whileServerWaits(() -> {
            send.performClick();
            AppHost.settle(1000);
            leave(comments);
        });
        AppHost.settle(1000);
        // A synchronous call through execute, bypassing the UI: video 1, the user's token, page 0
        // of size 20 sorted by ascending id. It must report 2 top-level comments.
        assertEquals(2, AppSession.getInstance().getHttp().getOneTextComment(1L, me, 0, 20, "id,asc").execute().body().getParentCommentTotalCount());
    }

    @Test
    public void moreRepliesLoadAndAReplyIsAdded() throws Exception {
        // The root's id becomes the parent of three replies. The first row shows 2 of them until
        // add_more loads the third.
        long root = postComment(author, 1L, null, null, "根评论");
        for (int i = 0; i < 3; i++) {
            postComment(author, 1L, root, null, "回复 " + i);
        }
        Activity comments = commentsOfTheVideo();
        RecyclerView list = comments.findViewById(R.id.one_level_comment);
        // Two rows means the root comment plus the footer.
        AppHost.settle(5000, () -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, replies(list));

        row(list, 0).findViewById(R.id.add_more).performClick();
        AppHost.settle(5000, () -> replies(list) == 3);
        assertEquals(3, replies(list));

        // Tapping a comment's text opens the action popup. Reply sets the input hint to address
        // the comment's author by name, and the sent reply becomes the fourth, index 3.
        row(list, 0).findViewById(R.id.message).performClick();
        popup().getContentView().findViewById(R.id.reply).performClick();
        EditText input = comments.findViewById(R.id.input_comment);
        assertEquals("回复 " + account(author).getName() + ":", input.getHint().toString());
        input.setText("我也想问");
        comments.findViewById(R.id.send_message).performClick();
        AppHost.settle(5000, () -> replies(list) == 4);
        assertEquals(4, replies(list));
        AppHost.settle(200);
        assertTrue(text(row(row(list, 0).findViewById(R.id.two_level_comment), 3).findViewById(R.id.message1)).startsWith("我也想问"));
    }

    @Test
    public void aCommentIsReportedWithTheChosenReasons() throws Exception {
        long root = postComment(author, 1L, null, null, "根评论");
        Activity comments = commentsOfTheVideo();
        RecyclerView list = comments.findViewById(R.id.one_level_comment);
        AppHost.settle(5000, () -> list.getAdapter().getItemCount() == 2);

        row(list, 0).findViewById(R.id.message).performClick();
        popup().getContentView().findViewById(R.id.report).performClick();
        PopupWindow report = popup();
        RecyclerView reasons = report.getContentView().findViewById(R.id.report_layout);
        AppHost.settle(200);
        // Six reasons are offered. Tapping rows 0 and 2 marks both while row 1 stays unmarked, so
        // selections add up rather than replace one another.
        assertEquals(6, reasons.getAdapter().getItemCount());
        row(reasons, 0).findViewById(R.id.report_text).performClick();
        AppHost.settle(200);
        row(reasons, 2).findViewById(R.id.report_text).performClick();
        AppHost.settle(200);
        assertEquals(View.VISIBLE, row(reasons, 0).findViewById(R.id.report_mark).getVisibility());
        assertEquals(View.GONE, row(reasons, 1).findViewById(R.id.report_mark).getVisibility());
        assertEquals(View.VISIBLE, row(reasons, 2).findViewById(R.id.report_mark).getVisibility());

        tapAndWaitForToast(report.getContentView().findViewById(R.id.make_sure), "举报成功，待审核");
        assertFalse(report.isShowing());
        // The server records a single report for the root, whose reasons are the two chosen texts
        // joined by a comma.
        assertEquals(Collections.singletonList("色情低俗,违法犯罪"), server().reportReasons(root));
    }

    @Test
    public void likeAndUnlikeACommentAndAReplyAndOpenTheirAuthors() throws Exception {
        long root = postComment(author, 1L, null, null, "根评论");
        // This reply is posted by the signed-in user, so its avatar later opens no page, while the
        // author's avatar does.
        postComment(me, 1L, root, null, "我的回复");
        Activity comments = commentsOfTheVideo();
        RecyclerView list = comments.findViewById(R.id.one_level_comment);
        AppHost.settle(5000, () -> list.getAdapter().getItemCount() == 2);

        // Each like control works both ways: the first tap likes and the count reads 1, and the
        // second unlikes back to 0. pastTapGuard runs before every repeated tap. The reply's own
        // like controls are checked the same way below.
        tapAndWaitForToast(row(list, 0).findViewById(R.id.like_layout), "点赞成功");
        AppHost.settle(200);
        assertEquals("1", text(row(list, 0).findViewById(R.id.like_count)));
        pastTapGuard();
        tapAndWaitForToast(row(list, 0).findViewById(R.id.like_layout), "已取消点赞");
        AppHost.settle(200);
        assertEquals("0", text(row(list, 0).findViewById(R.id.like_count)));

        pastTapGuard();
        tapAndWaitForToast(reply(list).findViewById(R.id.like_layout1), "点赞成功");
        AppHost.settle(200);
        assertEquals("1", text(reply(list).findViewById(R.id.like_count1)));
        pastTapGuard();
        tapAndWaitForToast(reply(list).findViewById(R.id.like_layout1), "已取消点赞");
        AppHost.settle(200);
        assertEquals("0", text(reply(list).findViewById(R.id.like_count1)));

        row(list, 0).findViewById(R.id.photo_image).performClick();
        // getNextStartedActivity takes the recorded intent. The author's avatar opens
        // FriendActivity with the author's login, while the user's own reply avatar starts
        // nothing, so the next intent is null.
        Intent page = shadowOf(comments).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(account(author).getLogin(), page.getStringExtra("login"));
        reply(list).findViewById(R.id.photo_image1).performClick();
        assertNull(shadowOf(comments).getNextStartedActivity());
    }
}
