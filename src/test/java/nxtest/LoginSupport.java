/*
 * Helpers for the account-screen tests. Each one drives the UI, then runs the app through AppHost
 * until a visible result appears: a toast captured by ShadowToast, or an activity the shadow
 * records as started. startAtLogin grants the phone-state permission before launch.
 * assertLoadedIntoHome checks what a completed load leaves in the AppSession singleton, in
 * LocalStorageUtils and in the push service. Calling forgetCredentials beforehand clears two
 * session fields, so that check proves the credentials were fetched again.
 */
package nxtest;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.databean.NxUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import nxhost.AppHost;
import unnamed.AppSession;
import unnamed.LocalStorageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the account screens (log in, register, referrer, forgotten password): typing,
 * taps that wait for the toast or the next screen, and the account a finished load leaves behind.
 */
public final class LoginSupport {
    private LoginSupport() {
    }

    /**
     * Starts the app from its launcher up to the login screen, on a device where the phone-state
     * permission was granted before (so the screen asks for nothing).
     */
    public static Activity startAtLogin() {
        // The grant is made before the launch, so any check made while the screen starts already
        // sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return TestApp.startToNextScreen();
    }

    /**
     * Sets the text directly, with no key events; the view with this id must be a TextView.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the view and runs the app until a toast shows; returns its text, or null when none came. */
    public static String tapForToast(Activity activity, int id) {
        // Clears earlier toasts, so that only a toast raised by this tap can end the wait below.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        // Waits up to 15000 ms of app time.
        AppHost.settle(15000, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view and starts the screen it opens; null when none opened. */
    public static Activity tapForNext(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // AppHost.next waits up to 15000 ms for a started screen.
        return AppHost.next(activity, 15000);
    }

    /** Runs the app until the activity opens another screen; returns that screen's class name. */
    public static String nextScreen(Activity activity) {
        // peek leaves the intent queued, so the get below takes the very one the wait saw.
        AppHost.settle(15000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The class name comes from the intent's explicit component; the result is null when no
        // start was recorded in time.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Drops the credentials an earlier test left in the session, so a load must fetch them again. */
    public static void forgetCredentials() {
        // AppSession is a process-wide singleton, so values set in one test are still there in the
        // next.
        AppSession.getInstance().setPlayCredential(null);
        AppSession.getInstance().setVodCredential(null);
    }

    /**
     * Checks what a finished account load leaves: Home opened by {@code from}, the account of
     * {@code phone} in the session and saved, the push account bound to it, both credentials fetched.
     */
    public static void assertLoadedIntoHome(Activity from, String phone) {
        // This check must come first: nextScreen consumes the started intent, so a second call
        // would read a later one.
        assertEquals(HomeActivity.class.getName(), nextScreen(from));
        AppSession session = AppSession.getInstance();
        assertEquals(phone, session.getUserDto().getLogin());
        // Reads the user stored under the key login_user; its token must equal the session's,
        // which shows the save happened after the token was set.
        NxUser saved = LocalStorageUtils.readUser("login_user", NxUser.class);
        assertEquals(phone, saved.getLogin());
        assertEquals(session.getToken(), saved.getToken());
        assertEquals(phone, pushAccount());
        assertNotNull(session.getPlayCredential());
        assertNotNull(session.getVodCredential());
    }

    /** The account the push service is bound to (read through an unbind, then bound again). */
    private static String pushAccount() {
        // A one-element array lets the anonymous callback pass the response out; it stays null
        // unless onSuccess ran before unbindAccount returned.
        final String[] bound = new String[1];
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                bound[0] = response;
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
        // Binds again to the account just read, so the check leaves the push binding as it was.
        PushServiceFactory.getCloudPushService().bindAccount(bound[0], new CommonCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
        // The result depends on the unbind callback having run inside the unbindAccount call.
        return bound[0];
    }
}
