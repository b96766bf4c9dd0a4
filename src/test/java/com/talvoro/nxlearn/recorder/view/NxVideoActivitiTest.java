/*
 * Publishes videos through the upload screen against the test server and then reads the results
 * back through the app's HTTP client. A device video is picked through the local list with a green
 * first frame, so the cover image can be checked by its pixels. The tests cover the name check,
 * the public switch, progress up to 100%, a failed upload, losing the network and a video comment
 * recorded from the comment screen. Each successful upload ends with the screen finishing with
 * RESULT_OK, and the server then lists the work, its PNG cover and its feed entry.
 */
package com.talvoro.nxlearn.recorder.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxLikeVideoDataBean;
import com.talvoro.nxlearn.databean.NxShortVideo;
import com.talvoro.nxlearn.databean.OneVideoCommentDataBean;
import com.talvoro.nxlearn.player.control.CommentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nxhost.AppHost;
import nxtest.RecorderSupport;
import nxtest.TestApp;
import unnamed.AppSession;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NxVideoActivitiTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /** Home → local video → the one device video (with a green first frame) → the upload screen, its cover shown. */
    private static Activity pickDeviceVideo() throws Exception {
        RecorderSupport.grantHomePermissions(true);
        // The video is 60000 ms long, inside the allowed range, so tapping it starts the upload
        // screen instead of showing a toast.
        String path = RecorderSupport.addDeviceVideo("lesson.mp4", 60000);
        // The green frame at time 1 of this path is what the upload screen uses as the cover; the
        // final wait checks for it.
        ShadowMediaMetadataRetriever.addFrame(path, 1, RecorderSupport.picture(Color.GREEN));
        TestApp.signIn();
        Activity local = RecorderSupport.openFromHomeMenu(R.id.bottom_text);
        RecyclerView list = local.findViewById(R.id.local_video_recycler);
        AppHost.settle(10000, () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.video_info_layout).performClick();
        Activity upload = AppHost.start(shadowOf(local).getNextStartedActivity());
        AppHost.settle(10000, () -> RecorderSupport.shows((ImageView) upload.findViewById(R.id.video_image), Color.GREEN));
        return upload;
    }

    @Test
    public void publishesAPickedVideoIntoTheWorksAndTheFeed() throws Exception {
        Activity upload = pickDeviceVideo();
        assertTrue(RecorderSupport.shows((ImageView) upload.findViewById(R.id.video_image), Color.GREEN));
        upload.findViewById(R.id.upload).performClick();
        // With no title entered, upload only shows a toast and starts nothing.
        assertEquals("请输入视频名称", ShadowToast.getTextOfLatestToast());

        TextView publicState = upload.findViewById(R.id.public_state);
        // The public switch toggles its label, so two clicks bring it back to public.
        upload.findViewById(R.id.select_public).performClick();
        assertEquals(upload.getString(R.string.setunpublic), publicState.getText().toString());
        upload.findViewById(R.id.select_public).performClick();
        assertEquals(upload.getString(R.string.setpublic), publicState.getText().toString());

        // newPhone makes the title unique, so the later title search on the feed matches this one
        // upload only.
        String title = "函数入门" + TestApp.newPhone();
        ((TextView) upload.findViewById(R.id.video_title)).setText(title);
        // Every text the percentage view shows is collected. The view may already have moved on
        // when the screen finishes, so the test checks that "100%" was shown at some point.
        List<String> shown = new ArrayList<>();
        ((TextView) upload.findViewById(R.id.progress_percentage)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        upload.findViewById(R.id.upload).performClick();
        // The upload is done when the screen finishes itself.
        AppHost.settle(10000, upload::isFinishing);

        assertEquals(upload.getString(R.string.load_local_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // The collected texts are the failure message, so a failure shows which percentages did
        // appear.
        assertTrue(shown.toString(), shown.contains("100%"));

        AppSession session = AppSession.getInstance();
        // The first of the user's own works, sorted by ascending id, must be the one just
        // published under this title.
        NxLikeVideoDataBean.ListBean work = session.getHttp().getOwnVideo(session.getToken(), 0, 20, "id,asc").execute().body().getList().get(0);
        assertEquals(title, work.getName());
        byte[] cover = RecorderSupport.fetch(work.getImageUrl());
        // The cover fetched from the work's image URL must start with the PNG signature bytes.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(cover, 4));
        // A title search with page size 20 must return exactly the one new video, with the same id
        // as the work.
        List<NxShortVideo> feed = session.getHttp().getShortVideos(session.getToken(), 0, 1, title, 20, "id,asc").execute().body();
        assertEquals(1, feed.size());
        assertEquals(work.getId(), feed.get(0).getId());
    }

    @Test
    public void aFailedUploadOrOfflineAfterItSaysSoAndUnlocksTheScreen() throws Exception {
        Activity upload = pickDeviceVideo();
        ((TextView) upload.findViewById(R.id.video_title)).setText("离线");
        // The property points the video service at an endpoint that does not answer, so the first
        // upload fails.
        System.setProperty("nxlearn.vod.endpoint", "http://127.0.0.1:1/");
        upload.findViewById(R.id.upload).performClick();
        // While an upload runs, the upload button cannot be clicked, so the user cannot start a
        // second upload.
        assertFalse(upload.findViewById(R.id.upload).isClickable());
        AppHost.settle(10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(upload.getString(R.string.load_local_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(upload.findViewById(R.id.upload).isClickable());
        // TestApp.server() is called again before the second attempt.
        TestApp.server();

        // The old failure toast is cleared, so the next wait ends only at a new toast.
        ShadowToast.reset();
        upload.findViewById(R.id.upload).performClick();
        assertFalse(upload.findViewById(R.id.upload).isClickable());
        ConnectivityManager connectivity = (ConnectivityManager) upload.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the upload stops with the bad_net toast. Both buttons work again
        // and the screen stays open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost.settle(10000, () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(upload.getString(R.string.bad_net), ShadowToast.getTextOfLatestToast());
        assertTrue(upload.findViewById(R.id.upload).isClickable());
        assertTrue(upload.findViewById(R.id.select_public).isClickable());
        assertFalse(upload.isFinishing());
    }

    @Test
    public void publishesAVideoCommentFromTheCommentScreen() throws Exception {
        RecorderSupport.grantHomePermissions(true);
        TestApp.signIn();
        // The video to comment on is published first, and its id is kept for setting up the
        // comment screen and for the server query.
        long videoId = RecorderSupport.publishVideo("被评论的视频");
        Activity home = TestApp.startToNextScreen();
        // As the feed's comment button opens it.
        AppSession.setCommentVideoId(videoId);
        // Style 2 together with the stored video id opens the comment screen the same way the
        // feed's comment button does.
        Intent open = new Intent(home, CommentActivity.class).putExtra("style", 2);
        Activity comments = AppHost.start(open);
        comments.findViewById(R.id.video_comment).performClick();
        comments.findViewById(R.id.release_video).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.comment).performClick();
        Activity recorder = AppHost.start(shadowOf(comments).getNextStartedActivity());

        recorder.findViewById(R.id.start).performClick();
        // 35 seconds is over the 30-second minimum, so the one confirmation dialog leads straight
        // to the upload screen.
        RecorderSupport.record(35);
        recorder.findViewById(R.id.stop).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent toUpload = RecorderSupport.nextForResult(recorder);
        // Status 2 here matches the status the popup's comment option passed to the recorder.
        assertEquals(2, toUpload.getIntExtra("recorder_status", 0));
        // The frame is added for the recorded file's own path, since only paths with a frame give
        // a cover.
        ShadowMediaMetadataRetriever.addFrame(toUpload.getStringExtra("video_path"), 1, RecorderSupport.picture(Color.GREEN));
        Activity upload = AppHost.start(toUpload);
        ((TextView) upload.findViewById(R.id.video_title)).setText("我的解法");
        upload.findViewById(R.id.upload).performClick();
        AppHost.settle(10000, upload::isFinishing);

        assertEquals(upload.getString(R.string.load_local_success), ShadowToast.getTextOfLatestToast());
        // The recorder starts over once the comment is out.
        shadowOf(recorder).receiveResult(toUpload, shadowOf(upload).getResultCode(), null);
        assertEquals(recorder.getString(R.string.start_recorder), ((TextView) recorder.findViewById(R.id.start)).getText().toString());

        // Starting the same intent again reloads the lists from the server. The wait lasts until
        // the tab counts the new video comment.
        Activity again = AppHost.start(open);
        TextView tab = again.findViewById(R.id.video_comment);
        AppHost.settle(10000, () -> tab.getText().toString().equals("视频(1)"));
        assertEquals("视频(1)", tab.getText().toString());
        AppSession session = AppSession.getInstance();
        OneVideoCommentDataBean listed = session.getHttp().getVideoComment(videoId, session.getToken(), 0, 20, "id,asc").execute().body();
        // The server lists the new comment video under the published video, with the title typed
        // on the upload screen.
        assertEquals("我的解法", listed.getCommentVideosDTOList().get(0).getParentCommentVideo().getName());
    }
}
