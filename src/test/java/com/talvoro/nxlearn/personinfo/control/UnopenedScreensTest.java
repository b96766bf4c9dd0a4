/*
 * Opens screens of the personal-info area directly by explicit intent and checks each one against
 * the test server that TestApp starts once for the class. The wallet test walks through its
 * withdraw popup and the bill screen. The member-level test compares the pixels of the shown mark
 * with the level_2 resource. The version test reads the manifest version. The feedback test covers
 * the character count, blank input, a missing network and a successful send. Each tap is preceded
 * by pastTapGuard, and waits for asynchronous work go through AppHost.settle with a condition.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxUserDto;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import nxhost.AppHost;
import nxtest.TestApp;

import static nxtest.TestApp.pastTapGuard;
import static nxtest.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens of this area that nothing opens, started by intent as a newer entry would start them. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /**
     * Extras are copied into the explicit intent only when given; null starts the screen with
     * none.
     */
    private static Activity start(Class<? extends Activity> type, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return AppHost.start(intent);
    }

    @Test
    public void walletShowsTheWithdrawPopupAndOpensTheBill() throws Exception {
        // The login of the signed-in account is kept so that the masked form can be built from it
        // below.
        String phone = TestApp.signIn().getLogin();
        Activity wallet = start(MyWallet.class, null);
        pastTapGuard();
        wallet.findViewById(R.id.change_money).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView account = popup.getContentView().findViewById(R.id.tv_account);
        // The popup shows the first three characters, four stars, then characters 7 to 10. For a
        // login 12345678901 that gives 123****8901. The login must be at least 11 characters long
        // or substring throws.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7, 11), account.getText().toString());
        account.performClick();
        // Tapping the masked account must make the editable account field visible.
        assertTrue(popup.getContentView().findViewById(R.id.et_account).isShown());
        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(popup.isShowing());

        pastTapGuard();
        wallet.findViewById(R.id.my_bill).performClick();
        // AppHost.next waits up to 1000 ms for the activity the wallet started. The assert message
        // is that activity, so a failure names whatever opened instead.
        Activity bill = AppHost.next(wallet, 1000);
        assertTrue(String.valueOf(bill), bill instanceof BillActivity);
        assertEquals(bill.getString(R.string.bill), text(bill.findViewById(R.id.title_name)));
        // The account has no bills, so the bill list's adapter must hold zero rows.
        assertEquals(0, ((RecyclerView) bill.findViewById(R.id.bill_recycler)).getAdapter().getItemCount());
    }

    /**
     * NATIVE graphics mode makes drawing onto a Canvas produce real pixels, which the pixel
     * comparison below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberLevelShowsTheLevelAndItsMark() {
        Intent extras = new Intent().putExtra("level", 2);
        Activity screen = start(MemberLevelActivity.class, extras);
        assertEquals("LV2", text(screen.findViewById(R.id.member_level)));
        ImageView mark = screen.findViewById(R.id.member_level_mark);
        // The mark is set asynchronously, so the test waits until the ImageView has a drawable
        // before reading it.
        assertTrue(AppHost.settle(10000, () -> mark.getDrawable() != null));
        Drawable shown = mark.getDrawable();
        // The shown drawable is rendered into a bitmap of its intrinsic size so its pixels can be
        // read. Only the centre pixel is compared with the decoded level_2 resource, which shows
        // the level extra of 2 picked that image without the two bitmaps having to match exactly.
        Bitmap drawn = Bitmap.createBitmap(shown.getIntrinsicWidth(), shown.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        shown.draw(new Canvas(drawn));
        Bitmap level2 = BitmapFactory.decodeResource(screen.getResources(), R.drawable.level_2);
        assertEquals(level2.getPixel(level2.getWidth() / 2, level2.getHeight() / 2),
                drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }

    @Test
    public void versionShowsTheInstalledVersionName() throws Exception {
        Activity screen = start(VersionActivity.class, null);
        // The shown version must equal the manifest's versionName as AppHost reads it.
        assertEquals(AppHost.manifestVersionName(), text(screen.findViewById(R.id.version)));
    }

    @Test
    public void feedbackCountsRefusesEmptyAndOfflineAndIsSent() throws Exception {
        TestApp.signIn();
        Activity screen = start(FeedbackActivity.class, null);
        EditText input = screen.findViewById(R.id.input_message);
        // Three spaces count as 3 in the counter, yet sending them is refused with the "enter
        // valid content" toast. Blank-only input is rejected even though the counter includes it.
        input.setText("   ");
        assertEquals("3", text(screen.findViewById(R.id.text_count1)));
        pastTapGuard();
        screen.findViewById(R.id.submission).performClick();
        assertEquals("请输入有效内容", ShadowToast.getTextOfLatestToast());

        input.setText("播放 很流畅");
        // The text is five characters plus one space, so the counter reads 6.
        assertEquals("6", text(screen.findViewById(R.id.text_count1)));
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before it is cleared, so the same object can be restored for
        // the final send.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pastTapGuard();
        screen.findViewById(R.id.submission).performClick();
        assertEquals(screen.getString(R.string.bad_net), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        pastTapGuard();
        screen.findViewById(R.id.submission).performClick();
        // A successful send finishes the screen. The success toast is read only after finishing is
        // observed.
        assertTrue(AppHost.settle(10000, screen::isFinishing));
        assertEquals(screen.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }
}
