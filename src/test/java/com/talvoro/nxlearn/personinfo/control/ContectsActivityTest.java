package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvoro.nxlearn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nxhost.AppHost;
import nxtest.MessageSupport;
import nxtest.MessageSupport.Account;
import nxtest.TestApp;
import unnamed.AppSession;

import static nxtest.MessageSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContectsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void contactsUnfollowAndSendAFriendRequestAndOpenAFriendsPage() throws Exception {
        Account me = MessageSupport.me("Me");
        Account bob = MessageSupport.user("Bob");
        Account cat = MessageSupport.user("Cat");
        MessageSupport.follow(me, bob.id);

        Activity messages = MessageSupport.openMessages();
        messages.findViewById(R.id.contects).performClick();
        Activity contacts = AppHost.next(messages, 5000);
        RecyclerView list = contacts.findViewById(R.id.contects_recycler);
        AppHost.settle(10000, () -> row(list, R.id.user_name2, "Bob") != null && row(list, R.id.user_name2, "Cat") != null);
        assertEquals(contacts.getString(R.string.cancel_follow), followText(list, "Bob"));
        assertEquals(contacts.getString(R.string.follow), followText(list, "Cat"));

        row(list, R.id.user_name2, "Bob").findViewById(R.id.follow2).performClick();
        AppHost.settle(10000, () -> contacts.getString(R.string.follow).equals(followText(list, "Bob")));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertFalse(AppSession.getInstance().getHttp().getFriendInfo(bob.login, me.token, me.id).execute().body().isFocusOn());

        row(list, R.id.user_name2, "Cat").findViewById(R.id.follow2).performClick();
        AppHost.settle(10000, () -> contacts.getString(R.string.addfriend_message).equals(ShadowToast.getTextOfLatestToast()));
        AppHost.settle(1000);
        assertFalse(row(list, R.id.user_name2, "Cat").findViewById(R.id.follow2).isClickable());
        assertEquals("1", AppSession.getInstance().getHttp().getAddFriendCount(cat.token).execute().body().getMsg());

        row(list, R.id.user_name2, "Cat").performClick();
        Activity friend = AppHost.next(contacts, 5000);
        assertTrue(String.valueOf(friend), friend instanceof FriendActivity);
        assertEquals(cat.login, friend.getIntent().getStringExtra("login"));
    }

    private static String followText(RecyclerView list, String name) {
        View row = row(list, R.id.user_name2, name);
        return row == null ? null : ((TextView) row.findViewById(R.id.follow2)).getText().toString();
    }
}
