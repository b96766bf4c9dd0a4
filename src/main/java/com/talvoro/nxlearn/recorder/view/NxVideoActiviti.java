/*
 * Lets the user title a recorded video and choose whether it is public, then uploads the video and
 * a cover frame through the VOD upload SDK and registers the result with the app server. On
 * creation it reads the video path and a mode flag from the intent and starts a background task
 * that decodes one frame, shows it and saves it as a PNG, whose path becomes the upload cover. The
 * upload button locks the controls and starts the SDK upload. Progress callbacks feed a handler
 * that draws a percentage, and on success the mode flag chooses between posting a new video and
 * posting a video comment. A successful post finishes with RESULT_OK, while failures unlock the
 * controls.
 */
package com.talvoro.nxlearn.recorder.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.vod.upload.VODSVideoUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClient;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;
import com.alibaba.sdk.android.vod.upload.session.VodHttpClientConfig;
import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxNewVideoDataBean;
import com.talvoro.nxlearn.databean.NxUploadDataBean;
import com.talvoro.nxlearn.databean.NxVodCredential;
import com.talvoro.nxlearn.databean.ParentCommentVideoBean;
import com.talvoro.nxlearn.databean.StageBean;
import com.talvoro.nxlearn.databean.SubjectBean;
import com.talvoro.nxlearn.databean.VCommentBody;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppSession;
import unnamed.NetworkUtil;
import unnamed.ToastUtils;

/**
 * onClick dispatches on the view id for the three views registered in initViews.
 */
public class NxVideoActiviti extends Activity implements View.OnClickListener{

    private ShapeImageView coverImage;
    private ProgressBar progressBar;
    private RelativeLayout publicLayout;
    private TextView publicStateText;
    private RelativeLayout backLayout;
    private TextView progressText;
    /**
     * Local path of the recorded video, from the video_path extra; both the frame task and the
     * upload read it.
     */
    private String videoPath;
    private VODSVideoUploadClient uploadClient;
    private EditText titleInput;
    private Button uploadButton;
    /**
     * Sent as the public flag of the post; starts true and flips on each tap of the select_public
     * row.
     */
    private boolean isPublic = true;
    /**
     * Mode from the recorder_status extra: 1 posts a new video and 2 posts a video comment. The
     * default 0, used when the extra is absent, matches neither branch.
     */
    private int recorderStatus;
    /**
     * Path of the saved cover PNG. It stays null until the background frame task has decoded a
     * frame and saveCover has run, so an upload started before then builds its session with a null
     * image path.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nx_video_activiti);
        initUploadClient();
        initViews();
        // initViews runs first so coverImage is set before the frame task can deliver its bitmap.
        readIntent();
    }
    private void initViews() {

        coverImage = (ShapeImageView) findViewById(R.id.video_image);
        uploadButton = (Button) findViewById(R.id.upload);
        titleInput = (EditText) findViewById(R.id.video_title);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        publicLayout = (RelativeLayout) findViewById(R.id.select_public);
        publicStateText = (TextView) findViewById(R.id.public_state);
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        progressText=(TextView)findViewById(R.id.progress_percentage);

        publicLayout.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);

    }

    private void readIntent() {

        Intent intent = getIntent();
        videoPath = intent.getStringExtra("video_path");
        recorderStatus=intent.getIntExtra("recorder_status",0);
        // videoPath must be assigned before this call, because the task reads the field when it
        // runs in the background.
        startFrameLoad();
    }

    private void initUploadClient() {

        // The client is built on the application context rather than the activity.
        uploadClient = new VODSVideoUploadClientImpl(getApplicationContext());
        uploadClient.init();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.select_public:

                // Each branch breaks on its own, so the toggle never falls through into the upload
                // case.
                if(isPublic) {

                    isPublic = false;
                    publicStateText.setText(getResources().getString(R.string.setunpublic));
                    break;
                }else {

                    isPublic = true;
                    publicStateText.setText(getResources().getString(R.string.setpublic));
                    break;
                }

            case R.id.upload:

                String title = titleInput.getText().toString();
                // An empty title only shows a prompt and leaves the controls unlocked; a title
                // made only of spaces is not empty and passes.
                if(!title.equals("")) {

                    // The controls are locked so a second upload cannot start and the public flag
                    // cannot change mid-upload. They are unlocked again only when the upload or
                    // posting fails or there is no network.
                    uploadButton.setClickable(false);
                    uploadButton.setBackgroundResource(R.drawable.gray_circle1_5dp);
                    publicLayout.setClickable(false);
                    titleInput.setFocusable(false);
                    startUpload(title);
                }else {

                    ToastUtils.showToast(NxVideoActiviti.this, "请输入视频名称", Toast.LENGTH_SHORT);
                }
                break;

            case R.id.back_layout:

                // The back row and the system back key show the same confirmation. Confirming
                // finishes with RESULT_OK, while cancelling only closes the dialog and keeps the
                // screen.
                AlertDialog.Builder abuilder = new AlertDialog.Builder(this);

                abuilder.setMessage("您还没有上传，确定退出吗？");
                abuilder.setPositiveButton(getResources().getString(R.string.make_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        setResult(RESULT_OK);
                        finish();
                    }
                });
                abuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                abuilder.show();
                break;
        }
    }

    /**
     * Last percentage reported by the upload callback, read by progressHandler when its message
     * arrives; reset to 0 once 100 has been shown.
     */
    private int uploadPercent;
    /**
     * Created with the no-argument constructor on the thread that constructs the activity, so it
     * is bound to the main looper and its messages update views there.
     */
    private Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what 1, sent from onUploadProgress, is handled. The bar and text are shown on
            // each update and hidden again at 100, which is reached only when uploadedSize equals
            // totalSize.
            if(msg.what == 1) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(uploadPercent);
                progressText.setText(uploadPercent+"%");
                progressText.setVisibility(View.VISIBLE);
                if(uploadPercent==100) {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                    uploadPercent = 0;
                }
            }
        }
    };

    private void startUpload(final String title) {

        // Temporary credentials come from the app session; their key, secret, token and expiry go
        // straight into the session info below.
        NxVodCredential credential = AppSession.getInstance().getVodCredential();
        // Up to 2 retries, and 15000 ms (15 s) for both the connect and the socket timeouts.
        VodHttpClientConfig config = new VodHttpClientConfig.Builder()
                .setMaxRetryCount(2)
                .setConnectionTimeout(15000)
                .setSocketTimeout(15000)
                .build();

        SvideoInfo svideoInfo = new SvideoInfo();
        svideoInfo.setTitle(title);/**设置视频标题*/
        svideoInfo.setDesc("");
        svideoInfo.setCateId(1);

        // Pairs the video with the cover at imagePath and asks for transcoding; parts are 1024 *
        // 1024 = 1048576 bytes.
        final VodSessionCreateInfo vodInfo = new VodSessionCreateInfo.Builder()
                .setImagePath(imagePath)
                .setVideoPath(videoPath)
                .setAccessKeyId(credential.getAccessKeyId())
                .setAccessKeySecret(credential.getAccessKeySecret())
                .setSecurityToken(credential.getSecurityToken())
                .setExpriedTime(credential.getExpiredTime())
                .setIsTranscode(true)
                .setSvideoInfo(svideoInfo)
                .setPartSize(1024 * 1024) // 设置分片大小:1MB
                .setVodHttpClientConfig(config)
                .build();

        uploadClient.uploadWithVideoAndImg(vodInfo, new VODSVideoUploadCallback(){

            @Override
            public void onUploadSucceed(String videoId, String imageUrl) {

                // title and isPublic are the values from the click, since the title field and the
                // toggle stay locked until a failure. Any status other than 1 or 2 posts nothing,
                // so the screen stays open with the controls locked.
                if(recorderStatus==1) {

                    postVideo(title, videoId, imageUrl, isPublic, AppSession.getInstance().getUser().getId());
                }else if(recorderStatus==2){

                    postComment(title,videoId,imageUrl,isPublic, AppSession.getInstance().getUser().getId());

                }
            }

            @Override
            public void onSTSTokenExpried() {

            }

            @Override
            public void onUploadFailed(String code, String message) {
                // As when posting fails: say so and unlock the controls for another try.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(NxVideoActiviti.this,getResources().getString(R.string.load_local_fail), Toast.LENGTH_SHORT).show();
                        uploadButton.setClickable(true);
                        uploadButton.setBackgroundResource(R.drawable.red_circle_5dp);
                        publicLayout.setClickable(true);
                        titleInput.setFocusable(true);
                    }
                });
            }

            @Override
            public void onUploadProgress(long uploadedSize, long totalSize) {

                // Example: 3 MB uploaded of 4 MB gives 300.0 / 4 = 75.0, cast to 75. The cast
                // truncates, so 99.9 shows as 99. With both sizes 0 the double division gives NaN,
                // which casts to 0.
                uploadPercent = (int)((uploadedSize*100.0 / totalSize));
                // The message carries only what = 1; the handler reads the percentage from the
                // uploadPercent field when it runs.
                Message message=new Message();
                message.what=1;
                progressHandler.sendMessage(message);
            }

            @Override
            public void onUploadRetry(String code, String message) {

            }

            @Override
            public void onUploadRetryResume() {

            }
        });
    }

    /**
     * Decodes one frame with the no-argument getFrameAtTime, which leaves the choice of time to
     * the retriever. The result can be null, and onFrameDecoded checks for that.
     */
    public static Bitmap extractFrame(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        return media.getFrameAtTime();
    }

    /**
     * Writes bm as a PNG, named by the current time in milliseconds, to the Movies folder of
     * external storage (for example <millis>.png) and records the path in imagePath for the
     * upload. A null bitmap leaves imagePath unchanged. Open or write errors are printed and not
     * rethrown, and imagePath has already been assigned by then.
     */
    public void saveCover(Bitmap bm) {

        if(bm != null) {

            imagePath = Environment.getExternalStorageDirectory()+ File.separator+Environment.DIRECTORY_MOVIES+File.separator+System.currentTimeMillis()+".png";
            FileOutputStream outputStream;
            try {

                outputStream = new FileOutputStream(imagePath);
                bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();

            } catch (FileNotFoundException e) {

                e.printStackTrace();

            } catch (IOException e) {

                e.printStackTrace();
            }

        }

    }

    /**
     * Registers an uploaded video with the app server: storePath carries the video id and imageUrl
     * the cover URL returned by the upload. Subject and stage are fixed to ids 1 and 3 with their
     * names. Without a network nothing is sent and the controls are unlocked.
     */
    private void postVideo(String name, String storePath, String imageUrl, boolean ifPublic, long creatorId) {

        if (NetworkUtil.isNetworkAvailable(this)) {

            NxUploadDataBean body = new NxUploadDataBean();
            body.setName(name);
            body.setStorePath(storePath);
            body.setImageUrl(imageUrl);
            body.setPublic(ifPublic);
            body.setCreatorId(creatorId);

            SubjectBean subject = new SubjectBean();
            subject.setId(1);
            subject.setName("数学");

            StageBean stage = new StageBean();
            stage.setId(3);
            stage.setName("高中");

            body.setSubject(subject);
            body.setStage(stage);

            AppSession.getInstance().getHttp().postNewVideo(AppSession.getInstance().getToken(),body)
                    .enqueue(new Callback<NxNewVideoDataBean>() {
                        // Retrofit calls onResponse for every HTTP reply, error statuses included,
                        // so any server answer ends the screen with RESULT_OK. onFailure covers
                        // requests that got no usable reply.
                        @Override
                        public void onResponse(Call<NxNewVideoDataBean> call, Response<NxNewVideoDataBean> response) {

                            Toast.makeText(NxVideoActiviti.this,getResources().getString(R.string.load_local_success), Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailure(Call<NxNewVideoDataBean> call, Throwable throwable) {

                            Toast.makeText(NxVideoActiviti.this,getResources().getString(R.string.load_local_fail), Toast.LENGTH_SHORT).show();
                            uploadButton.setClickable(true);
                            uploadButton.setBackgroundResource(R.drawable.red_circle_5dp);
                            publicLayout.setClickable(true);
                            titleInput.setFocusable(true);
                        }
                    });
        } else {

            Toast.makeText(this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            uploadButton.setClickable(true);
            uploadButton.setBackgroundResource(R.drawable.red_circle_5dp);
            publicLayout.setClickable(true);
            titleInput.setFocusable(true);
        }
    }

    /**
     * Same flow as postVideo, but posts a video comment. The body has no subject or stage and
     * carries a target id instead.
     */
    private void postComment(String name, String storePath, String imageUrl, boolean ifPublic, long creatorId) {

        if (NetworkUtil.isNetworkAvailable(this)) {

            VCommentBody body=new VCommentBody();

            body.setIsPublic(ifPublic);
            body.setImageUrl(imageUrl);
            body.setStorePath(storePath);
            body.setName(name);
            body.setCreatorId(creatorId);
            // The comment body's id is taken from AppSession.getCommentVideoId().
            body.setId(AppSession.getCommentVideoId());

            AppSession.getInstance().getHttp().postVideoComment(AppSession.getInstance().getToken(),body).enqueue(new Callback<ParentCommentVideoBean>() {
                @Override
                public void onResponse(Call<ParentCommentVideoBean> call, Response<ParentCommentVideoBean> response) {

                    Toast.makeText(NxVideoActiviti.this,getResources().getString(R.string.load_local_success), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(Call<ParentCommentVideoBean> call, Throwable throwable) {

                    Toast.makeText(NxVideoActiviti.this,getResources().getString(R.string.load_local_fail), Toast.LENGTH_SHORT).show();
                    uploadButton.setClickable(true);
                    uploadButton.setBackgroundResource(R.drawable.red_circle_5dp);
                    publicLayout.setClickable(true);
                    titleInput.setFocusable(true);
                }
            });

        } else {

            Toast.makeText(this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            uploadButton.setClickable(true);
            uploadButton.setBackgroundResource(R.drawable.red_circle_5dp);
            publicLayout.setClickable(true);
            titleInput.setFocusable(true);
        }
    }

    /**
     * super is not called, so the back key leaves the screen only through the dialog's confirm
     * button.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder abuilder = new AlertDialog.Builder(this);

        abuilder.setMessage("您还没有上传，确定退出吗？");
        abuilder.setPositiveButton(getResources().getString(R.string.make_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                setResult(RESULT_OK);
                finish();
            }
        });
        abuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        abuilder.show();
    }

    /**
     * Non-null while a frame load is running. onFrameDecoded clears it, so startFrameLoad ignores
     * repeat calls only while a load is in progress.
     */
    private FrameLoadTask frameLoadTask;

    private void startFrameLoad() {

        if(frameLoadTask != null)return;
        frameLoadTask = new FrameLoadTask();
        // The null argument is passed on to decodeFrame, which does not use it.
        frameLoadTask.execute((Void) null);
    }


    /**
     * doInBackground decodes the frame off the main thread; onPostExecute hands the bitmap back on
     * the main thread, where views may be changed.
     */
    public class FrameLoadTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {

            return decodeFrame(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            onFrameDecoded(bitmap);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected Bitmap decodeFrame(Void... params) {

            return extractFrame(videoPath);
        }

        /**
         * Clears the running-task marker first, then shows and saves the frame only when one was
         * decoded. A null frame leaves coverImage as it was and imagePath null.
         */
        protected void onFrameDecoded(Bitmap bitmap) {

            frameLoadTask = null;
            if(bitmap != null) {

                coverImage.setImageBitmap(bitmap);
                saveCover(bitmap);
            }
        }
    }

}
