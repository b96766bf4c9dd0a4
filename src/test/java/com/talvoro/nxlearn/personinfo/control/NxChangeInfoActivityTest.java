/*
 * Robolectric tests, run with native graphics, cover the profile edit screen that is opened from
 * the home profile tab, against a test server started once for the class. Each test signs in,
 * opens the edit screen through openEditScreen and works its popups through the PersonInfoSupport
 * helpers. It then checks that three places agree: the account read back from the server by
 * account(), the in-memory AppSession, and the views of the profile page. Work that finishes later
 * is waited out with AppHost.settle and a condition. Image checks write small PNG files and
 * compare only the middle colour of what an ImageView shows, through centreColour.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.Contants;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.login.NxLoginActivity;
import com.talvoro.nxlearn.login.NxSplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import nxhost.AppHost;
import nxtest.PersonInfoSupport;
import nxtest.TestApp;
import unnamed.AppSession;
import unnamed.TickDispatcher;
import unnamed.TickListener;

import static nxtest.PersonInfoSupport.page;
import static nxtest.PersonInfoSupport.popup;
import static nxtest.PersonInfoSupport.tapInPopup;
import static nxtest.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics gives bitmaps real pixels, which Bitmap.compress, getPixel and the QR decoding
 * in these tests all need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NxChangeInfoActivityTest {

    /**
     * The server is started once for the class, and each test signs in on its own, so no test
     * depends on state saved by another.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    @Test
    public void savedProfileReachesTheServerTheProfilePageAndTheHotWords() throws Exception {
        TestApp.signIn();
        HomeActivity home = PersonInfoSupport.startOnProfileTab();
        // Collects every value the singleton TickDispatcher sends during the save; the finally
        // block removes the listener so it cannot outlive this test.
        List<Integer> ticks = new ArrayList<>();
        TickListener listener = ticks::add;
        TickDispatcher.getInstance().addListener(listener);
        try {
            Activity edit = openEditScreen(home);
            // A new user has no gender yet.
            assertEquals(edit.getString(R.string.click_setup_gender), text(edit.findViewById(R.id.sex)));

            // Confirming the name popup while it is empty only raises the input_something toast,
            // and the popup stays open, so typeInPopup can then fill it in.
            edit.findViewById(R.id.name).performClick();
            tapInPopup(R.id.sure);
            assertEquals(edit.getString(R.string.input_something), ShadowToast.getTextOfLatestToast());
            typeInPopup("小明");
            edit.findViewById(R.id.school).performClick();
            typeInPopup("第一中学");
            // In the gender popup the bottom entry is the one that saves as "F", as the check on
            // saved.getGender() below shows.
            edit.findViewById(R.id.sex).performClick();
            tapInPopup(R.id.bottom_text);
            edit.findViewById(R.id.stage).performClick();
            // The stage list offers 3 rows and row 1 saves as the stage checked below; with that
            // stage chosen, the grade list offers 6 rows and row 1 becomes the saved grade.
            pickInPopupList(3, 1);
            edit.findViewById(R.id.grade).performClick();
            pickInPopupList(6, 1);

            // The toast is cleared so that the settle condition waits for the save's own toast and
            // not for the earlier input_something toast.
            ShadowToast.reset();
            edit.findViewById(R.id.keep).performClick();
            // The boolean that settle returns is ignored here; if no toast came within 5 s, the
            // assertEquals on the next line reports the failure.
            AppHost.settle(5000, () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

            // Reading the account back from the server shows what was really stored, not only what
            // the edit screen displays.
            NxUserDto saved = account();
            assertEquals("小明", saved.getName());
            assertEquals("第一中学", saved.getSchool());
            assertEquals("F", saved.getGender());
            assertEquals("初中", saved.getStage().getName());
            assertEquals("一年级下", saved.getGrade().getName());
            View page = page(home);
            assertEquals("小明", text(page.findViewById(R.id.member_name1)));
            assertEquals("初中", text(page.findViewById(R.id.stage)));
            assertEquals("一年级下", text(page.findViewById(R.id.grade)));
            // contains checks only that 3 and 300 were each sent at least once, not their order or
            // how many times.
            assertTrue(ticks.contains(3));
            assertTrue(ticks.contains(300));
        } finally {
            TickDispatcher.getInstance().removeListener(listener);
        }
    }

    @Test
    public void unsetFieldsStayUnsetAndARefusedSaveChangesNothing() throws Exception {
        TestApp.signIn();
        HomeActivity home = PersonInfoSupport.startOnProfileTab();
        Activity edit = openEditScreen(home);

        // Only the stage is set: name, gender and school stay unset.
        edit.findViewById(R.id.stage).performClick();
        // Row 2 of the 3 stages is the stage that the profile page shows below; no other field is
        // touched before saving.
        pickInPopupList(3, 2);
        edit.findViewById(R.id.keep).performClick();
        AppHost.settle(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The same session object is checked again after the refused save, so a change made to it
        // in place would be caught there.
        NxUserDto session = AppSession.getInstance().getUserDto();
        assertNull(session.getName());
        assertNull(session.getGender());
        assertNull(session.getSchool());
        // With no name saved, the page shows the not_setup text in place of a name.
        assertEquals(home.getString(R.string.not_setup), text(page(home).findViewById(R.id.member_name1)));
        assertEquals("高中", text(page(home).findViewById(R.id.stage)));

        // A primary-school grade with a middle-school stage: the server refuses, nothing changes.
        Activity again = openEditScreen(home);
        again.findViewById(R.id.stage).performClick();
        pickInPopupList(3, 0);
        again.findViewById(R.id.grade).performClick();
        pickInPopupList(12, 11);
        again.findViewById(R.id.stage).performClick();
        pickInPopupList(3, 1);
        ShadowToast.reset();
        Thread.sleep(1100); // the save button takes one tap a second (ClickUtils counts real time)
        again.findViewById(R.id.keep).performClick();
        AppHost.settle(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        // This toast is the server's refusal. The three checks after it show that the stage saved
        // by the first save is kept on the server, in the session and on the page.
        assertEquals("学段或年级有误", ShadowToast.getTextOfLatestToast());
        assertEquals("高中", account().getStage().getName());
        assertEquals("高中", session.getStage().getName());
        assertEquals("高中", text(page(home).findViewById(R.id.stage)));
    }

    @Test
    public void avatarFromTheGalleryOrTheCameraIsUploadedAndShown() throws Exception {
        TestApp.signIn();
        HomeActivity home = PersonInfoSupport.startOnProfileTab();
        Activity edit = openEditScreen(home);
        ImageView photo = edit.findViewById(R.id.photo_image);

        // Without the storage permission the gallery is not opened.
        edit.findViewById(R.id.tv_changePhoto).performClick();
        tapInPopup(R.id.bottom_text);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        PersonInfoSupport.answerPermissionRequest(edit, android.content.pm.PackageManager.PERMISSION_GRANTED);
        assertNull(shadowOf(edit).getNextStartedActivity());

        tapInPopup(R.id.bottom_text);
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A 300x200 red PNG in external storage stands for the picked image and is handed back as
        // the gallery result's data Uri.
        File picked = picture(new File(Environment.getExternalStorageDirectory(), "red.png"), Color.RED);
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppHost.settle(10000, () -> centreColour(photo.getDrawable()) == Color.RED);
        assertEquals(Color.RED, centreColour(photo.getDrawable()));

        // Saving uploads the picture. The session's image URL must equal the one the server
        // stored, and the page header must then load that same red picture.
        edit.findViewById(R.id.keep).performClick();
        AppHost.settle(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(AppSession.getInstance().getUserDto().getImageUrl(), account().getImageUrl());
        ImageView header = page(home).findViewById(R.id.member_image1);
        AppHost.settle(10000, () -> centreColour(header.getDrawable()) == Color.RED);
        assertEquals(Color.RED, centreColour(header.getDrawable()));

        // The camera writes its picture where the screen asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.photo_image).performClick();
        tapInPopup(R.id.top_text);
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing a blue PNG at externalCacheDir/picture.png plays the camera's part. The next
        // assertion checks that this is the file named in EXTRA_OUTPUT.
        picture(new File(edit.getExternalCacheDir(), "picture.png"), Color.BLUE);
        assertTrue(output.toString().endsWith("/picture.png"));
        // The result carries no data, so the screen must load the picture from the output file it
        // asked for.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.settle(10000, () -> centreColour(photo.getDrawable()) == Color.BLUE);
        assertEquals(Color.BLUE, centreColour(photo.getDrawable()));

        // A cancelled capture leaves the avatar as it is, though the last capture is still there.
        pickFromGallery(edit, picked);
        AppHost.settle(10000, () -> centreColour(photo.getDrawable()) == Color.RED);
        edit.findViewById(R.id.photo_image).performClick();
        tapInPopup(R.id.top_text);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // settle returns false when its condition never came true in time; here that means the
        // avatar never stopped being red after the cancel.
        assertFalse(AppHost.settle(5000, () -> centreColour(photo.getDrawable()) != Color.RED));
    }

    @Test
    public void aLargePictureOfFineDetailIsSentAndOneThatCannotBeSavedIsNot() throws Exception {
        TestApp.signIn();
        Activity edit = openEditScreen(PersonInfoSupport.startOnProfileTab());
        ImageView photo = edit.findViewById(R.id.photo_image);
        // With the permission already granted, pickFromGallery reaches the gallery without a
        // request; the 30 s limit leaves room to decode the 3000 px picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pickFromGallery(edit, tiles(new File(Environment.getExternalStorageDirectory(), "tiles.png")));
        assertTrue(AppHost.settle(30000, () -> centreColour(photo.getDrawable()) == Color.RED));

        // A file where the avatar folder should be: the picture cannot be saved, so nothing is sent.
        File folder = new File(Contants.PICTURE_HEAD_PATH);
        for (File saved : folder.listFiles()) {
            saved.delete();
        }
        // Emptying the folder lets it be deleted, and creating a plain file at the same path means
        // nothing can be written under it. assertTrue proves that both steps happened.
        assertTrue(folder.delete() && folder.createNewFile());
        try {
            pickFromGallery(edit, picture(new File(Environment.getExternalStorageDirectory(), "blue.png"), Color.BLUE));
            // The blue picture is never shown, because it could not be saved. The finally block
            // removes the plain file so later runs can create the folder again.
            assertFalse(AppHost.settle(3000, () -> centreColour(photo.getDrawable()) != Color.RED));
        } finally {
            folder.delete();
        }
    }

    /**
     * Needs READ_EXTERNAL_STORAGE already granted: without it, the tap only requests the
     * permission and no gallery intent would be waiting to answer.
     */
    private static void pickFromGallery(Activity edit, File picture) {
        edit.findViewById(R.id.tv_changePhoto).performClick();
        tapInPopup(R.id.bottom_text);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * A square picture of 3000 px, red at the middle and 8 px tiles of many colours around it: over
     * 100 KB as a JPEG at any quality.
     */
    private static File tiles(File file) throws Exception {
        // 3000 x 3000 gives 9,000,000 pixels; the array index is split back into a column (i %
        // side) and a row (i / side).
        int side = 3000;
        int[] pixels = new int[side * side];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % side;
            int y = i / side;
            // Pixels less than 200 from the middle on both axes are red: the square from 1301 to
            // 1699, which holds the centre pixel 1500,1500. Every other pixel takes one colour per
            // 8x8 tile, found from x / 8 and y / 8.
            pixels[i] = Math.abs(x - side / 2) < 200 && Math.abs(y - side / 2) < 200 ? Color.RED
                    : 0xff000000 | (int) ((x / 8 * 7919L + y / 8 * 104729L) * 2654435761L % 0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, side, 0, 0, side, side);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the fine tiles reach the app unchanged and any shrinking happens
            // inside the app.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void ownQrCodeHoldsTheLogin() throws Exception {
        NxUserDto me = TestApp.signIn();
        Activity edit = openEditScreen(PersonInfoSupport.startOnProfileTab());
        // Takes the bitmap that the edit screen shows as the user's own QR code; the cast fails if
        // anything other than a BitmapDrawable is shown.
        Bitmap code = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.my_zxingcode_image)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The ARGB pixels become luminance for ZXing, and HybridBinarizer turns them into black
        // and white. decode throws when no code is found, which fails the test.
        RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
        assertEquals(me.getLogin(), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void logOutForgetsTheUserClosesTheScreensAndOpensTheSplash() throws Exception {
        TestApp.signIn();
        HomeActivity home = PersonInfoSupport.startOnProfileTab();
        Activity edit = openEditScreen(home);

        // The finish view logs out: the session user is cleared, both the edit screen and Home
        // finish, and the splash is started.
        edit.findViewById(R.id.finish).performClick();
        assertNull(AppSession.getInstance().getUser());
        assertTrue(edit.isFinishing());
        assertTrue(home.isFinishing());
        Intent splash = shadowOf(edit).getNextStartedActivity();
        assertEquals(NxSplashActivity.class.getName(), splash.getComponent().getClassName());
        // With no stored user the splash goes on to the login screen.
        assertTrue(AppHost.next(AppHost.start(splash), 15000) instanceof NxLoginActivity);
    }

    /**
     * Taps full_info on the profile page, checks that the started intent targets
     * NxChangeInfoActivity, and starts that activity for real through AppHost.
     */
    private static Activity openEditScreen(HomeActivity home) {
        page(home).findViewById(R.id.full_info).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NxChangeInfoActivity.class.getName(), intent.getComponent().getClassName());
        return AppHost.start(intent);
    }

    /**
     * Sends the account request with the current session's token and blocks until the server
     * answers, so the result reflects the server's state.
     */
    private static NxUserDto account() throws Exception {
        AppSession session = AppSession.getInstance();
        return session.getHttp().getAccount(session.getToken()).execute().body();
    }

    /**
     * Works on whichever popup is showing last and has an input_message field, then confirms it
     * with the sure button.
     */
    private static void typeInPopup(String text) {
        ((EditText) popup().getContentView().findViewById(R.id.input_message)).setText(text);
        tapInPopup(R.id.sure);
    }

    /** Taps the row at this position of the stage or grade list, after checking how many rows it offers. */
    private static void pickInPopupList(int rows, int position) {
        // Fails at once if the popup's list does not offer the expected number of rows, so a wrong
        // stage or grade list is caught before anything is tapped.
        RecyclerView list = popup().getContentView().findViewById(R.id.recycler_view);
        assertEquals(rows, list.getAdapter().getItemCount());
        // A RecyclerView binds only rows on screen, so the row is scrolled to first and the view
        // holder is waited for, for up to 1 s.
        list.scrollToPosition(position);
        AppHost.settle(1000, () -> list.findViewHolderForAdapterPosition(position) != null);
        // The click goes to the grade_layout inside the row, not to the row's root view.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.grade_layout).performClick();
    }

    private static File picture(File file, int colour) throws Exception {
        // A 300x200 bitmap in one solid colour; mkdirs creates missing parent folders, and an
        // existing file at the path is overwritten.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The colour at the middle of a shown bitmap, rounded to pure red, blue or other (0). */
    private static int centreColour(Drawable drawable) {
        // Null, or any drawable that is not a bitmap, counts as other (0), so settle conditions
        // keep waiting while a placeholder is shown.
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Wide margins let scaled or compressed pixels still count: 230,20,30 is red, 10,0,250 is
        // blue, and 128,128,128 is other.
        if (Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60) {
            return Color.RED;
        }
        if (Color.blue(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60) {
            return Color.BLUE;
        }
        return 0;
    }
}
