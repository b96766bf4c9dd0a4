/*
 * Runs a camera recording screen. On create it asks for camera and storage permissions, builds
 * encoder parameters, and creates the orientation watcher, the button wiring and the recorder,
 * then lists filter folders from the cache directory. The start button moves through start, pause
 * and resume by comparing its own label with string resources. Each stop adds the clip manager's
 * duration plus the current segment's progress into totalDuration. Recorder callbacks reach the UI
 * through progressHandler and runOnUiThread. On finish, more than 30 seconds of footage opens
 * NxVideoActiviti; shorter footage, or an OK result from that screen, leads to clearing all parts,
 * and preview runs only between onResume and onPause.
 */
package com.talvoro.nxlearn.recorder.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.common.utils.DensityUtil;
import com.aliyun.common.utils.StorageUtils;
import com.aliyun.recorder.AliyunRecorderCreator;
import com.aliyun.recorder.supply.AliyunIClipManager;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.recorder.supply.EncoderInfoCallback;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter;
import com.aliyun.svideo.sdk.external.struct.effect.EffectPaster;
import com.aliyun.svideo.sdk.external.struct.encoder.EncoderInfo;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraParam;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.talvoro.nxlearn.R;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.OrientationWatcher;
import unnamed.TickDispatcher;

public class NxRecorderActivity extends Activity implements ScaleGestureDetector.OnScaleGestureListener,
        View.OnClickListener {

    /**
     * Static output size passed to MediaInfo in createRecorder: 1080 wide by 1920 high, a portrait
     * frame.
     */
    private static int videoWidth = 1080;
    private static int videoHeight = 1920;
    /**
     * Set by every stop path (stop button, pause, popup, back) and cleared on resume or reset.
     * While it is true, onProgress still stores segmentDuration but stops moving the progress bar.
     */
    private boolean paused = false;
    /**
     * Becomes true on the first start or a resume. It decides whether back asks for confirmation
     * and how the popup's cancel button resumes.
     */
    private boolean started = false;
    /**
     * Raised by onMaxDuration and consumed by the next onComplete, which then finishes the
     * recording without a tap.
     */
    private boolean pendingFinish;
    /**
     * Forced to BACK when the device reports one camera. FRONT mirrors the result of
     * computeRotation.
     */
    private CameraType cameraType = CameraType.BACK;
    /**
     * A fresh timestamped .mp4 path is made each time recording starts from the initial label.
     * Resuming keeps the same path.
     */
    private String outputPath;
    private int beautyLevel = 80;
    /**
     * Index into filters. Slot 0 holds null, so the default value applies a filter built from
     * null.
     */
    private int filterIndex = 0;
    private boolean autoStart = true;
    /**
     * Kept within 0 to 1 by onScale and applied again in onResume, because the preview restarts
     * there.
     */
    private float zoom;
    /**
     * Scale factor of the previous gesture event, so onScale can add only the change since then.
     */
    private float lastScale;

    private SurfaceView previewView;
    private Button startButton;
    private Button stopButton;
    private ImageView cancelButton;
    private ProgressBar progressBar;
    private PopupWindow popupWindow;
    private RelativeLayout cancelLayout;

    private AliyunIRecorder recorder;
    private AliyunIClipManager clipManager;
    private AliyunVideoParam videoParam;
    private OrientationWatcher orientationDetector;
    /**
     * Keys are effect objects and values are type tags: 1 is a filter, 2 is an EffectBean applied
     * as an MV, and 3 is an EffectBean used as music. Being a LinkedHashMap, applyEffects replays
     * the entries in insertion order.
     */
    private LinkedHashMap<Object, Integer> effectMap = new LinkedHashMap<>();
    /**
     * The paster currently on the recorder. applyPaster removes it before adding a replacement.
     */
    private EffectPaster paster;
    /**
     * Milliseconds recorded up to the last stop. onProgress adds the live segment to it, and
     * onFinish rejects the result when it is 30000 or less.
     */
    private long totalDuration;
    /**
     * Latest clip duration from onProgress, in milliseconds. Stop handlers add it to the clip
     * manager's total.
     */
    private long segmentDuration;

    /**
     * Whole seconds shown on the progress bar. It is written in recorder callbacks and read in
     * progressHandler.
     */
    private int progressSeconds;
    /**
     * Read from the launching intent and forwarded unchanged to NxVideoActiviti.
     */
    private int recorderStatus;
    /**
     * Read from the launching intent. Values 2 and 3 make each exit path send notifyTick with
     * codes 102 and 106; any other value just finishes.
     */
    private int style;
    private static int cancelMargin;

    /**
     * Last value from computeRotation. It is pushed to the recorder and used by the frame
     * callback.
     */
    private int rotation;
    private int errorCount;
    /**
     * Defaults to false, and the frame callback returns immediately unless it is true.
     */
    private boolean frameCallbackEnabled;
    private boolean cameraOpenFailed;
    /**
     * True from startRecording until onRecordComplete clears it on the UI thread. onPause cancels
     * recording only while it is set.
     */
    private boolean recording;
    /**
     * Null until loadFilters finds at least one filter folder; onInitReady checks for null before
     * indexing.
     */
    String[] filters;



    /**
     * Created during construction on the main thread, so messages are handled there. What 1 is a
     * progress tick and what 2 is a reset; both push progressSeconds to the bar.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(progressSeconds);
                    break;

                case 2:
                    progressBar.setProgress(progressSeconds);
                    break;
            }
        }
    };
    boolean enabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initRecorder because createRecorder hands previewView to the
        // recorder. The permission request does not block, so setup continues while the dialog is
        // shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nx_recorder);

        requestCameraPermission();

        buildVideoParam();
        initOrientationDetector();
        initViews();
        initRecorder();
        loadFilters();
    }

    private void initViews() {
        // Finds the preview surface and controls. The start, stop and cancel-area views all route
        // to onClick.
        this.previewView =(SurfaceView) this.findViewById(R.id.recorder_view);
        this.startButton = (Button) this.findViewById(R.id.start);
        this.stopButton = (Button) this.findViewById(R.id.stop);
        this.cancelButton = (ImageView) this.findViewById(R.id.cancel);
        this.progressBar = this.findViewById(R.id.recorder_progress);
        this.cancelLayout = this.findViewById(R.id.cancel_layout);

        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        cancelMargin = DensityUtil.dip2px(10);

        Intent intent = getIntent();
        // Both extras default to 0 when absent.
        recorderStatus = intent.getIntExtra("recorder_status",0);
        style = intent.getIntExtra("style",0);
    }

    private void requestCameraPermission(){
        // The return value is ignored; the call only asks the platform to prepare the app's
        // external files directory.
        this.getExternalFilesDir(null);
        // Runtime permissions apply from API 23 onward. Storage is asked for with the camera, or
        // alone once the camera is already granted, so one dialog appears per onCreate.
        if (Build.VERSION.SDK_INT>22){
            if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED){
                // Request code 1 covers camera and storage together, and only code 1 is handled in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }else if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults[0] is the camera, because it is first in the code 1 request. An empty or
        // denied result shows a toast and leaves the screen. Styles 2 and 3 also send their tick
        // code, with the finish call in a different order for each.
        if (requestCode == 1){
            if (grantResults.length<=0||grantResults[0]!= PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this,"请手动打开相机权限",Toast.LENGTH_SHORT).show();
                if (style ==2){
                    finish();
                    TickDispatcher.getInstance().notifyTick(102);
                }else if (style ==3){
                    TickDispatcher.getInstance().notifyTick(106);
                    finish();
                }else {
                    finish();
                }
            }
        }
    }

    private void initRecorder(){
        // Only delegates to createRecorder.
        createRecorder();
    }

    private void buildVideoParam(){
        // Encoder settings: a GOP of 5, bitrate 2000, 30 fps, HD quality and hardware H.264.
        videoParam = new AliyunVideoParam.Builder()
                .gop(5)
                .bitrate(2000)
                .frameRate(30)
                .videoQuality(VideoQuality.HD)
                .videoCodec(VideoCodecs.H264_HARDWARE)
                .build();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_layout){
            showPausePopup();
        }else if (id == R.id.stop){

            // Recording stops before the dialog appears, so nothing is captured while the user
            // decides. totalDuration is updated only when the label still says pause, meaning a
            // segment was live; a paused session already counted it. For example, 20000 ms in the
            // clip manager plus a 5000 ms segment gives 25000.
            paused = true;
            recorder.stopRecording();

            if (startButton.getText().toString().equals(getResources().getString(R.string.pause_recorder))) {
                totalDuration = clipManager.getDuration() + segmentDuration;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定结束录制并上传？");
            builder.setPositiveButton(getResources().getString(R.string.make_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Leads to onFinish, where the 30-second check and the hand-off happen.
                    recorder.finishRecording();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel_recorder), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Declining discards every recorded part instead of returning to a paused
                    // state.
                    resetRecording();
                }
            });
            builder.show();
        }else if (id == R.id.start){
            // The button label is the state. Start becomes pause, pause becomes restart, and
            // restart becomes pause again.
            if (startButton.getText().toString().equals(getResources().getString(R.string.start_recorder))) {
                started = true;
                startButton.setText(getResources().getString(R.string.pause_recorder));
                startButton.setBackgroundResource(R.drawable.yellow_circle_5dp);
                // The path is <external storage>/Movies/<current millis>.mp4.
                outputPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES
                        + File.separator + System.currentTimeMillis() + ".mp4";


                File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES );

                // outputPath already holds the new name here, so this removes only a file already
                // at that path.
                deleteOutputFile();

                // Creates the Movies folder, if needed, before the recorder is told to write into
                // it.
                if(!file.exists()){
                    file.mkdirs();
                }

                recorder.setOutputPath(outputPath);
                recorder.startRecording();
                recording = true;
            }else if (startButton.getText().toString().equals(getResources().getString(R.string.pause_recorder))){
                paused = true;
                startButton.setText(getResources().getString(R.string.restart_recorder));
                startButton.setBackgroundResource(R.drawable.green_circle_5dp);
                recorder.stopRecording();
                // Adds the finished segment to the running total, so onProgress keeps counting
                // from it after resume.
                totalDuration = clipManager.getDuration() + segmentDuration;

            }else if (startButton.getText().toString().equals(getResources().getString(R.string.restart_recorder))){
                // Resumes into the outputPath set at the first start; no new path is made.
                started = true;

                paused = false;
                startButton.setText(getResources().getString(R.string.pause_recorder));
                startButton.setBackgroundResource(R.drawable.yellow_circle_5dp);
                recorder.startRecording();
                recording = true;
            }
        }
    }

    private void deleteOutputFile(){

        // Does nothing for a null or empty path. The result of delete is ignored.
        if (outputPath == null || outputPath.isEmpty()) {
            return;
        }

        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }
    }


    private void initOrientationDetector() {
        orientationDetector = new OrientationWatcher(getApplicationContext());
        // Each orientation change recomputes rotation and pushes it to the recorder. Changes
        // arrive only while the watcher is enabled in onResume.
        orientationDetector.setCallback(new OrientationWatcher.OrientationCallback() {
            @Override
            public void onChanged() {
                rotation = computeRotation();
                recorder.setRotation(rotation);
            }
        });
    }

    /**
     * Maps the orientation in degrees to a recorder rotation. 45–134 gives 180, 135–224 gives 270,
     * 225–314 gives 0, and anything else, including values below 0, keeps 90. For the front camera
     * nonzero results are mirrored: 90 becomes 270 and 180 stays 180.
     */
    private int computeRotation() {
            int ori = orientationDetector.getOrientation();
            int rotation = 90;
            if (ori >= 45 && ori < 135) {
                rotation = 180;
            }
            if (ori >= 135 && ori < 225) {
                rotation = 270;
            }
            if (ori >= 225 && ori < 315) {
                rotation = 0;
            }
            if (cameraType == CameraType.FRONT && rotation != 0) {
                rotation = 360 - rotation;
            }
            Log.d("MyOrientationDetector", "generated rotation ..." + rotation);
            return rotation;
    }

    private void createRecorder(){
        // The clip manager limits total recording to 120000 ms, and its minimum is set to 30000
        // ms.
        recorder = AliyunRecorderCreator.getRecorderInstance(this);
        recorder.setDisplayView(previewView);
        clipManager = recorder.getClipManager();
        clipManager.setMaxDuration(120*1000);
        clipManager.setMinDuration(30*1000);

        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setVideoWidth(videoWidth);
        mediaInfo.setVideoHeight(videoHeight);
        recorder.setMediaInfo(mediaInfo);

        CameraParam cameraParam = new CameraParam();
        cameraParam.setFocusMode(0);
        recorder.setCameraParam(cameraParam);

        // With one camera the stored type is overridden to BACK so setCamera does not ask for a
        // missing front camera.
        cameraType = recorder.getCameraCount() == 1 ? CameraType.BACK : cameraType;
        recorder.setCamera(cameraType);

        recorder.setBeautyLevel(beautyLevel);

        recorder.needFaceTrackInternal(true);

        recorder.setOnFrameCallback(new OnFrameCallBack() {
            @Override
            public void onFrameBack(byte[] bytes, int width, int height, Camera.CameraInfo info) {

                if (!frameCallbackEnabled){
                    return;
                }

                int faceDetectRotation = 0;

                if (Camera.CameraInfo.CAMERA_FACING_FRONT ==info.facing){
                    // Adding 360 before the modulo keeps the sum non-negative. A back camera with
                    // orientation 90 at rotation 90 gives (90+0+360)%360 = 90; a front camera at
                    // 270 with rotation 270 gives 270.
                    faceDetectRotation = (info.orientation+(rotation -270)+360)%360;
                }else {
                    faceDetectRotation = (info.orientation+(rotation-90)+360)%360;
                }

                float[][] trackingInfo = new float[0][6];
            }

            @Override
            public void openFailed() {
                // Only records the failure.
                cameraOpenFailed = true;
            }

            @Override
            public Camera.Size onChoosePreviewSize(List<Camera.Size> list, Camera.Size size) {
                return null;
            }
        });


        recorder.setRecordCallBack(new RecordCallback() {
            @Override
            public void onComplete(boolean validClip, long clipDuration) {
                onRecordComplete(validClip,clipDuration);
                if (pendingFinish) {
                    pendingFinish = false;
                    totalDuration = clipManager.getDuration();
                    finishRecordingInBackground();//为了解决 有时候 录制最大长度自动停止后，需要手动点下完成按钮才能进入剪辑页
                }
            }

            @Override
            public void onFinish(String path) {
                // Exactly 30000 ms is also rejected. Confirming repeats resetRecording's steps
                // inline. Otherwise NxVideoActiviti opens with request code 50, which
                // onActivityResult checks.
                if (totalDuration <=30*1000){
                    AlertDialog.Builder builder = new AlertDialog.Builder(NxRecorderActivity.this);
                    builder.setMessage("录制视频必须大于30秒，请重新录制");
                    builder.setPositiveButton(getResources().getString(R.string.make_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            started = false;
                            totalDuration = 0;
                            paused = false;
                            startButton.setBackgroundResource(R.drawable.green_circle_5dp);
                            startButton.setText(getResources().getString(R.string.start_recorder));
                            clipManager.deleteAllPart();

                            progressSeconds = 0;
                            Message message = new Message();
                            message.what = 2;
                            progressHandler.sendMessage(message);
                        }
                    });
                    builder.show();
                }else {
                    Intent intent = new Intent(NxRecorderActivity.this,NxVideoActiviti.class);
                    intent.putExtra("video_path",outputPath);
                    intent.putExtra("recorder_status",recorderStatus);
                    startActivityForResult(intent,50);
                }
            }

            @Override
            public void onProgress(long clipDuration) {
                // clipDuration is the length of the live segment. With totalDuration at 25000 and
                // a clip of 7400, the bar shows (32400)/1000 = 32 seconds.
                segmentDuration = clipDuration;

                if (!paused) {
                    progressSeconds = (int) (totalDuration + clipDuration) / 1000;
                    Message message = new Message();
                    message.what = 1;
                    progressHandler.sendMessage(message);
                }
            }

            @Override
            public void onMaxDuration() {
                // Only flags the event; the finishing happens in the next onComplete.
                pendingFinish = true;
            }

            @Override
            public void onError(int errorCode) {
                // Treats the error as a completed, invalid clip so recording is cleared.
                errorCount = 0;
                onRecordComplete(false,0);
            }

            @Override
            public void onInitReady() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the recorder is ready, it replays the queued effects and the
                        // current paster, then applies filters[filterIndex] if filters were found.
                        applyEffects();
                        if (paster != null) {
                            applyPaster(paster.getPath());
                        }
                        String cacheDirPath = StorageUtils.getCacheDirectory(NxRecorderActivity.this).getAbsolutePath()
                                + File.separator;
                        String customPasterPath =  cacheDirPath + "Nx" + File.separator;
                        String maohuziPath = customPasterPath +"maohuzi";
                        EffectPaster effectPaster = new EffectPaster(maohuziPath);
                        effectPaster.isTrack = false;

                        if (filters != null) {
                            EffectFilter effectFilter = new EffectFilter(filters[filterIndex]);
                            recorder.applyFilter(effectFilter);
                        }

                    }
                });
            }

            @Override
            public void onPictureBack(Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onDrawReady() {

            }

            @Override
            public void onPictureDataBack(byte[] data) {
                // Writes the bytes to a fixed path, replacing earlier contents. An IOException is
                // only printed, and the empty UI task follows either way.
                File file = new File("/sdcard/test.jpeg");
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    bos.write(data);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace(); }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        recorder.setOnTextureIdCallback(new OnTextureIdCallBack() {
            @Override
            public int onTextureIdBack(int textureId, int width, int height, float[] matrix) {
                return textureId;
            }

            @Override
            public int onScaledIdBack(int textureId, int width, int height, float[] matrix) {
                return textureId;
            }

            @Override
            public void onTextureDestroyed() {
                //销毁纹理时的回调
            }
        });

        recorder.setEncoderInfoCallback(new EncoderInfoCallback() {
            @Override
            public void onEncoderInfoBack(EncoderInfo encoderInfo) {

            }
        });
        // Internal face tracking follows at most 2 faces.
        recorder.setFaceTrackInternalMaxFaceCount(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview restarts on each resume, and zoom is applied again. The orientation watcher
        // is enabled only when it reports that it can detect orientation.
        recorder.startPreview();
        recorder.setZoom(zoom);
        if (orientationDetector != null && orientationDetector.canDetectOrientation()){
            orientationDetector.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A live segment is cancelled rather than left running while the activity is hidden.
        if(recording){
            recorder.cancelRecording();
        }
        recorder.stopPreview();
        // Enabled again by onResume.
        if (orientationDetector != null){
            orientationDetector.disable();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder; no recorder calls are valid after this.
        recorder.destroy();
        totalDuration = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the request 50 screen clears the parts so a new recording can begin.
        if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
            resetRecording();
        }
    }

    /**
     * Both arguments are ignored. It only clears recording, and does so on the UI thread.
     */
    private void onRecordComplete(final boolean success, long duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recording = false;
            }
        });
    }

    /**
     * Runs finishRecording on AsyncTask's thread pool rather than the serial executor. onFinish
     * follows through the record callback.
     */
    private void finishRecordingInBackground(){
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                recorder.finishRecording();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void applyEffects() {
        // An empty map applies nothing. Each key must match its tag's type or the cast throws
        // ClassCastException, and unknown tags are skipped.
        if (effectMap.isEmpty()) {
            return;
        }
        for (Map.Entry<Object, Integer> entry : effectMap.entrySet()) {
            switch (entry.getValue()) {
                case 1:
                    recorder.applyFilter((EffectFilter) entry.getKey());
                    break;
                case 2:
                    recorder.applyMv((EffectBean) entry.getKey());
                    break;
                case 3:
                    EffectBean effectBean = (EffectBean) entry.getKey();
                    recorder.setMusic(effectBean.getPath(), effectBean.getStartTime(),
                            effectBean.getDuration());
                    break;
                default:
                    break;
            }
        }
    }

    private void applyPaster(String pasterPath) {
        // A missing file leaves the current paster in place. An existing one is removed first, so
        // at most one paster is on the recorder.
        File file = new File(pasterPath);
        if (file.exists()) {
            if (paster != null) {
                recorder.removePaster(paster);
            }
            paster = new EffectPaster(pasterPath);
            recorder.addPaster(paster);
        }
    }


    private void loadFilters() {
	    // Scans <cache>/Nx/filter/ for entries. Slot 0 stays null as the no-filter choice, so
	    // three entries give an array of four. A missing or empty folder leaves filters null.
	    String cacheDirPath = StorageUtils.getCacheDirectory(NxRecorderActivity.this).getAbsolutePath()
                + File.separator;
	    String customPasterPath = cacheDirPath + "Nx" + File.separator;
        File filterRoot = new File(new File(customPasterPath), "filter");
        String[] filterDirs = filterRoot.list();
        if (filterDirs == null || filterDirs.length == 0) {
            return;
        }
        filters = new String[filterDirs.length + 1];
        filters[0] = null;
        for (int i = 0; i < filterDirs.length; i++) {
            filters[i + 1] = filterRoot.getPath() + "/" + filterDirs[i];
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Adds the change since the last event and clamps the result to 0..1. With zoom 0.2, a
        // previous factor of 1.0 and a current factor of 1.3, zoom becomes 0.5.
        float cur = detector.getScaleFactor();
        float delta = cur - lastScale;
        zoom += delta;
        lastScale = detector.getScaleFactor();
        if (zoom < 0) {
            zoom = 0;
        }
        if (zoom > 1) {
            zoom = 1;
        }
        recorder.setZoom(zoom);
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Sets the baseline for the gesture. Returning true asks the detector to deliver onScale
        // events.
        lastScale = detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private void showPausePopup(){
        // Stops and totals the same way as the stop button before the popup appears.
        paused = true;
        recorder.stopRecording();

        if (startButton.getText().toString().equals(getResources().getString(R.string.pause_recorder))) {
            totalDuration = clipManager.getDuration() + segmentDuration;
        }

        View contentView = LayoutInflater.from(this).inflate(R.layout.progress_popupwindow,null,false);
        // A full-screen, focusable popup anchored below cancelButton. Outside touches do not
        // dismiss it.
        popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(cancelButton,0,0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        TextView resume = (TextView) contentView.findViewById(R.id.resume);
        TextView finish = (TextView) contentView.findViewById(R.id.finish);
        TextView cancel = (TextView) contentView.findViewById(R.id.cancel_popup);

        // Dismisses the popup and discards all parts through resetRecording; it does not continue
        // the old recording.
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                resetRecording();
            }
        });

        // Leaves the screen, using the same style-based tick codes as the other exits.
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (style ==2){
                    finish();
                    TickDispatcher.getInstance().notifyTick(102);
                }else if (style ==3){
                    TickDispatcher.getInstance().notifyTick(106);
                    finish();
                }else {
                    finish();
                }
            }
        });

        // The label still says pause only if a segment was live when the popup opened. In that
        // case recording restarts; otherwise only the paused flag is cleared, and the label's
        // state decides the next tap.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (started) {
                    if (startButton.getText().toString().equals(getResources().getString(R.string.pause_recorder))){
                        paused = false;
                        recorder.startRecording();
                        recording = true;
                        popupWindow.dismiss();
                    }else {
                        paused = false;
                        popupWindow.dismiss();
                    }
                }else {
                    paused = false;
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After any start, back stops recording and asks for confirmation. Declining sets the
        // label to restart, so the next tap resumes.
        if (started) {
            paused = true;
            recorder.stopRecording();

            if (startButton.getText().toString().equals(getResources().getString(R.string.pause_recorder))) {
                totalDuration = clipManager.getDuration() + segmentDuration;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定退出录制？");
            builder.setPositiveButton(getResources().getString(R.string.make_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (style ==2){
                        finish();
                        TickDispatcher.getInstance().notifyTick(102);
                    }else if (style ==3){
                        TickDispatcher.getInstance().notifyTick(106);
                        finish();
                    }else {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startButton.setText(getResources().getString(R.string.restart_recorder));
                    startButton.setBackgroundResource(R.drawable.green_circle_5dp);
                }
            });
            builder.show();
        }else {

            // Before any recording there is nothing to save, so back leaves at once.
            if (style ==2){
                finish();
                TickDispatcher.getInstance().notifyTick(102);
            }else if (style ==3){
                TickDispatcher.getInstance().notifyTick(106);
                finish();
            }else {
                finish();
            }
        }

    }

    /**
     * Returns the button and counters to the initial state and deletes every clip part. outputPath
     * is kept, but the next start replaces it. Message 2 updates the bar through the handler.
     */
    private void resetRecording(){
        started = false;
        totalDuration = 0;
        paused = false;
        startButton.setBackgroundResource(R.drawable.green_circle_5dp);
        startButton.setText(getResources().getString(R.string.start_recorder));
        clipManager.deleteAllPart();

        progressSeconds = 0;
        Message message = new Message();
        message.what = 2;
        progressHandler.sendMessage(message);
    }
}
