/*
 * Creates the users and data that the message, contact and friend screens show, using the app's
 * NxHttp client from the AppSession singleton, and opens those screens. Account holds what later
 * calls need: the login, the id and the token, which for other users is "Bearer " plus the token
 * from signUp. me and user both rename through changeInfo; me also refreshes and saves the
 * session's user, so the app opens signed in under that name. The helpers for videos, shares,
 * friend requests, follows, comments and reports each take an Account as the sender. FragmentHost,
 * scrollToBottom and the row readers drive and inspect the screens.
 */
package nxtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.CommentBody;
import com.talvoro.nxlearn.databean.Contants;
import com.talvoro.nxlearn.databean.NxUploadDataBean;
import com.talvoro.nxlearn.databean.NxUser;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.databean.PushMessageBody;
import com.talvoro.nxlearn.databean.ReportBody;
import com.talvoro.nxlearn.utility.NxHttp;

import java.io.IOException;

import nxhost.AppHost;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import unnamed.AppSession;

/**
 * Test support for the message, contact and friend screens: other users, their videos, shares,
 * friend requests, follows, comments and reports, made through the app's own NxHttp (and the VOD
 * upload of the upload SDK's stand-in) the way the program makes them.
 */
public final class MessageSupport {

    /** A user made by a test: login (phone), id and "Bearer ..." token. */
    public static final class Account {
        /**
         * The phone number, used as the login.
         */
        public final String login;
        public final long id;
        /**
         * Passed unchanged as the token of every NxHttp call made for this account.
         */
        public final String token;

        /**
         * Package-private, so accounts are made only by the factory methods of this class.
         */
        Account(String login, long id, String token) {
            this.login = login;
            this.id = id;
            this.token = token;
        }
    }

    private MessageSupport() {
    }

    /**
     * A plain activity hosting the fragment named by the extra "fragment" (a class name), for the
     * fragments nothing in the app hosts.
     */
    public static class FragmentHost extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // A generated id lets the transaction below name this frame as the fragment's
            // container.
            frame.setId(View.generateViewId());
            setContentView(frame);
            // Fragment.instantiate builds the fragment from the class name in the extra, so that
            // class needs a public no-argument constructor.
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment"));
            // The commit is asynchronous; the fragment is added the next time the main looper
            // runs.
            getSupportFragmentManager().beginTransaction().add(frame.getId(), fragment).commit();
        }
    }

    /** Starts a FragmentHost with a fragment of this class. */
    public static Activity host(Class<? extends Fragment> fragment) {
        // The extra holds the fragment's class name, which onCreate reads back.
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FragmentHost.class)
                .putExtra("fragment", fragment.getName()));
    }

    private static NxHttp http() {
        return AppSession.getInstance().getHttp();
    }

    /**
     * The signed-in user (TestApp.signIn), named as the edit-profile screen names a user and kept
     * as a finished login keeps it.
     */
    public static Account me(String name) throws IOException {
        // The calls below read the token from the session after the sign-in.
        NxUserDto dto = TestApp.signIn();
        AppSession session = AppSession.getInstance();
        // Renames using the dto from the sign-in, then fetches the account again so the session
        // holds the server's updated copy.
        rename(dto, session.getToken(), name);
        NxUserDto named = http().getAccount(session.getToken()).execute().body();
        session.setUserDto(named);
        session.setUser(new NxUser(named));
        // Saved in the same way a finished login saves it, so a newly started app finds this user.
        session.saveUser();
        return new Account(dto.getLogin(), dto.getId(), session.getToken());
    }

    /** Registers another user and names them, as the register and edit-profile screens do. */
    public static Account user(String name) throws IOException {
        String phone = TestApp.newPhone();
        // Every user gets the password secret1; the raw token from signUp gets the "Bearer "
        // prefix here.
        String token = "Bearer " + TestApp.signUp(phone, "secret1");
        NxUserDto dto = http().getAccount(token).execute().body();
        rename(dto, token, name);
        return new Account(phone, dto.getId(), token);
    }

    private static void rename(NxUserDto dto, String token, String name) throws IOException {
        // Login, stage and grade are copied from the current dto, so the change sends them
        // unaltered alongside the new name.
        NxUserDto change = new NxUserDto();
        change.setName(name);
        change.setLogin(dto.getLogin());
        change.setStageId(dto.getStageId());
        change.setGradeId(dto.getGradeId());
        // The response is not checked.
        http().changeInfo(token, change).execute();
    }

    /**
     * Starts the app as the signed-in user and opens the profile tab; the permission request Home
     * makes at start is dropped from the started activities.
     */
    public static Activity profileTab() {
        Activity home = TestApp.startToNextScreen();
        // Empties the queue of started activities, including Home's permission request, so later
        // checks see only what the tab starts.
        Shadows.shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.btn_me).performClick();
        return home;
    }

    /** Opens the profile tab and taps its message entry. */
    public static Activity openMessages() {
        Activity home = profileTab();
        home.findViewById(R.id.message).performClick();
        // Waits up to 5000 ms for the message screen.
        return AppHost.next(home, 5000);
    }

    /** Uploads a video file to the VOD store and posts it as a public work; returns its id. */
    public static long video(Account owner, String name) throws Exception {
        String storePath = upload(owner.token, name + ".mp4");
        NxUploadDataBean body = new NxUploadDataBean();
        body.setName(name);
        body.setStorePath(storePath);
        body.setPublic(true);
        body.setCreatorId(owner.id);
        http().postNewVideo(owner.token, body).execute();
        // Reads the new id back as the first of the owner's works sorted by id descending, which
        // is the newest one.
        return http().getOwnVideo(owner.token, 0, 1, "id,desc").execute().body().getList().get(0).getId();
    }

    /** POST vod/upload?name=, as the upload SDK does; returns the VOD id (the storePath). */
    public static String upload(String token, String fileName) throws Exception {
        return TestApp.uploadVod(token, fileName, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}).get("id").getAsString();
    }

    /** Shares a video with the logins, as FollowListActivity does. */
    public static void share(Account from, long videoId, String... logins) throws IOException {
        PushMessageBody body = new PushMessageBody();
        body.setTarget("ACCOUNT");
        // Several logins are joined with commas; e.g. a sender with id 5 sharing video 7 with "p1"
        // and "p2" targets "p1,p2" with the body "5-7".
        body.setTargetValue(String.join(",", logins));
        body.setTitle(Contants.Follow);
        body.setBody(from.id + "-" + videoId);
        http().sendPushMessage(from.token, body).execute();
    }

    /** Sends a friend request, as ContectsActivity does. */
    public static void friendRequest(Account from, String login) throws IOException {
        PushMessageBody body = new PushMessageBody();
        body.setTitle(Contants.AddFriend);
        body.setTargetValue(login);
        body.setTarget("ACCOUNT");
        // The body carries only the sender's id as a decimal string.
        body.setBody(Long.toString(from.id));
        http().addFriend(from.token, body).execute();
    }

    /** Follows a user directly, as FansActivity does. */
    public static void follow(Account from, long userId) throws IOException {
        http().follow(from.token, userId).execute();
    }

    /** Comments on a video; returns the comment's id. */
    public static long comment(Account from, long videoId, String text) throws IOException {
        CommentBody body = new CommentBody();
        body.setContent(text);
        body.setVideoId(videoId);
        return http().postComment(from.token, body).execute().body().getId();
    }

    /** Reports a comment. */
    public static void report(Account from, long commentId) throws IOException {
        ReportBody body = new ReportBody();
        body.setCommentId(commentId);
        body.setWhistleblowerId(from.id);
        body.setReason("spam");
        http().report(from.token, body).execute();
    }

    /** Scrolls the scroll view to the bottom of its content, as a fling to the end does. */
    public static void scrollToBottom(NestedScrollView scroll) {
        // Goes to the top first, then to the content height minus the viewport height; e.g. 2400 -
        // 1600 scrolls to 800. Both heights come from the last measure pass.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
    }

    /** The text of the view with this id in each row of the list, joined by "|". */
    public static String rows(RecyclerView list, int textId) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A separator goes before every row except the first; e.g. three rows give "a|b|c".
            text.append(i == 0 ? "" : "|").append(TestApp.text(list.getChildAt(i).findViewById(textId)));
        }
        return text.toString();
    }

    /** The row of the list whose view textId shows text, or null. */
    public static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // equals is called on the expected text, so a null from TestApp.text simply counts as
            // no match.
            if (text.equals(TestApp.text(list.getChildAt(i).findViewById(textId)))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
