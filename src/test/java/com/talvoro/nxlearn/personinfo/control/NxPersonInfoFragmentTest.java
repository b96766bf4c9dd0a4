/*
 * Robolectric tests cover the profile tab of the home screen: the user summary and message badge,
 * the banner, adding a friend by QR scan or phone number, and sending feedback. They share a test
 * server started once per class, create other accounts through MessageSupport, and wait for
 * results with AppHost.settle. Scanning is run end to end: qrFrame draws a code into a camera
 * preview frame, the frame is fed to CaptureActivity's camera through its shadow, and the
 * capture's result is handed back to Home.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.zxing.activity.CaptureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import nxhost.AppHost;
import nxtest.MessageSupport;
import nxtest.MessageSupport.Account;
import nxtest.PersonInfoSupport;
import nxtest.TestApp;

import static nxtest.PersonInfoSupport.page;
import static nxtest.PersonInfoSupport.popup;
import static nxtest.PersonInfoSupport.tapInPopup;
import static nxtest.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NxPersonInfoFragmentTest {

    /**
     * The toast expected when the camera permission is refused.
     */
    private static final String NO_CAMERA = "请至权限中心打开本应用的相机访问权限";

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void profileShowsTheUserAndTheBadgeFollowsNewMessages() throws Exception {
        // Bob's friend request is sent before the profile opens, so the badge starts at 1. Cat's
        // request is held back to test the reload.
        Account bob = MessageSupport.user("Bob");
        Account cat = MessageSupport.user("Cat");
        NxUserDto me = TestApp.signIn();
        MessageSupport.friendRequest(bob, me.getLogin());
        HomeActivity home = PersonInfoSupport.startOnProfileTab();
        View page = page(home);

        // A new account shows the not_setup name, its login as the member number, the default
        // stage and grade, and the not_member state.
        assertEquals(home.getString(R.string.not_setup), text(page.findViewById(R.id.member_name1)));
        assertEquals(me.getLogin(), text(page.findViewById(R.id.member_number1)));
        assertEquals("小学", text(page.findViewById(R.id.stage)));
        assertEquals("一年级上", text(page.findViewById(R.id.grade)));
        assertEquals(home.getString(R.string.not_member), text(page.findViewById(R.id.member_state1)));
        TextView badge = page.findViewById(R.id.message_count);
        // isShown is true only if the badge and all its parents are visible.
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());

        // A message arrives while the user reads the messages; coming back reloads the account.
        MessageSupport.friendRequest(cat, me.getLogin());
        page.findViewById(R.id.message).performClick();
        Intent messages = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        shadowOf(home).receiveResult(messages, Activity.RESULT_CANCELED, null);
        AppHost.settle(5000, () -> "2".equals(badge.getText().toString()));
        assertEquals("2", badge.getText().toString());
        // The bottom tab keeps its own message_count next to btn_me, and it must show the same
        // count as the page.
        TextView tabBadge = ((View) home.findViewById(R.id.btn_me).getParent()).findViewById(R.id.message_count);
        assertEquals("2", tabBadge.getText().toString());
        assertTrue(tabBadge.isShown());
    }

    @Test
    public void bannerShowsThreeImagesAndReportsATap() throws Exception {
        TestApp.signIn();
        HomeActivity home = PersonInfoSupport.startOnProfileTab();
        ViewGroup banner = page(home).findViewById(R.id.banner);
        // Waits until three ImageView children have a drawable; children of any other kind are not
        // counted.
        AppHost.settle(5000, () -> loadedPages(banner) == 3);
        assertEquals(3, loadedPages(banner));

        int shown = shownPage(banner);
        banner.getChildAt(shown).performClick();
        // The toast counts pages from one, so visible child 0 produces the text for page 1.
        assertEquals("你点了第" + (shown + 1) + "张轮播图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanningAFriendsCodeOpensTheirPage() throws Exception {
        String friend = MessageSupport.user("Bob").login;
        TestApp.signIn();
        HomeActivity home = PersonInfoSupport.startOnProfileTab();
        // With CAMERA granted, the scan choice starts CaptureActivity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        page(home).findViewById(R.id.add_friend).performClick();
        tapInPopup(R.id.top_layout);
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        Activity capture = AppHost.start(scan);
        // Reads the capture screen's private camera field by reflection so that preview frames can
        // be pushed through its shadow.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero NV21 frame holds no code, so the capture screen must stay open. For a
        // 640x480 preview, such a frame is 307200 luminance bytes plus 153600 chroma bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(capture.isFinishing());
        // A frame showing the friend's login must be decoded and must finish the capture screen.
        shadowOf(camera).invokePreviewCallback(qrFrame(friend, size.width, size.height));
        assertTrue(capture.isFinishing());

        ShadowActivity captured = shadowOf(capture);
        // Home receives the capture screen's own result code and intent, as if the scanner had
        // returned. Home must then open FriendActivity with that login.
        shadowOf(home).receiveResult(scan, captured.getResultCode(), captured.getResultIntent());
        Intent friendPage = shadowOf(home).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), friendPage.getComponent().getClassName());
        assertEquals(friend, friendPage.getStringExtra("login"));
    }

    @Test
    public void scanNeedsTheCameraAndRefusesOwnOrForeignCodes() throws Exception {
        NxUserDto me = TestApp.signIn();
        HomeActivity home = PersonInfoSupport.startOnProfileTab();
        ShadowActivity shadowHome = shadowOf(home);

        // Without the camera the scan asks for it; refused: a toast; granted: the scanner opens.
        page(home).findViewById(R.id.add_friend).performClick();
        tapInPopup(R.id.top_layout);
        // The first scan asks for the camera. A denial gives the NO_CAMERA toast and starts
        // nothing.
        assertEquals(Manifest.permission.CAMERA, shadowHome.getLastRequestedPermission().requestedPermissions[0]);
        ShadowToast.reset();
        PersonInfoSupport.answerPermissionRequest(home, PackageManager.PERMISSION_DENIED);
        assertEquals(NO_CAMERA, ShadowToast.getTextOfLatestToast());
        assertNull(shadowHome.getNextStartedActivity());

        page(home).findViewById(R.id.add_friend).performClick();
        tapInPopup(R.id.top_layout);
        PersonInfoSupport.answerPermissionRequest(home, PackageManager.PERMISSION_GRANTED);
        Intent scan = shadowHome.getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // A scan of the user's own login is refused with invalid_info, and no friend page opens.
        shadowHome.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", me.getLogin()));
        assertEquals(home.getString(R.string.invalid_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowHome.getNextStartedActivity());

        ShadowToast.reset();
        // The camera was granted above, so this tap starts the scanner without a new request.
        page(home).findViewById(R.id.add_friend).performClick();
        tapInPopup(R.id.top_layout);
        scan = shadowHome.getNextStartedActivity();
        // Text that is not a known login is refused in the same way.
        shadowHome.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "https://example.com/"));
        assertEquals(home.getString(R.string.invalid_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowHome.getNextStartedActivity());
    }

    @Test
    public void typingAPhoneNumberFindsTheFriend() throws Exception {
        String friend = MessageSupport.user("Bob").login;
        NxUserDto me = TestApp.signIn();
        HomeActivity home = PersonInfoSupport.startOnProfileTab();

        page(home).findViewById(R.id.add_friend).performClick();
        tapInPopup(R.id.bottom_layout);
        PopupWindow phonePopup = popup();
        EditText input = phonePopup.getContentView().findViewById(R.id.input_phone);
        View sure = phonePopup.getContentView().findViewById(R.id.make_sure);

        // Both an empty entry and a 7-digit entry are refused on the spot with the hint_phone
        // toast.
        for (String refused : new String[]{"", "1234567"}) {
            ShadowToast.reset();
            input.setText(refused);
            sure.performClick();
            assertEquals(home.getString(R.string.hint_phone), ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        // Entering the user's own number shows no toast within 500 ms.
        input.setText(me.getLogin());
        sure.performClick();
        AppHost.settle(500);
        assertNull(ShadowToast.getTextOfLatestToast());

        // A fresh number belonging to no account gets not_user from the server, and the popup
        // stays open for another try.
        input.setText(TestApp.newPhone());
        sure.performClick();
        AppHost.settle(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.not_user), ShadowToast.getTextOfLatestToast());
        assertTrue(phonePopup.isShowing());

        input.setText(friend);
        sure.performClick();
        // peekNextStartedActivity does not take the intent from the queue, so
        // getNextStartedActivity can still read it.
        AppHost.settle(5000, () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent friendPage = shadowOf(home).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), friendPage.getComponent().getClassName());
        assertEquals(friend, friendPage.getStringExtra("login"));
        assertFalse(phonePopup.isShowing());
    }

    @Test
    public void feedbackIsSentFromThePopup() throws Exception {
        TestApp.signIn();
        HomeActivity home = PersonInfoSupport.startOnProfileTab();
        page(home).findViewById(R.id.feedback).performClick();
        PopupWindow feedback = popup();
        EditText input = feedback.getContentView().findViewById(R.id.input_feedback);
        View submit = feedback.getContentView().findViewById(R.id.submint);

        // An empty submit shows no toast within 500 ms.
        ShadowToast.reset();
        submit.performClick();
        AppHost.settle(500);
        assertNull(ShadowToast.getTextOfLatestToast());

        // The server takes no blank feedback.
        input.setText("   ");
        submit.performClick();
        AppHost.settle(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());

        ShadowToast.reset();
        // Real text is accepted: feedback_success is shown and the popup closes.
        input.setText("希望多一些初中的视频");
        submit.performClick();
        AppHost.settle(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isShowing());
    }

    /** A preview frame (NV21: luminance first) showing a QR code of the text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // ZXing scales the code to fill width x height with a blank margin, so each matrix cell
        // maps to exactly one frame pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // The buffer has NV21 size; only the first width*height luminance bytes are written, and
        // the chroma part stays zero.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark cells become luminance 0 and light cells 255; (byte) 255 is stored as -1
                // but reads as 255 when taken unsigned.
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    /**
     * Counts ImageView children that have a drawable; the tests use this as the number of loaded
     * banner images.
     */
    private static int loadedPages(ViewGroup banner) {
        int loaded = 0;
        for (int i = 0; i < banner.getChildCount(); i++) {
            View child = banner.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null) {
                loaded++;
            }
        }
        return loaded;
    }

    /**
     * Only the first three children are checked; returns -1 when none of them is visible.
     */
    private static int shownPage(ViewGroup banner) {
        for (int i = 0; i < 3; i++) {
            if (banner.getChildAt(i).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }
}
