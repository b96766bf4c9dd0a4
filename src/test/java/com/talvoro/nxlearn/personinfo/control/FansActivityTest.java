package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvoro.nxlearn.R;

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

import static nxtest.MessageSupport.row;
import static nxtest.MessageSupport.rows;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FansActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void fansAreFollowedAndUnfollowedAndAStaleRowShowsTheServersAnswer() throws Exception {
        Account me = MessageSupport.me("Me");
        Account bob = MessageSupport.user("Bob");
        Account cat = MessageSupport.user("Cat");
        Account dan = MessageSupport.user("Dan");
        MessageSupport.follow(bob, me.id);
        MessageSupport.follow(cat, me.id);
        MessageSupport.follow(me, cat.id);
        MessageSupport.follow(dan, me.id);

        Activity fans = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FansActivity.class));
        RecyclerView list = fans.findViewById(R.id.fans_recycler);
        AppHost.settle(10000, () -> list.getChildCount() == 3);
        assertEquals(fans.getString(R.string.fans), ((TextView) fans.findViewById(R.id.title_name)).getText().toString());
        assertEquals("Dan|Cat|Bob", rows(list, R.id.user_name2));
        String follow = fans.getString(R.string.follow);
        String cancel = fans.getString(R.string.cancel_follow);
        assertEquals(follow + "|" + cancel + "|" + follow, rows(list, R.id.follow2));

        tap(list, "Bob");
        AppHost.settle(10000, () -> (follow + "|" + cancel + "|" + cancel).equals(rows(list, R.id.follow2)));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        tap(list, "Cat");
        AppHost.settle(10000, () -> (follow + "|" + follow + "|" + cancel).equals(rows(list, R.id.follow2)));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());

        MessageSupport.follow(me, dan.id);
        tap(list, "Dan");
        AppHost.settle(10000, () -> "已经关注过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(follow + "|" + follow + "|" + cancel, rows(list, R.id.follow2));

        row(list, R.id.user_name2, "Bob").performClick();
        Activity friend = AppHost.next(fans, 5000);
        assertEquals(FriendActivity.class, friend.getClass());
        assertEquals(bob.login, friend.getIntent().getStringExtra("login"));
    }

    private static void tap(RecyclerView list, String name) {
        View row = row(list, R.id.user_name2, name);
        row.findViewById(R.id.follow2).performClick();
    }
}
