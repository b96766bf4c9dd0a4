/*
 * Opens the local-video list from the home menu against device videos stubbed through
 * Robolectric's MediaStore, and checks names, durations in seconds and blue thumbnails. Picking a
 * video enforces the duration limits: one that is too short gives a toast and starts nothing, and
 * one within range starts the upload screen with its path. When the device has no videos, the
 * screen shows a failure toast.
 */
package com.talvoro.nxlearn.recorder.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.talvoro.nxlearn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import nxhost.AppHost;
import nxtest.RecorderSupport;
import nxtest.TestApp;

import static nxtest.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// Glide draws the thumbnails through a Canvas: real pixels let the test see them.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalVideoActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the whole class, since signIn and the home screen need
        // it.
        TestApp.server();
    }

    private static boolean thumbnailShown(RecyclerView list, int row) {
        // This reads real pixels from the thumbnail, which the native graphics mode makes
        // possible, and compares them with the blue stub bitmap.
        return RecorderSupport.shows((ImageView) list.getChildAt(row).findViewById(R.id.video_picture), Color.BLUE);
    }

    @Test
    public void listsTheDeviceVideosAndGoesOnWithOneOfThirtyToOneHundredTwentySeconds() throws Exception {
        // The argument also grants the camera permission, so the home menu opens without a
        // permission prompt.
        RecorderSupport.grantHomePermissions(true);
        // Durations are given in milliseconds: 20000 shows as "20秒" and 60500 as "60秒", so the
        // label drops the leftover half second.
        RecorderSupport.addDeviceVideo("short.mp4", 20000);
        String good = RecorderSupport.addDeviceVideo("good.mp4", 60500);
        // Every thumbnail query returns this one blue bitmap, so a blue row proves the thumbnail
        // was loaded and drawn.
        ShadowMediaStore.setStubBitmapForThumbnails(RecorderSupport.picture(Color.BLUE));
        TestApp.signIn();
        Activity local = RecorderSupport.openFromHomeMenu(R.id.bottom_text);
        RecyclerView list = local.findViewById(R.id.local_video_recycler);
        // The wait covers both rows and both thumbnails, because Glide finishes drawing after the
        // rows are laid out.
        AppHost.settle(10000, () -> list.getChildCount() == 2 && thumbnailShown(list, 0) && thumbnailShown(list, 1));

        assertEquals(local.getString(R.string.local_video), text(local.findViewById(R.id.title_name)));
        // good.mp4 was added last but is row 0, so the list shows the videos in a different order
        // from how they were added.
        View goodRow = list.getChildAt(0);
        View shortRow = list.getChildAt(1);
        assertTrue(thumbnailShown(list, 0) && thumbnailShown(list, 1));
        assertEquals("good.mp4", text(goodRow.findViewById(R.id.video_name)));
        assertEquals("60秒", text(goodRow.findViewById(R.id.video_time)));
        assertEquals("short.mp4", text(shortRow.findViewById(R.id.video_name)));
        assertEquals("20秒", text(shortRow.findViewById(R.id.video_time)));

        // A 20-second video is outside the allowed range, so a toast appears and nothing is
        // started.
        shortRow.findViewById(R.id.video_info_layout).performClick();
        assertEquals("上传视频必须大于30秒并小于120秒，请重新选择", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(local).getNextStartedActivity());

        goodRow.findViewById(R.id.video_info_layout).performClick();
        Intent upload = shadowOf(local).getNextStartedActivity();
        assertEquals(NxVideoActiviti.class.getName(), upload.getComponent().getClassName());
        // A 60-second video is inside the 30 to 120 second range, so the upload screen gets the
        // same path that addDeviceVideo returned, with recorder_status 1.
        assertEquals(good, upload.getStringExtra("video_path"));
        assertEquals(1, upload.getIntExtra("recorder_status", 0));
    }

    @Test
    public void noVideosOnTheDeviceShowsTheToast() throws Exception {
        RecorderSupport.grantHomePermissions(true);
        TestApp.signIn();
        RecorderSupport.openFromHomeMenu(R.id.bottom_text);
        // No device video was added, so the wait ends at the failure toast and not at a list.
        AppHost.settle(10000, () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("获取本地视频失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
