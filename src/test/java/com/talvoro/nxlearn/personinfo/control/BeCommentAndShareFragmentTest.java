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

import nxhost.AppHost;
import nxtest.MessageSupport;
import nxtest.MessageSupport.Account;
import nxtest.TestApp;
import unnamed.AppSession;

import static nxtest.MessageSupport.guardedTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeCommentAndShareFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void badgesEntriesAndConversationsPageByPage() throws Exception {
        Account me = MessageSupport.me("Me");
        Account bob = MessageSupport.user("Bob");
        Account cat = MessageSupport.user("Cat");
        long his = MessageSupport.video(bob, "bob video");
        long mine = MessageSupport.video(me, "my video");
        for (int i = 0; i <= 50; i++) {
            MessageSupport.share(MessageSupport.user("U" + i), his, me.login);
        }
        AppSession.getInstance().getHttp().likeVideo(bob.token, mine).execute();
        MessageSupport.friendRequest(cat, me.login);
        TestApp.server().rejectVideo(mine);

        Activity host = MessageSupport.host(BeCommentAndShareFragment.class);
        RecyclerView list = host.findViewById(R.id.message_recycler);
        TextView systemCount = host.findViewById(R.id.system_message_count);
        TextView likeCount = host.findViewById(R.id.becomment_count);
        TextView requestCount = host.findViewById(R.id.addfriend_count);
        AppHost.settle(10000, () -> list.getChildCount() == 50 && requestCount.getVisibility() == View.VISIBLE);
        assertEquals("1|1|1", systemCount.getText() + "|" + likeCount.getText() + "|" + requestCount.getText());
        assertEquals(View.GONE, host.findViewById(R.id.have_not_message).getVisibility());
        assertEquals("U50", name(list, 0));

        DZStickyNavLayouts scroll = host.findViewById(R.id.scrollView);
        MessageSupport.scrollToBottom(scroll);
        AppHost.settle(10000, () -> list.getChildCount() == 51);
        assertEquals("U0", name(list, 50));
        MessageSupport.scrollToBottom(scroll);
        AppHost.settle(10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.string.have_nomore_message), ShadowToast.getTextOfLatestToast());
        assertEquals(51, list.getChildCount());

        guardedTap(host.findViewById(R.id.addfriend_layout));
        Activity requests = AppHost.next(host, 5000);
        assertEquals(1, requests.getIntent().getIntExtra("type", 0));
        assertEquals(View.GONE, requestCount.getVisibility());
        shadowOf(host).receiveResult(requests.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, systemCount.getVisibility());

        guardedTap(host.findViewById(R.id.system_message_layout));
        assertTrue(AppHost.next(host, 5000) instanceof SystemMessageActivity);
        assertEquals(View.GONE, systemCount.getVisibility());

        guardedTap(host.findViewById(R.id.becomment_layout));
        assertTrue(AppHost.next(host, 5000) instanceof BeCommentActivity);
        assertEquals(View.GONE, likeCount.getVisibility());

        guardedTap(list.getChildAt(0));
        Activity detail = AppHost.next(host, 5000);
        assertEquals(2, detail.getIntent().getIntExtra("type", 0));
        assertEquals("U50", detail.getIntent().getStringExtra("name"));
        shadowOf(host).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(AppHost.settle(2000, () -> list.getChildCount() == 51
                && list.getChildAt(0).findViewById(R.id.message_count).getVisibility() == View.GONE));
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.user_name)).getText().toString();
    }
}
