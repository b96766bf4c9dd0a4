/*
 * Drives the message centre fragment, the system-message screen it leads to and the paged contacts
 * fragment under Robolectric, each hosted by MessageSupport.host in a plain activity and loading
 * from the TestApp server. Each test first seeds accounts, videos, shares, likes, reports or
 * follows through MessageSupport and AppSession's HTTP client. It then opens the screen and waits
 * with AppHost.settle until the list or badge reaches the expected state. It checks row text,
 * badge visibility, toasts and the intents of screens started by taps, which AppHost.next returns.
 * pastTapGuard comes before every tap that should open a screen or act.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.MessageDetailListDataBean;
import com.talvoro.nxlearn.databean.VCommentBody;
import com.talvoro.nxlearn.view.DZStickyNavLayouts;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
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
import static nxtest.MessageSupport.scrollToBottom;
import static nxtest.TestApp.pastTapGuard;
import static nxtest.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre (BeCommentAndShareFragment) with the system messages it opens, and the paged
 * contacts (ContactsFragment): screens nothing in the app hosts, each in a plain FragmentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HostedFragmentsTest {

    /**
     * Brings up the shared test server before any test seeds data through it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /**
     * Repeats the class-level TestApp.server() call after every test, because some tests here
     * repoint the session through the nxlearn.server property and reinitialize AppSession.
     */
    @After
    public void pointBack() throws Exception {
        TestApp.server();
    }

    /**
     * Reads the text of the view with the given id inside the list's laid-out child at that
     * position; getChildAt counts laid-out children, not adapter positions, so callers first wait
     * until every expected row is laid out.
     */
    private static String cell(RecyclerView list, int position, int id) {
        return text(list.getChildAt(position).findViewById(id));
    }

    @Test
    public void messageCentreBadgesEntriesAndConversationsPageByPage() throws Exception {
        // Seeding: 51 users (U0 to U50) each share Bob's video with me, Bob likes my video, Cat
        // sends me a friend request and my video is rejected, which gives one unread item behind
        // each of the three entries.
        Account me = MessageSupport.me("Me");
        Account bob = MessageSupport.user("Bob");
        long his = MessageSupport.video(bob, "bob video");
        long mine = MessageSupport.video(me, "my video");
        for (int i = 0; i <= 50; i++) {
            MessageSupport.share(MessageSupport.user("U" + i), his, me.login);
        }
        AppSession.getInstance().getHttp().likeVideo(bob.token, mine).execute();
        MessageSupport.friendRequest(MessageSupport.user("Cat"), me.login);
        TestApp.server().rejectVideo(mine);

        Activity host = MessageSupport.host(BeCommentAndShareFragment.class);
        RecyclerView list = host.findViewById(R.id.message_recycler);
        TextView systemCount = host.findViewById(R.id.system_message_count);
        TextView likeCount = host.findViewById(R.id.becomment_count);
        TextView requestCount = host.findViewById(R.id.addfriend_count);
        // Waits for both the first page of 50 of the 51 conversations and the request badge, since
        // all three badges are read next.
        AppHost.settle(10000, () -> list.getChildCount() == 50 && requestCount.getVisibility() == View.VISIBLE);
        assertEquals("1|1|1", text(systemCount) + "|" + text(likeCount) + "|" + text(requestCount));
        assertEquals(View.GONE, host.findViewById(R.id.have_not_message).getVisibility());
        // U50 shared last and heads the list, so conversations are shown newest first.
        assertEquals("U50", cell(list, 0, R.id.user_name));

        // A second arrival at the bottom while the page is on its way asks for nothing more.
        DZStickyNavLayouts scroll = host.findViewById(R.id.scrollView);
        scrollToBottom(scroll);
        scrollToBottom(scroll);
        // The second page holds only the one remaining conversation, U0, so the count goes from 50
        // to exactly 51; a second fetch from the double scroll would break this count.
        AppHost.settle(10000, () -> list.getChildCount() == 51);
        assertEquals("U0", cell(list, 50, R.id.user_name));
        // A third arrival at the bottom finds nothing left: that shows as the no-more toast and
        // adds no rows.
        scrollToBottom(scroll);
        AppHost.settle(10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.string.have_nomore_message), ShadowToast.getTextOfLatestToast());
        assertEquals(51, list.getChildCount());

        // Each entry clears only its own badge: the friend requests open with type 1 and hide the
        // request badge, and after a cancelled return the system badge still shows.
        pastTapGuard();
        host.findViewById(R.id.addfriend_layout).performClick();
        Activity requests = AppHost.next(host, 5000);
        assertEquals(1, requests.getIntent().getIntExtra("type", 0));
        assertEquals(View.GONE, requestCount.getVisibility());
        // receiveResult makes the fragment's host see the requests screen return, so the
        // fragment's return handling runs here.
        shadowOf(host).receiveResult(requests.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, systemCount.getVisibility());

        pastTapGuard();
        host.findViewById(R.id.system_message_layout).performClick();
        assertEquals(SystemMessageActivity.class, AppHost.next(host, 5000).getClass());
        assertEquals(View.GONE, systemCount.getVisibility());
        pastTapGuard();
        host.findViewById(R.id.becomment_layout).performClick();
        assertEquals(BeCommentActivity.class, AppHost.next(host, 5000).getClass());
        assertEquals(View.GONE, likeCount.getVisibility());

        pastTapGuard();
        // Opening a conversation passes type 2 and the other side's name.
        list.getChildAt(0).performClick();
        Activity detail = AppHost.next(host, 5000);
        assertEquals(2, detail.getIntent().getIntExtra("type", 0));
        assertEquals("U50", detail.getIntent().getStringExtra("name"));
        shadowOf(host).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
        // On return the list still has exactly 51 rows, so the refresh does not duplicate pages,
        // and the first row's unread count is hidden.
        assertTrue(AppHost.settle(2000, () -> list.getChildCount() == 51
                && list.getChildAt(0).findViewById(R.id.message_count).getVisibility() == View.GONE));
    }

    /**
     * Opens the message centre and, once its like badge shows, the comments-received screen it leads
     * to, until that has loaded; returns what the badge showed.
     */
    private static String likeBadgeThenCommentsReceived() {
        Activity host = MessageSupport.host(BeCommentAndShareFragment.class);
        TextView likeCount = host.findViewById(R.id.becomment_count);
        AppHost.settle(10000, () -> likeCount.getVisibility() == View.VISIBLE);
        String shown = text(likeCount);
        pastTapGuard();
        host.findViewById(R.id.becomment_layout).performClick();
        Activity received = AppHost.next(host, 5000);
        // Waiting for the received screen's empty hint means its load has completed before
        // returning; the test that calls this seeds likes but no comments, so the hint is that
        // screen's end state.
        AppHost.settle(10000, () -> received.findViewById(R.id.not_becomment).getVisibility() == View.VISIBLE);
        return shown;
    }

    @Test
    public void likeBadgeCountsTheLikesGivenSinceCommentsReceivedWasOpened() throws Exception {
        // Bob's like shows as 1; after the received screen is opened, Cat's and Dan's likes show
        // as 2 rather than 3, so the count runs only from that visit.
        Account me = MessageSupport.me("Me");
        long mine = MessageSupport.video(me, "my video");
        AppSession.getInstance().getHttp().likeVideo(MessageSupport.user("Bob").token, mine).execute();
        assertEquals("1", likeBadgeThenCommentsReceived());
        AppSession.getInstance().getHttp().likeVideo(MessageSupport.user("Cat").token, mine).execute();
        AppSession.getInstance().getHttp().likeVideo(MessageSupport.user("Dan").token, mine).execute();
        assertEquals("2", likeBadgeThenCommentsReceived());

        // The same answer shows the new system message and hides the like badge: no like since.
        TestApp.server().rejectVideo(mine);
        // Waiting on the system badge suffices, because both badges come from the same answer and
        // no like follows the second visit.
        Activity host = MessageSupport.host(BeCommentAndShareFragment.class);
        AppHost.settle(10000, () -> host.findViewById(R.id.system_message_count).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, host.findViewById(R.id.becomment_count).getVisibility());
    }

    /** Opens the system messages from the message centre's entry, their only way in. */
    private static Activity systemMessages() {
        Activity host = MessageSupport.host(BeCommentAndShareFragment.class);
        pastTapGuard();
        host.findViewById(R.id.system_message_layout).performClick();
        return AppHost.next(host, 5000);
    }

    @Test
    public void systemMessagesOfEveryKindPageByPage() throws Exception {
        // Seeding: 21 of my comments on Bob's video (c0 to c20) reported by Bob, Bob's rude
        // comment reported by me with those reports dismissed, my video answer rejected and my
        // video rejected, which makes 24 system messages.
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
        answer.setStorePath(MessageSupport.upload(me.token, "answer.mp4"));
        answer.setIsPublic(true);
        // The answer is posted as a video comment on Bob's video, and the id in the response body
        // is the one rejected.
        TestApp.server().rejectVideoComment(AppSession.getInstance().getHttp().postVideoComment(me.token, answer).execute().body().getId());
        TestApp.server().rejectVideo(mine);

        Activity system = systemMessages();
        RecyclerView list = system.findViewById(R.id.system_message_recycler);
        // The first page holds 20 of the 24 messages.
        AppHost.settle(10000, () -> list.getChildCount() == 20);
        // Each rows call joins one column of all rows with |, and the three columns are joined
        // with /, so the checks below read row order column by column.
        String rows = rows(list, R.id.message_content) + "/" + rows(list, R.id.name) + "/" + rows(list, R.id.message_state);
        // The two work rows, video and answer, come first, then comment rows; names run my video,
        // my answer, rude, then the reported comments newest first from c20, and the states follow
        // the same order.
        assertTrue(rows, rows.startsWith("作品:|作品:|评论:|评论:"));
        assertTrue(rows, rows.contains("/my video|my answer|rude|c20|c19|"));
        assertTrue(rows, rows.contains("/审核未通过|审核未通过|举报失败|被举报|被举报|"));

        DZStickyNavLayouts scroll = system.findViewById(R.id.scrollView);
        scrollToBottom(scroll);
        scrollToBottom(scroll);
        // 24 = 20 + 4: the second page brings c3 to c0, and the double scroll must not fetch it
        // twice.
        AppHost.settle(10000, () -> list.getChildCount() == 24);
        assertTrue(rows(list, R.id.name).endsWith("|c3|c2|c1|c0"));
        scrollToBottom(scroll);
        AppHost.settle(10000, () -> ShadowToast.getTextOfLatestToast() != null);
        // The system screen's end toast is compared with a literal, not with the
        // have_nomore_message resource the message centre uses.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(24, list.getChildCount());
        assertEquals(View.GONE, system.findViewById(R.id.have_no_systemmessage).getVisibility());
    }

    @Test
    public void aRowReusedForASystemMessageOfNoKnownKindKeepsNothingOfTheLast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDetailListDataBean rejected = new MessageDetailListDataBean();
        rejected.setTitle("7");
        rejected.setContent("{\"video\":{\"name\":\"my video\"}}");
        MessageDetailListDataBean unknown = new MessageDetailListDataBean();
        unknown.setTitle("9");
        SystemMessageAdapter adapter = new SystemMessageAdapter(activity);
        adapter.setMessages(Arrays.asList(rejected, unknown));
        // One holder of view type 0 is reused for both bindings, the way RecyclerView recycles a
        // row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("my video", text(holder.itemView.findViewById(R.id.name)));
        adapter.onBindViewHolder(holder, 1);
        assertEquals("||", text(holder.itemView.findViewById(R.id.message_content)) + "|"
                + text(holder.itemView.findViewById(R.id.name)) + "|" + text(holder.itemView.findViewById(R.id.message_state)));
    }

    @Test
    public void noSystemMessagesShowTheHint() throws Exception {
        // Only my account exists, so the system list comes back empty.
        MessageSupport.me("Me");
        Activity system = systemMessages();
        assertTrue(AppHost.settle(10000, () -> system.findViewById(R.id.have_no_systemmessage).getVisibility() == View.VISIBLE));
    }

    @Test
    public void messageCentreAndContactsLeftBeforeTheServerFailsShowNothing() throws Exception {
        MessageSupport.me("Me");
        // Port 0 picks a free port; the socket is never accepted from, so requests sent there get
        // no answer while it stays open.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("nxlearn.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            // Reinitializing AppSession after setting the property is what points later requests
            // at the silent address.
            AppSession.getInstance().initialize();
            for (Class<? extends Fragment> type : Arrays.asList(BeCommentAndShareFragment.class, ContactsFragment.class)) {
                FragmentManager fragments = ((FragmentActivity) MessageSupport.host(type)).getSupportFragmentManager();
                // Each fragment is removed with commitNow right after being hosted, while its
                // first requests still wait for an answer.
                fragments.beginTransaction().remove(fragments.getFragments().get(0)).commitNow();
            }
        }
        // The server closes without an answer: every request of the fragments that left fails.
        AppHost.settle(3000);
        // Not a single toast: failures that arrive after a fragment has left must not report
        // anything.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void contactsPageByPageWithUnfollowRequestAndAFriendsPage() throws Exception {
        Account me = MessageSupport.me("Me");
        List<Account> others = new ArrayList<>();
        for (int i = 0; i <= 50; i++) {
            others.add(MessageSupport.user("C" + i));
        }
        MessageSupport.follow(me, others.get(50).id);

        Activity host = MessageSupport.host(ContactsFragment.class);
        RecyclerView list = host.findViewById(R.id.contects_recycler);
        AppHost.settle(10000, () -> list.getChildCount() == 50);
        assertEquals("C50|C49", cell(list, 0, R.id.user_name2) + "|" + cell(list, 1, R.id.user_name2));
        assertEquals(host.getString(R.string.cancel_follow), cell(list, 0, R.id.follow2));
        assertEquals(host.getString(R.string.follow), cell(list, 1, R.id.follow2));

        // page by page to the end: each page adds rows, an empty one says there are no more
        DZStickyNavLayouts scroll = host.findViewById(R.id.scrollView);
        // The toast is reset so that the loop below ends only on a toast raised by paging.
        ShadowToast.reset();
        // Each pass scrolls twice and waits for new rows or the end toast; the cap of 100 pages
        // keeps a pager that never ends from looping forever.
        for (int page = 1; ShadowToast.getTextOfLatestToast() == null && page < 100; page++) {
            int before = list.getChildCount();
            scrollToBottom(scroll);
            scrollToBottom(scroll);
            AppHost.settle(10000, () -> list.getChildCount() > before || ShadowToast.getTextOfLatestToast() != null);
        }
        assertEquals(host.getString(R.string.have_nomore_message), ShadowToast.getTextOfLatestToast());
        // More than 50 rows with C0 appearing exactly once shows the later pages arrived without
        // repeats.
        assertTrue(list.getChildCount() > 50);
        assertEquals(1, Collections.frequency(Arrays.asList(rows(list, R.id.user_name2).split("\\|")), "C0"));
        assertEquals(View.GONE, host.findViewById(R.id.have_no_friend).getVisibility());

        pastTapGuard();
        // Unfollowing C50 turns its button back to follow, with a confirmation toast.
        list.getChildAt(0).findViewById(R.id.follow2).performClick();
        AppHost.settle(10000, () -> host.getString(R.string.follow).equals(cell(list, 0, R.id.follow2)));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        pastTapGuard();
        list.getChildAt(1).findViewById(R.id.follow2).performClick();
        AppHost.settle(10000, () -> host.getString(R.string.addfriend_message).equals(ShadowToast.getTextOfLatestToast()));
        // The extra second gives the row time to update after the toast before its clickability is
        // read.
        AppHost.settle(1000);
        assertFalse(list.getChildAt(1).findViewById(R.id.follow2).isClickable());
        assertEquals("1", AppSession.getInstance().getHttp().getAddFriendCount(others.get(49).token).execute().body().getMsg());

        pastTapGuard();
        // The third row is C48, and tapping it opens FriendActivity with C48's login.
        list.getChildAt(2).performClick();
        Activity friend = AppHost.next(host, 5000);
        assertEquals(FriendActivity.class, friend.getClass());
        assertEquals(others.get(48).login, friend.getIntent().getStringExtra("login"));
    }
}
