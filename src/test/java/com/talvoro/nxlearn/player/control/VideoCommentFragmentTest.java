/*
 * Drives the comment screen's video tab against the test server, covering playback, likes, the
 * text-comment panel, leaving early and the publish popup. Each test starts the server, creates an
 * author account, signs in and posts one video, so the feed always has a row 0 to open comments
 * from. Helpers from PlayerSupport reach into the fragment by field name to check whether the
 * player is started and whether tick listeners are registered. A tap on a like button is always
 * followed by a wait for its toast, and the counters are read only after the list has been
 * rebound.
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
import com.talvoro.nxlearn.recorder.view.NxRecorderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import nxhost.AppHost;
import nxtest.MessageSupport;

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
public class VideoCommentFragmentTest {
    /**
     * The author's token, used to post videos and comments under an account other than the
     * signed-in one.
     */
    private String author;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before user() and postVideo can reach it, so start() comes
        // first.
        start();
        author = MessageSupport.user("作者").token;
        signIn();
        postVideo(author, "春天 0");
    }

    @After
    public void tearDown() throws Exception {
        // Stops what start() began, so the next test gets a fresh server.
        stop();
    }

    /** From the feed's first video to its comment screen, on the video tab. */
    private static Activity openVideoComments() {
        // openComments takes the feed activity and a row index and returns the started comment
        // activity, which opens on the text tab; the click switches it to the video tab.
        Activity comments = openComments(openFeed(), 0);
        comments.findViewById(R.id.video_comment).performClick();
        return comments;
    }

    /**
     * A row counts as playing when its cover image is hidden and exactly one TextureView sits in
     * it; two would mean a second player was attached to the same row.
     */
    private static void assertPlays(RecyclerView list, int position) {
        assertEquals(View.GONE, row(list, position).findViewById(R.id.picView).getVisibility());
        assertEquals(1, textureViews(row(list, position)));
    }

    @Test
    public void videoCommentsPlayOneAtATimeAndCanBeLiked() throws Exception {
        // Two video comments on video 1 give the tab label "视频(2)", so the count in the label
        // comes from the server list.
        postVideoComment(author, 1, "视频评论 0");
        postVideoComment(author, 1, "视频评论 1");
        Activity comments = openVideoComments();
        assertEquals("视频(2)", ((TextView) comments.findViewById(R.id.video_comment)).getText().toString());
        VideoCommentFragment fragment = fragment(comments, VideoCommentFragment.class);
        RecyclerView list = comments.findViewById(R.id.video_layout);
        // play() is called again after every change to the list because a like or a drag rebinds
        // rows, and the test needs a live row before it asserts.
        play(comments, list, 0);
        assertPlays(list, 0);
        assertEquals("视频评论 0", text(row(list, 0).findViewById(R.id.video_title)));
        assertTrue(isStarted(fragment, "videoPlayer"));

        // Dragging up by 300 with 100 as the second argument scrolls row 1 into place. The next
        // check shows that only row 1 then holds a player.
        dragUp(list, 300, 100);
        play(comments, list, 1);
        assertPlays(list, 1);
        assertEquals("视频评论 1", text(row(list, 1).findViewById(R.id.video_title)));

        // The like count is read only after the toast arrives and the row is played again, so the
        // check sees the rebound row and not the row from before the server replied.
        tapAndWaitForToast(row(list, 1).findViewById(R.id.iv_like), "点赞成功");
        play(comments, list, 1);
        assertEquals("1", text(row(list, 1).findViewById(R.id.tv_like)));
        assertPlays(list, 1);
        // pastTapGuard runs before the second tap on the same button; only then is the unlike
        // toast expected.
        pastTapGuard();
        tapAndWaitForToast(row(list, 1).findViewById(R.id.iv_like), "已取消点赞");
        play(comments, list, 1);
        assertEquals("0", text(row(list, 1).findViewById(R.id.tv_like)));
        assertPlays(list, 1);

        // Tapping the author area opens FriendActivity with style 3 and the author's login, taken
        // here from the account behind the token.
        row(list, 1).findViewById(R.id.author_info_layout).performClick();
        Intent page = shadowOf(comments).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(3, page.getIntExtra("style", 0));
        assertEquals(account(author).getLogin(), page.getStringExtra("login"));

        // Switching to the text tab has to stop the video player, and switching back starts it
        // again; the fragment's videoPlayer field shows both changes.
        comments.findViewById(R.id.text_comment).performClick();
        assertFalse(isStarted(fragment, "videoPlayer"));
        comments.findViewById(R.id.video_comment).performClick();
        assertTrue(isStarted(fragment, "videoPlayer"));
    }

    @Test
    public void textCommentsOnAVideoCommentCanBeReadPostedAndLiked() throws Exception {
        postVideoComment(author, 1, "视频评论 0");
        // The text comment is posted against video comment 1, the only one created above, so the
        // panel for row 0 lists exactly this comment.
        postComment(author, null, null, 1L, "拍得好");
        Activity comments = openVideoComments();
        RecyclerView list = comments.findViewById(R.id.video_layout);
        play(comments, list, 0);

        row(list, 0).findViewById(R.id.iv_comment).performClick();
        View panel = comments.findViewById(R.id.comment_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView texts = comments.findViewById(R.id.two_video_layout);
        // The first wait lasts until the adapter holds one item. The extra 200 settle lets the row
        // bind before its text is read; startsWith allows more text after the message.
        AppHost.settle(5000, () -> texts.getAdapter().getItemCount() == 1);
        AppHost.settle(200);
        assertTrue(text(row(texts, 0).findViewById(R.id.message1)).startsWith("拍得好"));

        View send = comments.findViewById(R.id.send_message1);
        // An empty input gives the input_something toast and sends nothing, which is why the count
        // is still 1 when the real message is typed.
        send.performClick();
        assertEquals(comments.getString(R.string.input_something), ShadowToast.getTextOfLatestToast());
        EditText input = comments.findViewById(R.id.input_comment1);
        input.setText("学到了");
        send.performClick();
        AppHost.settle(5000, () -> texts.getAdapter().getItemCount() == 2);
        AppHost.settle(200);
        assertTrue(text(row(texts, 1).findViewById(R.id.message1)).startsWith("学到了"));
        // After a successful send the input is cleared, and the new message becomes the second
        // row.
        assertEquals("", input.getText().toString());

        tapAndWaitForToast(row(texts, 0).findViewById(R.id.like_layout1), "点赞成功");
        AppHost.settle(200);
        assertEquals("1", text(row(texts, 0).findViewById(R.id.like_count1)));
        pastTapGuard();
        tapAndWaitForToast(row(texts, 0).findViewById(R.id.like_layout1), "已取消点赞");
        AppHost.settle(200);
        assertEquals("0", text(row(texts, 0).findViewById(R.id.like_count1)));
        pastTapGuard();
        // Reopening the panel through the row's comment button reloads the list. A new like on the
        // first text comment then reports success again.
        row(list, 0).findViewById(R.id.iv_comment).performClick();
        tapAndWaitForToast(row(texts, 0).findViewById(R.id.like_layout1), "点赞成功");

        comments.findViewById(R.id.cancel_comment).performClick();
        // The panel is hidden only after some settling, so the test waits for GONE instead of
        // asserting it right after the click.
        AppHost.settle(2000, () -> panel.getVisibility() == View.GONE);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void leavingBeforeTheListsArriveShowsNothingAndStopsTheTicks() throws Exception {
        Activity home = openFeed();
        // The feed row's comment button starts the comment activity, and the test captures the
        // intent it sent and starts that activity itself later.
        row(home.findViewById(R.id.player_layout), 0).findViewById(R.id.iv_comment).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Inside whileServerWaits the server holds its replies, so the comment screen is created
        // and left before any list arrives.
        whileServerWaits(() -> {
            Activity comments = AppHost.start(intent);
            VideoCommentFragment fragment = fragment(comments, VideoCommentFragment.class);
            // The fragment listens for ticks while the lists are pending, and it stops listening
            // once the activity is left.
            assertTrue(hearsTicks(fragment));
            leave(comments);
            assertFalse(hearsTicks(fragment));
            // Stopping the server inside the block means the held requests never reach the screen,
            // so settling afterwards must produce neither a list nor an error toast.
            server().stop();
        });
        AppHost.settle(2000);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePublishPopupOpensTheRecorder() throws Exception {
        Activity comments = openVideoComments();
        // With no video comments posted the label reads "视频(0)" and the empty placeholder is
        // shown.
        assertEquals("视频(0)", ((TextView) comments.findViewById(R.id.video_comment)).getText().toString());
        assertEquals(View.VISIBLE, comments.findViewById(R.id.have_no_videocomment).getVisibility());

        comments.findViewById(R.id.release_video).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's comment option closes the popup and starts NxRecorderActivity with
        // recorder_status 2 and style 3.
        popup.getContentView().findViewById(R.id.comment).performClick();
        assertFalse(popup.isShowing());
        Intent recorder = shadowOf(comments).getNextStartedActivity();
        assertEquals(NxRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals(2, recorder.getIntExtra("recorder_status", 0));
        assertEquals(3, recorder.getIntExtra("style", 0));

        comments.findViewById(R.id.release_video).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The send_original option starts the recorder with recorder_status 1 and the same style
        // 3; only the status tells the two options apart.
        popup.getContentView().findViewById(R.id.send_original).performClick();
        recorder = shadowOf(comments).getNextStartedActivity();
        assertEquals(1, recorder.getIntExtra("recorder_status", 0));
        assertEquals(3, recorder.getIntExtra("style", 0));

        comments.findViewById(R.id.release_video).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Cancel closes the popup without starting anything, so no activity is queued.
        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(comments).getNextStartedActivity());
    }
}
