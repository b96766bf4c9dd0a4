/*
 * Drives the recorder screen from the home menu through RecorderSupport, which advances recording
 * time and collects the started activities. The tests cover pausing, restarting and discarding a
 * take, the confirmation dialogs, the 30-second minimum, the automatic finish at the limit,
 * leaving the screen and a denied camera permission. The progress bar counts seconds recorded:
 * time that passes while paused or away is not added. A finished take hands its file path to
 * NxVideoActiviti with recorder_status 1.
 */
package com.talvoro.nxlearn.recorder.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.talvoro.nxlearn.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import nxhost.AppHost;
import nxtest.RecorderSupport;
import nxtest.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NxRecorderActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    private static Activity openRecorder(boolean camera) throws IOException {
        RecorderSupport.grantHomePermissions(camera);
        TestApp.signIn();
        // The recorder opens from the home menu's top item after the permissions are set and the
        // user is signed in.
        return RecorderSupport.openFromHomeMenu(R.id.top_text);
    }

    /** Waits for the dialog with this message and taps its positive button. */
    private static void confirm(String message) {
        // The wait compares the latest dialog's message as a string: String.valueOf turns a
        // missing message into "null", so the loop keeps waiting instead of failing on null.
        AppHost.settle(5000, () -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, such as starting the
        // next screen or showing the next dialog, before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordPauseRestartStartOverAndFinishGoesToUpload() throws Exception {
        Activity recorder = openRecorder(true);
        Button start = recorder.findViewById(R.id.start);
        ProgressBar progress = recorder.findViewById(R.id.recorder_progress);

        start.performClick();
        RecorderSupport.record(10);
        assertEquals(10, progress.getProgress());
        // The close button's popup: "重新录制" drops the take.
        recorder.findViewById(R.id.cancel_layout).performClick();
        // One second recorded while the popup is open is not kept. The resume option then discards
        // the whole take: the button label is back to start and the progress is 0.
        RecorderSupport.record(1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.resume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(recorder.getString(R.string.start_recorder), start.getText().toString());
        assertEquals(0, progress.getProgress());

        start.performClick();
        RecorderSupport.record(20);
        // The second click pauses, and the button then offers to restart.
        start.performClick();
        assertEquals(recorder.getString(R.string.restart_recorder), start.getText().toString());
        RecorderSupport.record(5);
        start.performClick();
        assertEquals(recorder.getString(R.string.pause_recorder), start.getText().toString());
        RecorderSupport.record(15);
        // 20 seconds recorded, 5 paused and not counted, then 15 more: 20 + 15 = 35.
        assertEquals(35, progress.getProgress());

        recorder.findViewById(R.id.stop).performClick();
        confirm("确定结束录制并上传？");
        Intent upload = RecorderSupport.nextForResult(recorder);
        assertEquals(NxVideoActiviti.class.getName(), upload.getComponent().getClassName());
        assertEquals(1, upload.getIntExtra("recorder_status", 0));
        // The path passed to the upload screen must point to a file that really exists on disk.
        assertTrue(new File(upload.getStringExtra("video_path")).isFile());
    }

    /**
     * Leaving after a pause keeps the part; leaving in the middle of a take cancels that take; the
     * orientation listener is off while the screen is away.
     */
    @Test
    public void leavingTheScreenMidTakeCancelsIt() throws Exception {
        // An accelerometer is registered first. Otherwise no orientation listener could be added
        // on resume, and the not-empty check in leaveAndReturn would fail.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Activity recorder = openRecorder(true);
        Button start = recorder.findViewById(R.id.start);
        ProgressBar progress = recorder.findViewById(R.id.recorder_progress);
        start.performClick();
        RecorderSupport.record(5);
        start.performClick();
        // The first leave happens while paused, so the 5-second part is kept. Recording another 5
        // after returning brings the progress to 10.
        leaveAndReturn(recorder);
        start.performClick();
        RecorderSupport.record(5);
        assertEquals(10, progress.getProgress());

        // The second leave happens in the middle of a take. Neither the 10 seconds while away nor
        // the 1 second after returning adds anything, so the progress stays at 10.
        leaveAndReturn(recorder);
        RecorderSupport.record(1);
        assertEquals(10, progress.getProgress());
    }

    private static void leaveAndReturn(Activity activity) {
        // Pausing must remove every sensor listener. The 10 seconds that pass while away test that
        // time off screen is not recorded.
        new Instrumentation().callActivityOnPause(activity);
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
        RecorderSupport.record(10);
        new Instrumentation().callActivityOnResume(activity);
        assertFalse(shadowOf(sensors()).getListeners().isEmpty());
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    @Test
    public void takeOfThirtySecondsOrLessIsRefused() throws Exception {
        // openRecorder(true) grants the camera, so recording starts right away.
        Activity recorder = openRecorder(true);
        Button start = recorder.findViewById(R.id.start);
        start.performClick();
        RecorderSupport.record(20);
        start.performClick();
        // 20 seconds plus 2 makes a take of 22. The confirmation dialog is followed by a second
        // dialog that refuses it, because it is not longer than 30 seconds.
        RecorderSupport.record(2);
        recorder.findViewById(R.id.stop).performClick();
        confirm("确定结束录制并上传？");
        confirm("录制视频必须大于30秒，请重新录制");
        assertNull(shadowOf(recorder).getNextStartedActivity());
        // After the refusal nothing is started, and the button is back to its start label, ready
        // for a new take.
        assertEquals(recorder.getString(R.string.start_recorder), start.getText().toString());
    }

    @Test
    public void takeFinishesByItselfAtTheLimit() throws Exception {
        Activity recorder = openRecorder(true);
        recorder.findViewById(R.id.start).performClick();
        // 125 seconds with no stop or dialog is enough for the recorder to end the take itself and
        // go to the upload screen.
        RecorderSupport.record(125);

        Intent upload = RecorderSupport.nextForResult(recorder);
        assertEquals(NxVideoActiviti.class.getName(), upload.getComponent().getClassName());
        assertTrue(new File(upload.getStringExtra("video_path")).isFile());
    }

    @Test
    public void deniedCameraClosesTheRecorder() throws Exception {
        // Without the camera grant, the recorder asks for camera and storage in one request.
        Activity recorder = openRecorder(false);
        // storage is asked for with the camera, as the camera's grant asks for nothing more
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(recorder).getLastRequestedPermission().requestedPermissions));
        // Request code 1 with the camera denied makes the recorder show a toast and finish.
        recorder.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("请手动打开相机权限", ShadowToast.getTextOfLatestToast());
        assertTrue(recorder.isFinishing());
    }
}
