/*
 * Shows the logged-in user's profile and lets the user edit it. onCreate copies the session's user
 * object into the views. Popups change the name, school, gender, stage and grade only on screen;
 * Save then sends them to the server and, on success, writes them back into the session. A new
 * avatar goes from camera or gallery through onActivityResult, uploadPortrait, requestUploadToken
 * and uploadToOss, and the handler then shows it. All popups share one popupWindow field, and
 * stageId/gradeId stay 0 until the user picks a value here.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.ChangeInfoDataBean;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.databean.StageBean;
import com.talvoro.nxlearn.databean.StatisticsBody;
import com.talvoro.nxlearn.databean.StatisticsDataBean;
import com.talvoro.nxlearn.databean.TokenBean;
import com.talvoro.nxlearn.login.NxSplashActivity;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.ActivityStack;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.AppSession;
import unnamed.BitmapFileSaver;
import unnamed.BitmapLoader;
import com.bumptech.glide.Glide;
import unnamed.ClickUtils;
import unnamed.NetworkUtil;
import unnamed.QrCodeUtils;
import unnamed.TickDispatcher;
import unnamed.TimestampNameUtils;
import unnamed.ToastUtils;

/**
 * Serves as the click listener for its own tappable views and dispatches on the view id in
 * onClick, so a new clickable view needs both a setOnClickListener call in initViews and a case
 * there.
 */
public class NxChangeInfoActivity extends Activity implements View.OnClickListener {
    private ImageView backButton; //返回键
    private TextView saveText; //保存按钮

    private TextView changePhotoText; //修改头像
    private TextView nameText; //昵称
    private TextView numberText; //账号
    private TextView sexText; //性别
    private TextView schoolText; //学校
    private TextView vipStateText; //VIP标志
    private ShapeImageView photoImage; //用户头像
    private Button finishButton;
    private TextView memberStateText; //是否为会员
    private RelativeLayout backLayout;
    private ImageView qrCodeImage;//二维码
    private TextView stageText; //学段
    private TextView gradeText;//年级


    private PopupWindow popupWindow;
    private Uri photoUri;
    private File photoDir;
    private Bitmap bitmap;
    /**
     * Static and reassigned by both photo paths: the camera branch stores the capture URI's path
     * and the gallery branch stores a file path under photoDir. uploadPortrait only checks that it
     * is non-empty; the bytes it uploads come from the bitmap.
     */
    public static String imagePath;
    private List<String> stageNames = new ArrayList<>(); //学段弹窗的数据源
    private List<String> primaryGradeNames = new ArrayList<>(); //小学年级弹窗的数据源
    private List<String> gradeNames = new ArrayList<>(); //中学、高中年级弹窗的数据源
    /**
     * Computed once per activity instance, so every gallery pick on this screen points imagePath
     * at the same file name.
     */
    private String photoFileName = TimestampNameUtils.createTimestampName(".jpg");
    /**
     * Stays null until an OSS upload succeeds. saveUserInfo then falls back to the session's image
     * URL, so a save without a new photo keeps the old avatar.
     */
    private String photoUrl;
    /**
     * Replaced by each token response; uploadToOss reads whichever token was stored last.
     */
    private TokenBean uploadToken = null;
    /**
     * Null until the user picks from the stage or grade popup; only non-null names are copied into
     * the session after a save.
     */
    private String stageName;
    private String gradeName;



    /**
     * 0 means nothing was picked on this screen. The adapter sets position + 1, so the first list
     * entry gives 1, and saveUserInfo sends the session's ids while these stay 0.
     */
    private int stageId = 0;
    private int gradeId = 0;
    /**
     * Holds the shared stack this activity pushes itself onto; the logout branch calls finishAll
     * on it.
     */
    private ActivityStack activityStack;

    /**
     * Created on the main thread, so the no-argument Handler delivers there. The OSS success
     * callback posts what = 1 here so that Glide loads the uploaded image on the main thread.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Glide.with(NxChangeInfoActivity.this)
                            .load(photoUrl)
                            .into(photoImage);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nx_change_info);
        activityStack = ActivityStack.getInstance();
        // Registering on the stack lets logout close this screen along with every other activity
        // pushed there.
        activityStack.push(this);
        initViews();
        // Must follow initViews because it writes into the views found there.
        loadUserInfo();
    }


    /**
     * Dims or restores the whole activity window. Each popup sets 0.3 when shown, and its dismiss
     * listener sets 1 again.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }


    private void initViews() {
        backButton = findViewById(R.id.back);
        saveText = findViewById(R.id.keep);
        changePhotoText = findViewById(R.id.tv_changePhoto);
        nameText = findViewById(R.id.name);
        memberStateText = findViewById(R.id.member_state);
        numberText = findViewById(R.id.number);
        sexText = findViewById(R.id.sex);
        schoolText = findViewById(R.id.school);
        photoImage = findViewById(R.id.photo_image);
        finishButton = findViewById(R.id.finish);
        // Binds the same member_state view as memberStateText, so both fields refer to one view.
        vipStateText = findViewById(R.id.member_state);
        backLayout = findViewById(R.id.back_layout);
        qrCodeImage = findViewById(R.id.my_zxingcode_image);
        stageText = findViewById(R.id.stage);
        gradeText = findViewById(R.id.grade);


        // numberText and qrCodeImage get no listener, so the account number and QR code cannot be
        // tapped.
        saveText.setOnClickListener(this);
        changePhotoText.setOnClickListener(this);
        nameText.setOnClickListener(this);
        sexText.setOnClickListener(this);
        schoolText.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        stageText.setOnClickListener(this);
        gradeText.setOnClickListener(this);
    }

    private void loadUserInfo() {
        // Appends the fixed stage and grade labels. It runs once per onCreate, so the lists start
        // empty each time.
        initChoices();


        NxUserDto userDto = AppSession.getInstance().getUserDto();
        if (userDto != null) {
            // A null URL loads the bundled default head image, with the same options, instead.
            if (userDto.getImageUrl() != null) {
                Glide.with(this)
                        .load(userDto.getImageUrl())
                        .apply(AppSession.defaultImageOptions())
                        .into(photoImage);
            } else {
                Glide.with(this)
                        .load(R.drawable.test_head_image)
                        .apply(AppSession.defaultImageOptions())
                        .into(photoImage);
            }

            // Name and school turn white only when the session has a value. Otherwise the layout's
            // placeholder text stays, and saveUserInfo recognises it by comparing against the
            // click_setup strings.
            if (userDto.getName() != null) {
                nameText.setTextColor(Color.WHITE);
                nameText.setText(userDto.getName());
            }
            if (userDto.getLogin() != null) {
                numberText.setText(userDto.getLogin());
            }
            // "M" and "F" map to the two gender labels; any other value leaves the text unchanged.
            // saveUserInfo turns the labels back into M or F.
            if ("M".equals(userDto.getGender())) {
                sexText.setText("男生");
            } else if ("F".equals(userDto.getGender())) {
                sexText.setText("女生");
            }
            sexText.setTextColor(Color.WHITE);

            if (userDto.getSchool() != null) {
                schoolText.setTextColor(Color.WHITE);
                schoolText.setText(userDto.getSchool());
            }
            // For a VIP user the member_state view is hidden.
            if (userDto.isVip()) {
                vipStateText.setVisibility(View.GONE);//会员标志
            }
            StageBean stageBean = userDto.getStage();
            if (stageBean != null) {
               stageText.setText(stageBean.getName());
            }

            StageBean gradeBean = userDto.getGrade();
            if (gradeBean != null){
                gradeText.setText(gradeBean.getName());
            }

        }

        //生成用户二维码图片
        Bitmap qrCodeBitmap = QrCodeUtils.createQrCode(AppSession.getInstance().getUserDto().getLogin()
                , 400, 400);
        // createQrCode encodes the login as a 400 by 400 bitmap; a null result leaves the image
        // view as it is.
        if (qrCodeBitmap != null) {
            qrCodeImage.setImageBitmap(qrCodeBitmap);
        }
    }

    //弹窗数据源
    private void initChoices() {
        // Order matters: the adapter turns a position into position + 1 as the id. Picking the
        // third stage gives stageId 3; gradeNames has 6 entries and primaryGradeNames has 12.
        stageNames.add("小学");
        stageNames.add("初中");
        stageNames.add("高中");

        gradeNames.add("一年级上");
        gradeNames.add("一年级下");
        gradeNames.add("二年级上");
        gradeNames.add("二年级下");
        gradeNames.add("三年级上");
        gradeNames.add("三年级下");

        primaryGradeNames.add("一年级上");
        primaryGradeNames.add("一年级下");
        primaryGradeNames.add("二年级上");
        primaryGradeNames.add("二年级下");
        primaryGradeNames.add("三年级上");
        primaryGradeNames.add("三年级下");
        primaryGradeNames.add("四年级上");
        primaryGradeNames.add("四年级下");
        primaryGradeNames.add("五年级上");
        primaryGradeNames.add("五年级下");
        primaryGradeNames.add("六年级上");
        primaryGradeNames.add("六年级下");
    }

    @Override
    public void onClick(View v) {
        // The int arguments select popup roles: showPhotoPopup 1 picks the photo source and 2
        // picks the gender; showEditPopup 1 edits the name and 4 edits the school.
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.keep:
                // Save runs only when ClickUtils.isValidClick returns true. It passes the
                // displayed texts, placeholders included, and saveUserInfo filters the
                // placeholders out.
                if (ClickUtils.isValidClick()) {
                    saveUserInfo(nameText.getText().toString(), numberText.getText().toString()
                            , sexText.getText().toString(), schoolText.getText().toString());
                }
                break;
            case R.id.tv_changePhoto:
                showPhotoPopup(1);
                break;
            case R.id.sex:
                showPhotoPopup(2);
                break;
            case R.id.name:
                showEditPopup(1);
                break;
            case R.id.school:
                showEditPopup(4);
                break;
            case R.id.photo_image:
                showPhotoPopup(1);
                break;
            case R.id.finish:
                // Logout order: clear the session, start the splash screen, fire the asynchronous
                // statistics upload, then finish every stacked activity, this one included.
                AppSession.getInstance().logout();
                Intent intent = new Intent(this,NxSplashActivity.class);
                startActivity(intent);
                uploadStatistics();
                activityStack.finishAll();
                break;
            case R.id.stage: //选择学段
                showStageAndGradePopup(stageNames, 1);
                break;
            case R.id.grade: //选择年级
                // The 12-entry list is shown only when the stage text equals the first stage
                // label; any other stage, or none yet, gets the 6-entry list.
                if (stageText.getText().toString().equals("小学")) {
                    showStageAndGradePopup(primaryGradeNames, 2);
                } else {
                    showStageAndGradePopup(gradeNames, 2);
                }
                break;

        }
    }

    /**
     * One layout serves two roles: type 1 offers camera and gallery, and any other type offers the
     * two gender choices.
     */
    private void showPhotoPopup(int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_changephoto, null, false);
        // A full-screen focusable popup stored in the shared field, which replaces any earlier
        // popup. onActivityResult and the option handlers dismiss it through that field.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        setWindowAlpha(0.3f);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // changePhotoText only supplies the window to attach to; the popup fills the screen from
        // 0,0.
        popupWindow.showAtLocation(changePhotoText, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        TextView topText = view.findViewById(R.id.top_text);
        TextView bottomText = view.findViewById(R.id.bottom_text);
        TextView cancelText = view.findViewById(R.id.cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        if (type == 1) {
            topText.setText("拍照");
            bottomText.setText("相册");
        } else {
            topText.setText("男生");
            bottomText.setText("女生");
        }
        topText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // Without write permission the tap only requests it with code 1 and leaves the
                    // popup open; the capture is not started by that tap.
                    if ((ContextCompat.checkSelfPermission(NxChangeInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
                        // 没有权限，申请权限。
                        ActivityCompat.requestPermissions(NxChangeInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("android.media.action.IMAGE_CAPTURE");
                        // Every capture reuses picture.png in the external cache directory. From
                        // API 24 a FileProvider content URI is used, whose authority must match
                        // the provider declared for the app; older versions get a plain file URI.
                        File file = new File(getExternalCacheDir(), "picture.png");
                        if (Build.VERSION.SDK_INT >= 24) {
                            photoUri = FileProvider.getUriForFile(NxChangeInfoActivity.this, "com.talvoro.nxlearn.fileprovider", file);
                            imagePath = photoUri.getPath();
                        } else {
                            photoUri = Uri.fromFile(file);
                            imagePath = photoUri.getPath();
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        // The result returns to onActivityResult with request code 100, which
                        // decodes photoUri.
                        startActivityForResult(intent, 100);
                    }
                } else if (type == 2) {
                    sexText.setTextColor(Color.WHITE);
                    sexText.setText("男生");
                    popupWindow.dismiss();
                }
            }
        });

        bottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // The gallery needs read permission; when it is missing, the tap only requests
                    // it, as in the camera branch.
                    if ((ContextCompat.checkSelfPermission(NxChangeInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
                        // 没有权限，申请权限。
                        ActivityCompat.requestPermissions(NxChangeInfoActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    } else {
                        // ACTION_PICK on the external images collection; the chosen image's URI
                        // comes back in the result data under code 101.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 101);
                    }
                } else if (type == 2) {
                    sexText.setTextColor(Color.WHITE);
                    sexText.setText("女生");
                    popupWindow.dismiss();
                }
            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes the photo popup first, for every result, including cancelled ones.
        popupWindow.dismiss();
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // A cancelled capture leaves the file of the last one; only an OK result is read.
                if (resultCode != RESULT_OK) {
                    break;
                }
                try {
                    // Opening through the content resolver works for both the content URI and the
                    // file URI form. A null decode skips the upload.
                    Bitmap capturedBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoUri));
                    if (capturedBitmap != null) {
                        uploadPortrait(capturedBitmap);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 101:
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        // Creates the directory if needed and points imagePath at photoFileName
                        // inside it; nothing is written to that file here.
                        photoDir = new File(Environment.getExternalStorageDirectory() + "/travle/sheet");
                        if (!photoDir.exists()) {
                            photoDir.mkdirs();
                        }
                        imagePath = new File(photoDir, photoFileName).getPath();
                        Uri imageUri = data.getData();
                        // 将资源转换成Bitmap对象
                        try {
                            // On either exception the field keeps its earlier value, null on the
                            // first pick, and that value is still passed on to uploadPortrait.
                            bitmap = BitmapLoader.loadScaledBitmap(this, imageUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        uploadPortrait(bitmap);
                    }
                }
                break;
        }

    }



    /**
     * 以下为阿里云上传图片代码
     */
    public void uploadPortrait(Bitmap bm) {
        // imagePath only guards against an empty path. The file that is sent is the one
        // BitmapFileSaver writes from the bitmap.
        File curTmpPortrait = new File(imagePath);
        String portrait = curTmpPortrait.toString();
        if (!portrait.equals("")) {
            String portraitLocalFilePath = BitmapFileSaver.saveScaledBitmap(bm);
            // No path when the picture could not be written: there is nothing to upload.
            if (portraitLocalFilePath == null) {
                return;
            }
            // A random UUID gives each upload its own key, for example image/portrait/<uuid>.png,
            // so uploads do not reuse a key.
            String portraitObjectKey = "image/portrait/" + UUID.randomUUID() + ".png";
            requestUploadToken(portraitObjectKey, portraitLocalFilePath);
        }
    }

    private void requestUploadToken(final String curObjectKey, final String curLocalFilePath) {
        // Checks the network before the token request; without it, only a bad_net toast is shown.
        boolean netAvailable = NetworkUtil.isNetworkAvailable(this);
        if (netAvailable) {
            // Fresh STS credentials are fetched for every upload. uploadToOss reads the uploadToken
            // field, so it is only called after a non-null token has been stored.
            Call<TokenBean> tokenCall = AppSession.getInstance().getHttp().getFileCredential(AppSession.getInstance().getToken());
            tokenCall.enqueue(new Callback<TokenBean>() {
                @Override
                public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                    // A successful status with an empty body stores null and stops silently, with
                    // no upload and no toast.
                    int curHttpStatus = response.code();
                    if (AppSession.isHttpSuccess(curHttpStatus)) {
                        uploadToken = response.body();
                        if (uploadToken != null) {
                            uploadToOss(curObjectKey, curLocalFilePath);
                        }
                    } else {
                        Toast.makeText(NxChangeInfoActivity.this, getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<TokenBean> call, Throwable t) {
                    Toast.makeText(NxChangeInfoActivity.this, getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a put request for the saved local file and signs it with the STS key id, secret and
     * security token stored in uploadToken. A new client is created per upload.
     */
    public void uploadToOss(final String curObjectKey, String curLocalFilePath) {
        boolean netAvailable = NetworkUtil.isNetworkAvailable(this);
        if (netAvailable) {
            PutObjectRequest put = new PutObjectRequest("example-bucket", curObjectKey, curLocalFilePath);
            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(uploadToken.getAccessKeyId()
                    , uploadToken.getAccessKeySecret(), uploadToken.getSecurityToken());
            // The endpoint comes from the nxlearn.oss.endpoint system property, with the listed
            // default when it is unset.
            String ossEndPoint = System.getProperty("nxlearn.oss.endpoint", "http://oss-cn-beijing.aliyuncs.com");
            OSSClient oss = new OSSClient(this, ossEndPoint, credentialProvider);
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // The public URL of the object just put, on the same endpoint and bucket. The
                    // new avatar reaches the server only when Save later sends photoUrl.
                    photoUrl = oss.presignPublicObjectURL("example-bucket", request.getObjectKey());
                    // Hands the new URL to imageHandler, which reloads photoImage on the main
                    // thread.
                    Message message = new Message();
                    message.what = 1;
                    imageHandler.sendMessage(message);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // Only client-side exceptions are logged; a service error gives the user no
                    // feedback and leaves photoUrl unchanged.
                    if (clientException != null) {
                        clientException.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 弹窗处理
     */
    private void showEditPopup(final int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_editext, null, false);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popwin1_anim_style);
        setWindowAlpha(0.3f);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(changePhotoText, Gravity.NO_GRAVITY, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        final EditText inputMessage = view.findViewById(R.id.input_message);
        TextView sureText = view.findViewById(R.id.sure);
        TextView cancelText = view.findViewById(R.id.cancel);
        if (type == 1) {
            inputMessage.setHint(getResources().getString(R.string.hint1));
        } else if (type == 2) {
            inputMessage.setHint(getResources().getString(R.string.hint2));
        } else if (type == 4) {
            inputMessage.setHint(getResources().getString(R.string.hint3));
        }
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = inputMessage.getText().toString();
                // Empty input keeps the popup open and shows a toast. Input of only spaces is not
                // empty, so it is accepted.
                if (!message.equals("")) {
                    if (type == 1) {
                        nameText.setTextColor(Color.WHITE);
                        nameText.setText(message);

                    } else if (type == 2) {
                        numberText.setTextColor(Color.WHITE);
                        numberText.setText(message);
                    } else if (type == 4) {
                        schoolText.setTextColor(Color.WHITE);
                        schoolText.setText(message);
                    }
                    popupWindow.dismiss();
                } else {
                    Toast.makeText(NxChangeInfoActivity.this, getResources().getString(R.string.input_something), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 学段和年级的弹窗
     */
    private void showStageAndGradePopup(List<String> gradeList, int popupType) {
        // The adapter gets the list and popupType; a tapped row writes the choice back into this
        // activity's fields and dismisses the shared popup.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_stage_and_grade, null, false);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        setWindowAlpha(0.3f);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(changePhotoText, Gravity.NO_GRAVITY, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        TextView cancelText = view.findViewById(R.id.cancel);
        RecyclerView gradeRecyclerView = view.findViewById(R.id.recycler_view);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        gradeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        gradeRecyclerView.setAdapter(new StageAndGradeAdapter(this, gradeList, popupType));
    }

    /**
     * Builds a partial user object from the on-screen texts. The email parameter receives the
     * account number text and is only copied into the session after success.
     */
    private void saveUserInfo(String name, String email, String gender, String school) {
        boolean netAvailable = NetworkUtil.isNetworkAvailable(this);
        if (netAvailable) {
            NxUserDto dto = new NxUserDto();
            // Text still equal to its placeholder string is left unset in the request. For
            // example, an untouched name sends no name.
            if (!name.equals(getResources().getString(R.string.click_setup))) {
                dto.setName(name);
            }

            if (!gender.equals(getResources().getString(R.string.click_setup_gender))) {
                if (gender.equals("男生")) {
                    dto.setGender("M");
                } else if (gender.equals("女生")) {
                    dto.setGender("F");
                }
            }
            if (!school.equals(getResources().getString(R.string.click_setup_school))) {
                dto.setSchool(school);
            }

            // Without a new upload the session's current image URL is reused, so the request
            // always carries an image URL field, null or not.
            if (photoUrl != null) {
                dto.setImageUrl(photoUrl);
            } else {
                photoUrl = AppSession.getInstance().getUserDto().getImageUrl();
                dto.setImageUrl(photoUrl);
            }

            // Falls back to the session's stored stage and grade ids, so both ids are set in every
            // request.
            if (stageId != 0) {
                dto.setStageId(stageId);
            }else {
                dto.setStageId(AppSession.getInstance().getUserDto().getStage().getId());
            }
            if (gradeId != 0) {
                dto.setGradeId(gradeId);
            }else {
                dto.setGradeId(AppSession.getInstance().getUserDto().getGrade().getId());
            }

            // Login and language key are copied unchanged from the session.
            dto.setLogin(AppSession.getInstance().getUserDto().getLogin());
            dto.setLangKey(AppSession.getInstance().getUserDto().getLangKey());
            AppSession.getInstance().getHttp()
                    .changeInfo(AppSession.getInstance().getToken(), dto).enqueue(new Callback<ChangeInfoDataBean>() {
                @Override
                public void onResponse(Call<ChangeInfoDataBean> call, Response<ChangeInfoDataBean> response) {
                    int curHttpStatus = response.code();
                    if (AppSession.isHttpSuccess(curHttpStatus)) {
                        ChangeInfoDataBean info = response.body();
                        if (info != null) {
                            String msg = info.getMsg();
                            // Code "0" is the only case that updates the session; the server
                            // message is toasted for any non-null body.
                            if (info.getCode().equals("0")) {
                                AppSession.getInstance().getUserDto().setImageUrl(photoUrl);
                                AppSession.getInstance().getUserDto().setName(dto.getName());
                                AppSession.getInstance().getUserDto().setSchool(dto.getSchool());
                                AppSession.getInstance().getUserDto().setEmail(email);
                                AppSession.getInstance().getUserDto().setGender(dto.getGender());
                                if (gradeId != 0) {
                                    AppSession.getInstance().getUserDto().getGrade().setId(gradeId);
                                }else {
                                    AppSession.getInstance().getUserDto().getGrade().setId(AppSession.getInstance().getUserDto().getGrade().getId());
                                }
                                if (stageId != 0) {
                                    AppSession.getInstance().getUserDto().getStage().setId(stageId);
                                }else {
                                    AppSession.getInstance().getUserDto().getStage().setId(AppSession.getInstance().getUserDto().getStage().getId());
                                }
                                // Names are copied only when a row was picked on this screen;
                                // otherwise the session keeps its stage and grade names.
                                if (stageName != null){
                                    AppSession.getInstance().getUserDto().getStage().setName(stageName);
                                }
                                if (gradeName != null){
                                    AppSession.getInstance().getUserDto().getGrade().setName(gradeName);
                                }
                                // Tick 3 is sent after every successful save, and tick 300 only
                                // when a stage or grade was picked.
                                TickDispatcher.getInstance().notifyTick(3);
                                if (stageId != 0 || gradeId != 0){
                                    TickDispatcher.getInstance().notifyTick(300);
                                }

                            }
                            Toast.makeText(NxChangeInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastUtils.showToastResource(NxChangeInfoActivity.this, R.string.error_server, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<ChangeInfoDataBean> call, Throwable t) {
                    ToastUtils.showToastResource(NxChangeInfoActivity.this, R.string.error_server, Toast.LENGTH_SHORT);
                }
            });
        } else {
            ToastUtils.showToastResource(NxChangeInfoActivity.this, R.string.bad_net, Toast.LENGTH_SHORT);
        }
    }

    private void uploadStatistics() {
        // Sends the session's elapsed watch time and per-video durations; both callbacks ignore
        // the result.
        StatisticsBody body = new StatisticsBody();
        body.setWatchTime(AppSession.getInstance().getElapsedTime());
        body.setUserWatchVideoMap(AppSession.getInstance().getTimer().getDurations());
        AppSession.getInstance().getHttp().uploadStatistics(AppSession.getInstance().getToken(), body).enqueue(new Callback<List<StatisticsDataBean>>() {
            @Override
            public void onResponse(Call<List<StatisticsDataBean>> call, Response<List<StatisticsDataBean>> response) {

            }

            @Override
            public void onFailure(Call<List<StatisticsDataBean>> call, Throwable t) {

            }
        });
    }


    /**
     * @functionName: PopupWindow点击选项的adapter
     */
    public class StageAndGradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> items;
        private Context context;
        private int popupType;

        /**
         * Private, so only the enclosing activity creates it; it writes straight into the
         * activity's fields.
         */
        private StageAndGradeAdapter(Context context, List<String> items, int popupType) {
            this.items = items;
            this.context = context;
            this.popupType = popupType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_gradepop, parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.titleText.setText(items.get(position));
            // Each bind sets a new listener that captures this row's position, so a recycled row
            // reports its current item.
            itemViewHolder.gradeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupType == 1) {
                        stageText.setText(items.get(position));
                        // Example: picking the third stage sets the text and name from that label
                        // and sets stageId to 3.
                        stageId = position + 1;//返回的学段对应的ID，数据源按顺序，所以ID为position+1
                        stageName=items.get(position);
                    } else if (popupType == 2) {
                        gradeText.setText(items.get(position));
                        gradeId = position + 1;//返回的年级所对应的ID，数据源按顺序排列
                        gradeName=items.get(position);
                    }
                    // Dismissing triggers the popup's dismiss listener, which restores full window
                    // alpha.
                    popupWindow.dismiss();

                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * @functionName: 用于创建ViewHolder对象, 并获取RecyclerView的子项布局对象
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            RelativeLayout gradeLayout;

            /**
             * Looks up the label and the clickable row layout once per created holder, for reuse
             * while rows are rebound.
             */
            public ItemViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.text);
                gradeLayout = itemView.findViewById(R.id.grade_layout);
            }
        }
    }


}
