package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.love.control.LovePlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import nxhost.AppHost;
import nxtest.MessageSupport;
import nxtest.MessageSupport.Account;
import nxtest.TestApp;
import unnamed.AppSession;

import static nxtest.MessageSupport.row;
import static nxtest.MessageSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void aFriendsPageShowsThemAndTheirVideosSendsARequestAndPlaysAVideo() throws Exception {
        Account me = MessageSupport.me("Me");
        Account bob = MessageSupport.user("Bob");
        long first = MessageSupport.video(bob, "first");
        long second = MessageSupport.video(bob, "second");
        AppSession.getInstance().getHttp().likeVideo(me.token, second).execute();

        Activity messages = MessageSupport.openMessages();
        messages.findViewById(R.id.contects).performClick();
        Activity contacts = AppHost.next(messages, 5000);
        RecyclerView contactList = contacts.findViewById(R.id.contects_recycler);
        AppHost.settle(10000, () -> row(contactList, R.id.user_name2, "Bob") != null);
        row(contactList, R.id.user_name2, "Bob").performClick();
        Activity friend = AppHost.next(contacts, 5000);

        RecyclerView videos = friend.findViewById(R.id.friend_works_recycler);
        AppHost.settle(10000, () -> videos.getChildCount() == 2);
        assertEquals("Bob", text(friend, R.id.friend_name));
        assertEquals(bob.login.substring(0, 3) + "****" + bob.login.substring(7), text(friend, R.id.friend_number));
        assertEquals(friend.getString(R.string.not_member), text(friend, R.id.friend_state));
        assertEquals("0|1", rows(videos, R.id.like_number));
        assertEquals(R.drawable.like, likeMark(videos, 0));
        assertEquals(R.drawable.like1, likeMark(videos, 1));

        TextView follow = friend.findViewById(R.id.follow);
        assertEquals(friend.getString(R.string.follow), follow.getText().toString());
        follow.performClick();
        AppHost.settle(10000, () -> friend.getString(R.string.addfriend_message).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(follow.isClickable());
        assertEquals("1", AppSession.getInstance().getHttp().getAddFriendCount(bob.token).execute().body().getMsg());

        videos.getChildAt(0).performClick();
        Activity player = AppHost.next(friend, 5000);
        assertTrue(String.valueOf(player), player instanceof LovePlayerActivity);
        assertEquals(first, player.getIntent().getLongExtra("id", 0));
        assertTrue(player.getIntent().getStringExtra("storePath").length() > 0);
    }

    @Test
    public void unfollowingOnAFriendsPageAndTheServersAnswerWhenTheFollowIsGone() throws Exception {
        Account me = MessageSupport.me("Me");
        Account cat = MessageSupport.user("Cat");
        Account dan = MessageSupport.user("Dan");
        MessageSupport.follow(me, cat.id);
        MessageSupport.follow(me, dan.id);

        Activity catPage = open(cat);
        TextView follow = catPage.findViewById(R.id.follow);
        AppHost.settle(10000, () -> catPage.findViewById(R.id.have_not_video).getVisibility() == View.VISIBLE);
        assertEquals(catPage.getString(R.string.cancel_follow), follow.getText().toString());
        follow.performClick();
        AppHost.settle(10000, () -> catPage.getString(R.string.follow).equals(follow.getText().toString()));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());

        Activity danPage = open(dan);
        TextView danFollow = danPage.findViewById(R.id.follow);
        AppHost.settle(10000, () -> danPage.getString(R.string.cancel_follow).equals(danFollow.getText().toString()));
        AppSession.getInstance().getHttp().disFollow(me.token, dan.id).execute();
        danFollow.performClick();
        AppHost.settle(10000, () -> "还没有关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(danPage.getString(R.string.cancel_follow), danFollow.getText().toString());
    }

    private static Activity open(Account friend) {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FriendActivity.class).putExtra("login", friend.login));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int likeMark(RecyclerView list, int position) {
        ImageView mark = list.getChildAt(position).findViewById(R.id.like_mark);
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }
}
