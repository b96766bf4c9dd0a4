package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.view.DZStickyNavLayouts;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import nxhost.AppHost;
import nxtest.MessageSupport;
import nxtest.MessageSupport.Account;
import nxtest.TestApp;
import unnamed.AppSession;

import static nxtest.MessageSupport.guardedTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void contactsPageByPageWithUnfollowRequestAndAFriendsPage() throws Exception {
        Account me = MessageSupport.me("Me");
        List<Account> others = new ArrayList<>();
        for (int i = 0; i <= 50; i++) {
            others.add(MessageSupport.user("C" + i));
        }
        Account c50 = others.get(50);
        Account c49 = others.get(49);
        MessageSupport.follow(me, c50.id);

        Activity host = MessageSupport.host(ContactsFragment.class);
        RecyclerView list = host.findViewById(R.id.contects_recycler);
        AppHost.settle(10000, () -> list.getChildCount() == 50);
        assertEquals("C50|C49", text(list, 0, R.id.user_name2) + "|" + text(list, 1, R.id.user_name2));
        assertEquals(host.getString(R.string.cancel_follow), text(list, 0, R.id.follow2));
        assertEquals(host.getString(R.string.follow), text(list, 1, R.id.follow2));

        // page by page to the end: each page adds rows, an empty one says there are no more
        DZStickyNavLayouts scroll = host.findViewById(R.id.scrollView);
        ShadowToast.reset();
        for (int page = 1; ShadowToast.getTextOfLatestToast() == null && page < 100; page++) {
            int before = list.getChildCount();
            MessageSupport.scrollToBottom(scroll);
            AppHost.settle(10000, () -> list.getChildCount() > before || ShadowToast.getTextOfLatestToast() != null);
        }
        assertEquals(host.getString(R.string.have_nomore_message), ShadowToast.getTextOfLatestToast());
        assertTrue(list.getChildCount() > 50);
        assertEquals(View.GONE, host.findViewById(R.id.have_no_friend).getVisibility());

        guardedTap(list.getChildAt(0).findViewById(R.id.follow2));
        AppHost.settle(10000, () -> host.getString(R.string.follow).equals(text(list, 0, R.id.follow2)));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());

        guardedTap(list.getChildAt(1).findViewById(R.id.follow2));
        AppHost.settle(10000, () -> host.getString(R.string.addfriend_message).equals(ShadowToast.getTextOfLatestToast()));
        AppHost.settle(1000);
        assertFalse(list.getChildAt(1).findViewById(R.id.follow2).isClickable());
        assertEquals("1", AppSession.getInstance().getHttp().getAddFriendCount(c49.token).execute().body().getMsg());

        guardedTap(list.getChildAt(2));
        Activity friend = AppHost.next(host, 5000);
        assertTrue(String.valueOf(friend), friend instanceof FriendActivity);
        assertEquals(others.get(48).login, friend.getIntent().getStringExtra("login"));
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }
}
