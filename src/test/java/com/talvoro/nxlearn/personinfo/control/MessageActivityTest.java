/*
 * Drives the messages screen that MessageSupport.openMessages opens, and the screens it leads to:
 * friend requests, a conversation's shares and the comments received, plus the conversation
 * adapter on its own. Tests seed data through MessageSupport and AppSession's HTTP client against
 * the TestApp server, wait with AppHost.settle for lists and badges, and reach started activities
 * with AppHost.next. receiveResult brings the messages screen back as if the opened screen had
 * returned, so its refresh on return can be checked.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.MessageDetailListDataBean;
import com.talvoro.nxlearn.love.control.LovePlayerActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nxhost.AppHost;
import nxtest.MessageSupport;
import nxtest.MessageSupport.Account;
import nxtest.TestApp;
import unnamed.AppSession;

import static nxtest.MessageSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /**
     * Repeats TestApp.server() after every test, because the last test repoints AppSession at an
     * address nothing answers.
     */
    @After
    public void pointBack() throws Exception {
        TestApp.server();
    }

    @Test
    public void conversationsShowTheRequestBadgeAndAgreeingMakesFriends() throws Exception {
        // Bob shares his video with me, giving one conversation, and Cat sends me a friend
        // request, which is counted by the badge.
        Account me = MessageSupport.me("Me");
        Account bob = MessageSupport.user("Bob");
        Account cat = MessageSupport.user("Cat");
        MessageSupport.share(bob, MessageSupport.video(bob, "bob video"), me.login);
        MessageSupport.friendRequest(cat, me.login);

        Activity messages = MessageSupport.openMessages();
        RecyclerView list = messages.findViewById(R.id.message_recycler);
        TextView badge = messages.findViewById(R.id.system_message_count);
        // On this screen the badge under system_message_count counts friend requests, and its
        // entry opens the request list.
        AppHost.settle(10000, () -> list.getChildCount() == 1 && badge.getVisibility() == View.VISIBLE);
        assertEquals("Bob", rows(list, R.id.user_name));
        assertEquals("1", rows(list, R.id.message_count));
        assertEquals("1", badge.getText().toString());

        messages.findViewById(R.id.system_message_layout).performClick();
        Activity requests = AppHost.next(messages, 5000);
        RecyclerView requestList = requests.findViewById(R.id.addFriend_recycler);
        AppHost.settle(10000, () -> requestList.getChildCount() == 1);
        assertEquals("Cat", rows(requestList, R.id.friend_name));
        TextView agree = requestList.getChildAt(0).findViewById(R.id.agree_add);
        assertEquals(requests.getString(R.string.agree_add), agree.getText().toString());
        // Agreeing switches the button to its agreed text and stops it responding, and makes each
        // follow the other, checked from both sides.
        agree.performClick();
        AppHost.settle(10000, () -> requests.getString(R.string.agreed_add).equals(rows(requestList, R.id.agree_add)));
        assertFalse(requestList.getChildAt(0).findViewById(R.id.agree_add).isClickable());
        assertTrue(AppSession.getInstance().getHttp().getFriendInfo(cat.login, me.token, me.id).execute().body().isFocusOn());
        assertTrue(AppSession.getInstance().getHttp().getFriendInfo(me.login, cat.token, cat.id).execute().body().isFocusOn());

        // Back finishes the request screen; the result then delivered to the messages screen hides
        // the badge.
        requests.findViewById(R.id.back_layout).performClick();
        assertTrue(requests.isFinishing());
        shadowOf(messages).receiveResult(requests.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void aConversationShowsBothSidesAndTheirShareOpensThePlayer() throws Exception {
        Account me = MessageSupport.me("Me");
        Account bob = MessageSupport.user("Bob");
        long mine = MessageSupport.video(me, "my video");
        long his = MessageSupport.video(bob, "bob video");
        // Each shares a video with the other, so one conversation holds two shares, and only Bob's
        // counts as unread, hence 1.
        MessageSupport.share(me, mine, bob.login);
        MessageSupport.share(bob, his, me.login);

        Activity messages = MessageSupport.openMessages();
        RecyclerView list = messages.findViewById(R.id.message_recycler);
        AppHost.settle(10000, () -> list.getChildCount() == 1);
        assertEquals("1", rows(list, R.id.message_count));
        list.getChildAt(0).performClick();
        Activity detail = AppHost.next(messages, 5000);
        assertEquals("Bob", ((TextView) detail.findViewById(R.id.title_name)).getText().toString());

        RecyclerView shares = detail.findViewById(R.id.follow_recycler);
        AppHost.settle(10000, () -> shares.getChildCount() == 2);
        // newest first: Bob's share on the left (others), mine on the right (own)
        assertEquals("Bob|Me", rows(shares, R.id.videoauthor_name));
        // View type 1 is the other side's share and 2 is my own.
        assertEquals(1, shares.getAdapter().getItemViewType(0));
        assertEquals(2, shares.getAdapter().getItemViewType(1));

        shares.getChildAt(0).performClick();
        // Bob's share opens LovePlayerActivity with his video id and a non-empty storePath.
        Activity player = AppHost.next(detail, 10000);
        assertTrue(String.valueOf(player), player instanceof LovePlayerActivity);
        assertEquals(his, player.getIntent().getLongExtra("id", 0));
        assertTrue(player.getIntent().getStringExtra("storePath").length() > 0);

        // After returning from the conversation, the list keeps its single row and the unread
        // count hides.
        shadowOf(messages).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(AppHost.settle(2000, () -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.message_count).getVisibility() == View.GONE));
    }

    @Test
    public void aRowReusedForAMessageWithoutContentOpensNoVideo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDetailListDataBean share = new MessageDetailListDataBean();
        share.setContent("{\"videoInfo\":{\"id\":7}}");
        FollowDetailAdapter adapter = new FollowDetailAdapter(activity);
        adapter.setItems(Arrays.asList(share, new MessageDetailListDataBean()));
        List<Long> opened = new ArrayList<>();
        adapter.setOnVideoClickListener(opened::add);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 1);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.performClick();
        assertEquals(Collections.singletonList(7L), opened);
    }

    @Test
    public void commentsOnMyVideosAreListed() throws Exception {
        Account me = MessageSupport.me("Me");
        Account bob = MessageSupport.user("Bob");
        long mine = MessageSupport.video(me, "my video");
        // Bob's comment on my video is the only row, showing his name and his text.
        MessageSupport.comment(bob, mine, "nice one");

        Activity messages = MessageSupport.openMessages();
        messages.findViewById(R.id.commented).performClick();
        Activity comments = AppHost.next(messages, 5000);
        RecyclerView list = comments.findViewById(R.id.becomment_recycler);
        AppHost.settle(10000, () -> list.getChildCount() == 1);
        assertEquals("Bob", rows(list, R.id.user_name1));
        assertEquals("nice one", rows(list, R.id.message1));
    }

    @Test
    public void emptyListsShowTheirHints() throws Exception {
        // With only my account, every list shows its empty hint, and with no requests the badge
        // stays hidden.
        MessageSupport.me("Me");
        Activity messages = MessageSupport.openMessages();
        View noMessage = messages.findViewById(R.id.have_not_message);
        AppHost.settle(10000, () -> noMessage.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, messages.findViewById(R.id.system_message_count).getVisibility());

        // The commented entry opens the comments received; the same messages activity then opens
        // the requests.
        messages.findViewById(R.id.commented).performClick();
        Activity comments = AppHost.next(messages, 5000);
        View noComment = comments.findViewById(R.id.not_becomment);
        assertTrue(AppHost.settle(10000, () -> noComment.getVisibility() == View.VISIBLE));

        messages.findViewById(R.id.system_message_layout).performClick();
        Activity requests = AppHost.next(messages, 5000);
        View noRequest = requests.findViewById(R.id.have_not_message);
        assertTrue(AppHost.settle(10000, () -> noRequest.getVisibility() == View.VISIBLE));
    }

    @Test
    public void anUnreachableServerShowsTheServerErrorToast() throws Exception {
        MessageSupport.me("Me");
        Activity home = MessageSupport.profileTab();
        // Repoints the session at a local address that cannot be reached, before the messages
        // screen is opened.
        System.setProperty("nxlearn.server", "http://127.0.0.1:1/");
        AppSession.getInstance().initialize();
        ShadowToast.reset();
        home.findViewById(R.id.message).performClick();
        Activity messages = AppHost.next(home, 5000);
        // Loading fails with two toasts, the latest being the server-error text; the empty hint
        // stays hidden because a failure is not an empty list.
        AppHost.settle(10000, () -> ShadowToast.shownToastCount() == 2);
        assertEquals(messages.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, messages.findViewById(R.id.have_not_message).getVisibility());
    }
}
