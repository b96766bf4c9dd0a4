package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.VCommentBody;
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
import static nxtest.MessageSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void systemMessagesOfEveryKindPageByPage() throws Exception {
        Account me = MessageSupport.me("Me");
        Account bob = MessageSupport.user("Bob");
        long his = MessageSupport.video(bob, "bob video");
        long mine = MessageSupport.video(me, "my video");
        for (int i = 0; i <= 20; i++) {
            MessageSupport.report(bob, MessageSupport.comment(me, his, "c" + i));
        }
        long rude = MessageSupport.comment(bob, mine, "rude");
        MessageSupport.report(me, rude);
        TestApp.server().dismissReports(rude);
        VCommentBody answer = new VCommentBody();
        answer.setId(his);
        answer.setName("my answer");
        answer.setStorePath(MessageSupport.upload("answer.mp4"));
        answer.setIsPublic(true);
        TestApp.server().rejectVideoComment(AppSession.getInstance().getHttp().VComment(me.token, answer).execute().body().getId());
        TestApp.server().rejectVideo(mine);

        Activity system = open();
        RecyclerView list = system.findViewById(R.id.system_message_recycler);
        AppHost.settle(10000, () -> list.getChildCount() == 20);
        String rows = rows(list, R.id.message_content) + "/" + rows(list, R.id.name) + "/" + rows(list, R.id.message_state);
        assertTrue(rows, rows.startsWith("作品:|作品:|评论:|评论:"));
        assertTrue(rows, rows.contains("/my video|my answer|rude|c20|c19|"));
        assertTrue(rows, rows.contains("/审核未通过|审核未通过|举报失败|被举报|被举报|"));

        DZStickyNavLayouts scroll = system.findViewById(R.id.scrollView);
        MessageSupport.scrollToBottom(scroll);
        AppHost.settle(10000, () -> list.getChildCount() == 24);
        assertTrue(rows(list, R.id.name).endsWith("|c3|c2|c1|c0"));
        MessageSupport.scrollToBottom(scroll);
        AppHost.settle(10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, system.findViewById(R.id.have_no_systemmessage).getVisibility());
    }

    @Test
    public void noSystemMessagesShowTheHint() throws Exception {
        MessageSupport.me("Me");
        Activity system = open();
        assertTrue(AppHost.settle(10000, () -> system.findViewById(R.id.have_no_systemmessage).getVisibility() == View.VISIBLE));
    }

    /** Opens the system messages from the message centre fragment's entry, its only way in. */
    private static Activity open() throws InterruptedException {
        Activity host = MessageSupport.host(BeCommentAndShareFragment.class);
        guardedTap(host.findViewById(R.id.system_message_layout));
        return AppHost.next(host, 5000);
    }
}
