/*
 * Robolectric tests cover the contacts list, a friend's page, sharing a video with followed users,
 * and the fans list, each signed in as a new account against the stub server. Accounts, follows,
 * videos and likes are set up through MessageSupport and the server API. Screens are reached by
 * tapping, as a user would, or started directly with an intent. Rows are found by the user name
 * they show, and each result is checked both on screen and by asking the server.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.MessageDetailListDataBean;
import com.talvoro.nxlearn.love.control.LovePlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import nxhost.AppHost;
import nxtest.MessageSupport;
import nxtest.MessageSupport.Account;
import nxtest.TestApp;
import unnamed.AppSession;

import static nxtest.MessageSupport.row;
import static nxtest.MessageSupport.rows;
import static nxtest.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts, a friend's page, sharing a video with contacts, fans. */
@RunWith(RobolectricTestRunner.class)
public class ContectsActivityTest {

    /**
     * Runs once for the class, before any account or video is created.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    private static Activity contacts() {
        Activity messages = MessageSupport.openMessages();
        messages.findViewById(R.id.contects).performClick();
        // AppHost.next gives the activity that the messages screen starts, waiting up to 5 s.
        return AppHost.next(messages, 5000);
    }

    /**
     * An explicit intent for starting a screen directly, without the screens before it.
     */
    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static String followText(RecyclerView list, String name) {
        View row = row(list, R.id.user_name2, name);
        // Null while no row shows that name, so waits can poll until it appears.
        return row == null ? null : text(row.findViewById(R.id.follow2));
    }

    private static int drawable(View image) {
        // The resource id the drawable was made from, to tell which icon a row shows.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void contactsUnfollowSendAFriendRequestAndOpenAFriendsPage() throws Exception {
        Account me = MessageSupport.me("Me");
        Account bob = MessageSupport.user("Bob");
        Account cat = MessageSupport.user("Cat");
        // Only one contact is followed, so that row offers cancel_follow and the other offers
        // follow.
        MessageSupport.follow(me, bob.id);

        Activity contacts = contacts();
        RecyclerView list = contacts.findViewById(R.id.contects_recycler);
        AppHost.settle(10000, () -> followText(list, "Bob") != null && followText(list, "Cat") != null);
        assertEquals(contacts.getString(R.string.cancel_follow), followText(list, "Bob"));
        assertEquals(contacts.getString(R.string.follow), followText(list, "Cat"));

        row(list, R.id.user_name2, "Bob").findViewById(R.id.follow2).performClick();
        AppHost.settle(10000, () -> contacts.getString(R.string.follow).equals(followText(list, "Bob")));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());

        // Tapping follow on a contact not followed sends a friend request; the button is then
        // disabled and the other account's pending count on the server is 1.
        row(list, R.id.user_name2, "Cat").findViewById(R.id.follow2).performClick();
        AppHost.settle(10000, () -> contacts.getString(R.string.addfriend_message).equals(ShadowToast.getTextOfLatestToast()));
        AppHost.settle(1000);
        assertFalse(row(list, R.id.user_name2, "Cat").findViewById(R.id.follow2).isClickable());
        assertEquals("1", AppSession.getInstance().getHttp().getAddFriendCount(cat.token).execute().body().getMsg());

        // Tapping a contact row opens their page, given their login.
        row(list, R.id.user_name2, "Cat").performClick();
        Activity friend = AppHost.next(contacts, 5000);
        assertEquals(FriendActivity.class, friend.getClass());
        assertEquals(cat.login, friend.getIntent().getStringExtra("login"));
    }

    @Test
    public void aFriendsPageShowsThemAndTheirVideosSendsARequestAndPlaysAVideo() throws Exception {
        Account me = MessageSupport.me("Me");
        Account bob = MessageSupport.user("Bob");
        long first = MessageSupport.video(bob, "first");
        // Two videos, only the second liked by this user.
        AppSession.getInstance().getHttp().likeVideo(me.token, MessageSupport.video(bob, "second")).execute();

        Activity contacts = contacts();
        RecyclerView contactList = contacts.findViewById(R.id.contects_recycler);
        AppHost.settle(10000, () -> row(contactList, R.id.user_name2, "Bob") != null);
        row(contactList, R.id.user_name2, "Bob").performClick();
        Activity friend = AppHost.next(contacts, 5000);
        RecyclerView videos = friend.findViewById(R.id.friend_works_recycler);
        // Two rows means both videos are bound.
        AppHost.settle(10000, () -> videos.getChildCount() == 2);
        assertEquals("Bob", text(friend.findViewById(R.id.friend_name)));
        // The login is masked: its first 3 characters, four asterisks, then everything from index
        // 7, so 13812345678 shows as 138****5678.
        assertEquals(bob.login.substring(0, 3) + "****" + bob.login.substring(7), text(friend.findViewById(R.id.friend_number)));
        assertEquals(friend.getString(R.string.not_member), text(friend.findViewById(R.id.friend_state)));
        // Like counts in row order, 0 then 1; the liked video's row shows the other icon.
        assertEquals("0|1", rows(videos, R.id.like_number));
        assertEquals(R.drawable.like, drawable(videos.getChildAt(0).findViewById(R.id.like_mark)));
        assertEquals(R.drawable.like1, drawable(videos.getChildAt(1).findViewById(R.id.like_mark)));

        TextView follow = friend.findViewById(R.id.follow);
        assertEquals(friend.getString(R.string.follow), text(follow));
        // On a page not followed, the button sends a friend request and is disabled.
        follow.performClick();
        AppHost.settle(10000, () -> friend.getString(R.string.addfriend_message).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(follow.isClickable());
        assertEquals("1", AppSession.getInstance().getHttp().getAddFriendCount(bob.token).execute().body().getMsg());

        // The first video row opens the player with that video's id and a non-empty storePath.
        videos.getChildAt(0).performClick();
        Activity player = AppHost.next(friend, 5000);
        assertEquals(LovePlayerActivity.class, player.getClass());
        assertEquals(first, player.getIntent().getLongExtra("id", 0));
        assertTrue(player.getIntent().getStringExtra("storePath").length() > 0);
    }

    @Test
    public void unfollowingOnAFriendsPageWithoutVideos() throws Exception {
        Account me = MessageSupport.me("Me");
        Account cat = MessageSupport.user("Cat");
        MessageSupport.follow(me, cat.id);

        // Started directly with the login extra, as other screens start it.
        Activity catPage = AppHost.start(intent(FriendActivity.class).putExtra("login", cat.login));
        TextView follow = catPage.findViewById(R.id.follow);
        // have_not_video showing marks the page as loaded with no videos.
        AppHost.settle(10000, () -> catPage.findViewById(R.id.have_not_video).getVisibility() == View.VISIBLE);
        assertEquals(catPage.getString(R.string.cancel_follow), text(follow));
        follow.performClick();
        AppHost.settle(10000, () -> catPage.getString(R.string.follow).equals(text(follow)));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        // The server confirms the follow is gone.
        assertFalse(AppSession.getInstance().getHttp().getFriendInfo(cat.login, me.token, me.id).execute().body().isFocusOn());
    }

    @Test
    public void shareAVideoWithAllContactsThenTheConversations() throws Exception {
        Account me = MessageSupport.me("Me");
        Account bob = MessageSupport.user("Bob");
        long video = MessageSupport.video(bob, "bob video");

        // as the player's share button opens it (style 1: back to LovePlayerActivity)
        Activity share = AppHost.start(intent(FollowListActivity.class).putExtra("videoId", video).putExtra("style", 1));
        RecyclerView list = share.findViewById(R.id.followlist_recycler);
        AppHost.settle(10000, () -> list.getChildCount() > 0);
        TextView selectAll = share.findViewById(R.id.select_all);
        // Select all marks every row and turns the button into its cancel label.
        selectAll.performClick();
        AppHost.settle(500);
        assertEquals("取消", text(selectAll));
        assertEquals(R.drawable.selected, drawable(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.select_image)));
        // A second tap clears every mark and restores the select-all label.
        selectAll.performClick();
        AppHost.settle(500);
        assertEquals("全选", text(selectAll));
        assertEquals(R.drawable.select, drawable(list.getChildAt(0).findViewById(R.id.select_image)));
        // Sharing with nothing selected starts no screen.
        share.findViewById(R.id.share).performClick();
        AppHost.settle(500);
        assertNull(shadowOf(share).peekNextStartedActivity());

        // With everyone selected, sharing opens MessageActivity with style 1 and finishes the
        // share screen.
        selectAll.performClick();
        share.findViewById(R.id.share).performClick();
        Activity messages = AppHost.next(share, 10000);
        assertEquals(MessageActivity.class, messages.getClass());
        assertEquals(1, messages.getIntent().getIntExtra("style", 0));
        assertTrue(share.isFinishing());
        RecyclerView conversations = messages.findViewById(R.id.message_recycler);
        assertTrue(AppHost.settle(10000, () -> conversations.getChildCount() > 0));
        // The other account's conversation with this user holds one message whose content carries
        // the video id as a JSON "id" field.
        List<MessageDetailListDataBean> got = AppSession.getInstance().getHttp()
                .getMessageDetailList(me.login, bob.token, 0, 20, "createTime,desc").execute().body();
        assertEquals(1, got.size());
        assertTrue(got.get(0).getContent().contains("\"id\":" + video));
    }

    @Test
    public void fansAreFollowedAndUnfollowedAndAStaleRowShowsTheServersAnswer() throws Exception {
        Account me = MessageSupport.me("Me");
        Account bob = MessageSupport.user("Bob");
        Account cat = MessageSupport.user("Cat");
        Account dan = MessageSupport.user("Dan");
        // Three accounts follow this user, who follows back only one, so the rows read follow,
        // cancel_follow, follow.
        MessageSupport.follow(bob, me.id);
        MessageSupport.follow(cat, me.id);
        MessageSupport.follow(me, cat.id);
        MessageSupport.follow(dan, me.id);

        Activity fans = AppHost.start(intent(FansActivity.class));
        RecyclerView list = fans.findViewById(R.id.fans_recycler);
        AppHost.settle(10000, () -> list.getChildCount() == 3);
        assertEquals(fans.getString(R.string.fans), text(fans.findViewById(R.id.title_name)));
        // Fans are listed in reverse of the order they followed.
        assertEquals("Dan|Cat|Bob", rows(list, R.id.user_name2));
        String follow = fans.getString(R.string.follow) + "|";
        String cancel = fans.getString(R.string.cancel_follow) + "|";
        // rows joins the row texts with "|"; appending one more "|" matches the joined expected
        // labels, each of which ends in "|".
        assertEquals(follow + cancel + follow, rows(list, R.id.follow2) + "|");

        // Following a fan back changes only that fan's row.
        row(list, R.id.user_name2, "Bob").findViewById(R.id.follow2).performClick();
        AppHost.settle(10000, () -> (follow + cancel + cancel).equals(rows(list, R.id.follow2) + "|"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // Unfollowing resets that row to follow.
        row(list, R.id.user_name2, "Cat").findViewById(R.id.follow2).performClick();
        AppHost.settle(10000, () -> (follow + follow + cancel).equals(rows(list, R.id.follow2) + "|"));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());

        // The follow is made through the API, so this row still offers follow; tapping it gets the
        // server's already-followed toast and the row stays as it was.
        MessageSupport.follow(me, dan.id);
        row(list, R.id.user_name2, "Dan").findViewById(R.id.follow2).performClick();
        AppHost.settle(10000, () -> "已经关注过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(follow + follow + cancel, rows(list, R.id.follow2) + "|");

        // Tapping a fan row opens their page, given their login.
        row(list, R.id.user_name2, "Bob").performClick();
        Activity friend = AppHost.next(fans, 5000);
        assertEquals(FriendActivity.class, friend.getClass());
        assertEquals(bob.login, friend.getIntent().getStringExtra("login"));
    }
}
