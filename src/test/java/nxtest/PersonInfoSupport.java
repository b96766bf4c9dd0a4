/*
 * Opens Home on its profile tab and answers the permission dialog and popups that come with it.
 * startOnProfileTab first refuses Home's launch permission request through
 * answerPermissionRequest. That method sets the permission state on the shadow application and
 * also delivers the result the system dialog would send. The method then waits until the page,
 * which page finds among Home's fragments, shows the session's login. popup and tapInPopup reach
 * the latest PopupWindow the shadow application recorded.
 */
package nxtest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.PopupWindow;

import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.personinfo.control.NxPersonInfoFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import nxhost.AppHost;
import unnamed.AppSession;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the profile tab: Home opened on it for the signed-in user, the permission
 * dialog answered, the popup on screen.
 */
public final class PersonInfoSupport {

    private PersonInfoSupport() {
    }

    /**
     * Starts the app for the stored user, refuses the permissions Home asks for at start and taps
     * the profile tab; returns Home once the page shows the user, with no toast shown yet.
     */
    public static HomeActivity startOnProfileTab() {
        HomeActivity home = (HomeActivity) TestApp.startToNextScreen();
        // Must come before the tab tap, because it expects Home's permission intent as the next
        // started activity and consumes it.
        answerPermissionRequest(home, PackageManager.PERMISSION_DENIED);
        home.findViewById(R.id.btn_me).performClick();
        String login = AppSession.getInstance().getUserDto().getLogin();
        // Waits up to 5000 ms until member_number1 on the profile page shows the session's login.
        AppHost.settle(5000, () -> login.equals(TestApp.text(page(home).findViewById(R.id.member_number1))));
        // Toasts raised during startup are cleared, so the caller's checks see only their own.
        ShadowToast.reset();
        return home;
    }

    /** The profile page's view. */
    public static View page(HomeActivity home) {
        for (Object fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NxPersonInfoFragment) {
                return ((NxPersonInfoFragment) fragment).getView();
            }
        }
        throw new IllegalStateException("no profile page");
    }

    /**
     * Answers the activity's last permission request through the system's dialog (the activity
     * started last), every permission alike, as the user would.
     */
    public static void answerPermissionRequest(Activity activity, int result) {
        // The permission names come from the latest request, and every name gets the same result.
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        // The shadow's permission state is set before the result is delivered, so checks the
        // activity makes while handling it agree with the result.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        // The next started activity must be the system permission dialog's intent; anything else
        // fails here.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.getAction());
        // Delivers RESULT_OK with the permission names and results extras, which is how the
        // platform reports the dialog's answer back to the activity.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The popup shown last. */
    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the view with this id in the popup shown last. */
    public static void tapInPopup(int id) {
        popup().getContentView().findViewById(id).performClick();
    }
}
