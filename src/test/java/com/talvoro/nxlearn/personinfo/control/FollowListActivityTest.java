package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.MessageDetailListDataBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import nxhost.AppHost;
import nxtest.MessageSupport;
import nxtest.MessageSupport.Account;
import nxtest.TestApp;
import unnamed.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void shareAVideoWithAllContactsThenTheConversations() throws Exception {
        Account me = MessageSupport.me("Me");
        Account bob = MessageSupport.user("Bob");
        long video = MessageSupport.video(bob, "bob video");

        // as the player's share button opens it (style 1: back to LovePlayerActivity)
        Activity share = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FollowListActivity.class)
                .putExtra("style", 1).putExtra("videoId", video));
        RecyclerView list = share.findViewById(R.id.followlist_recycler);
        AppHost.settle(10000, () -> list.getChildCount() > 0);
        TextView selectAll = share.findViewById(R.id.select_all);
        selectAll.performClick();
        assertEquals("取消", selectAll.getText().toString());
        AppHost.settle(500);
        assertIcons(list, R.drawable.selected);
        selectAll.performClick();
        assertEquals("全选", selectAll.getText().toString());
        AppHost.settle(500);
        assertIcons(list, R.drawable.select);
        share.findViewById(R.id.share).performClick();
        AppHost.settle(500);
        assertNull(shadowOf(share).peekNextStartedActivity());

        selectAll.performClick();

        share.findViewById(R.id.share).performClick();
        Activity messages = AppHost.next(share, 10000);
        assertTrue(String.valueOf(messages), messages instanceof MessageActivity);
        assertEquals(1, messages.getIntent().getIntExtra("style", 0));
        assertTrue(share.isFinishing());
        RecyclerView conversations = messages.findViewById(R.id.message_recycler);
        assertTrue(AppHost.settle(10000, () -> conversations.getChildCount() > 0));

        List<MessageDetailListDataBean> got = AppSession.getInstance().getHttp()
                .getMessageDetailList(me.login, bob.token, 0, 20, "createTime,desc").execute().body();
        assertEquals(1, got.size());
        assertTrue(got.get(0).getContent().contains("\"id\":" + video));
    }

    private static void assertIcons(RecyclerView list, int drawable) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.select_image);
            assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
