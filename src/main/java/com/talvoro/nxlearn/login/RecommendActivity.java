/*
 * Final registration step, where a newly registered user may name a referrer by phone number
 * before entering the home screen. The user's own phone number arrives through the launching
 * intent. submitReferrer posts it with the typed referrer, using the session token, and a success
 * code starts LoadAccountTask. Skipping, either from the back area or by confirming an empty box,
 * goes through a dialog to the same task. The task fetches the account on a background thread,
 * stores it in AppSession and rebinds push to the login, then the result handler saves the user
 * and replaces this screen with HomeActivity.
 */
package com.talvoro.nxlearn.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxUser;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.databean.ReferrerBody;
import com.talvoro.nxlearn.databean.ReferrerDataBean;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppSession;
import unnamed.NetworkUtil;

/**
 * 填写推荐码的页面
 * 包括跳过和确定按钮
 */

public class RecommendActivity extends Activity implements View.OnClickListener {
    private RelativeLayout backLayout;      // 返回
    private EditText phoneInput;            // 电话输入框
    private Button sureButton;              // 确定

    /**
     * Body of the last referrer reply; it is written only in the submitReferrer callback.
     */
    private ReferrerDataBean referrerData;
    /**
     * The running account download, or null when none is running. startLoadAccountTask uses it to
     * refuse a second start, and handleResult clears it.
     */
    private LoadAccountTask loadAccountTask = null;
    /**
     * The registering user's own number, taken from the "phone" extra; getStringExtra gives null
     * if the launcher did not put it.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initViews();

        // 读取当前注册的手机号
        readIntent();
    }

    /**
     * 设置控件
     */
    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);       // 返回
        phoneInput = (EditText) findViewById(R.id.input_recommend_phone);   // 电话输入框
        sureButton = (Button) findViewById(R.id.make_sure);                 // 确定

        backLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    /**
     * 读取传值
     */
    private void readIntent() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back does not simply finish: confirming skips the referrer and still downloads the
            // account, while cancel leaves the user on this screen.
            case R.id.back_layout:
                // 返回，提示是否要跳过填写推荐人
                AlertDialog.Builder back = new AlertDialog.Builder(RecommendActivity.this);
                back.setMessage(getResources().getString(R.string.text14));
                back.setPositiveButton(getResources().getString(R.string.make_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLoadAccountTask();
                    }
                });
                back.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                back.show();
                break;

            case R.id.make_sure:
                // 点击确定后，
                // 如果输入框中无数据，就提示是否跳过填写推荐人
                String referrerPhone = phoneInput.getText().toString();
                // Only an exactly empty string counts as blank, so a box holding spaces is
                // submitted as a referrer.
                if (!referrerPhone.equals("")) {
                    // 提交推荐人手机号
                    submitReferrer(referrerPhone);
                } else {
                    // 提示是否要填写推荐人
                    AlertDialog.Builder sure = new AlertDialog.Builder(RecommendActivity.this);
                    sure.setMessage(getResources().getString(R.string.text14));
                    sure.setPositiveButton(getResources().getString(R.string.make_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 点击确定后，下载账户信息
                            startLoadAccountTask();
                        }
                    });
                    sure.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    sure.show();
                }
                break;
        }
    }

    /**
     * 提交推荐人手机号
     *
     * @param referrerPhone 推荐人手机号
     */
    private void submitReferrer(String referrerPhone) {
        // Checked before the body is built, so an offline device gets the bad_net toast and no
        // call is queued.
        if (NetworkUtil.isNetworkAvailable(this)) {
            ReferrerBody body = new ReferrerBody();
            // this.phone is the registering user's own number from the intent, while referrerPhone
            // is the referrer typed into the box.
            body.setPhone("" + this.phone);
            body.setReferrer(referrerPhone);
            // Sent with the token that Register3Activity stored in AppSession after registering.
            // The Retrofit callback runs later on the main thread, so toasts can be shown directly
            // from it.
            AppSession.getInstance().getHttp().submitReferrer(AppSession.getInstance().getToken(), body).enqueue(new Callback<ReferrerDataBean>() {
                @Override
                public void onResponse(Call<ReferrerDataBean> call, Response<ReferrerDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        referrerData = response.body();
                        if (referrerData != null) {
                            // Server code "0" means the referrer was accepted: the toast is shown
                            // and the account download starts, which leads home when it succeeds.
                            if (referrerData.getCode().equals("0")) {
                                // 成功
                                Toast.makeText(RecommendActivity.this, getResources().getString(R.string.referee_success), Toast.LENGTH_SHORT).show();

                                // 下载用户信息
                                startLoadAccountTask();
                            }

                            // Code "-1" keeps the user here to correct the number; a code other
                            // than "0" or "-1" produces no message at all.
                            if (referrerData.getCode().equals("-1")) {
                                // 输入的手机号不是用户
                                Toast.makeText(RecommendActivity.this, getResources().getString(R.string.not_user), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // An HTTP success whose body is null gets the generic toast4 message.
                            Toast.makeText(RecommendActivity.this, getResources().getString(R.string.toast4), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 服务器错误
                        Toast.makeText(RecommendActivity.this, getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ReferrerDataBean> call, Throwable t) {
                    // Transport or conversion failures show the same server-error toast as a bad
                    // HTTP status.
                    Toast.makeText(RecommendActivity.this, getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // 无网络
            Toast.makeText(RecommendActivity.this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载用户信息和进入首页
     */
    private void startLoadAccountTask() {
        // The back dialog, the empty-box dialog and a referrer success can all reach this method.
        // While one task is running, further calls return without starting another.
        if (loadAccountTask != null) {
            return;
        }

        // An AsyncTask instance can run only once, so a fresh one is created for each attempt.
        loadAccountTask = new RecommendActivity.LoadAccountTask();
        loadAccountTask.execute((Void) null);
    }

    /**
     * 下载用户信息任务
     */
    public class LoadAccountTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Runs off the main thread, so the blocking execute below is allowed here. Every early
         * exit returns false, and only the path that reaches the end returns true.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // 无网络
            if (!NetworkUtil.isNetworkAvailable(RecommendActivity.this)) {
                return false;
            }

            // 加载用户数据到AppSession
            Call<NxUserDto> call = AppSession.getInstance().getHttp().getAccount(AppSession.getInstance().getToken());
            Response<NxUserDto> response = null;
            try {
                // Synchronous call; a network IOException lands in the catch and yields false.
                response = call.execute();
                // Only exactly 200 counts as success here, not every code that
                // AppSession.isHttpSuccess accepts, and only with an account in the body.
                if (response.code() != 200 || response.body() == null) {
                    return false;
                }

                // The one DTO feeds three session entries: the DTO itself, its unread count, and
                // an NxUser built from it.
                NxUserDto userDto = response.body();
                AppSession.getInstance().setUserDto(userDto);
                AppSession.getInstance().setUnreadCount(userDto.getUnReadCount());
                NxUser user = new NxUser(userDto);
                AppSession.getInstance().setUser(user);

                // 解绑通道，重新绑定
                CloudPushService pushService = PushServiceFactory.getCloudPushService();
                pushService.unbindAccount(new CommonCallback() {
                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onFailed(String s, String s1) {

                    }
                });
                pushService.bindAccount(userDto.getLogin(), new CommonCallback() {
                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onFailed(String s, String s1) {

                    }
                });
            } catch (IOException e) {
                return false;
            }

            // 初始化云服务凭证
            AppSession.getInstance().refreshPlayCredential();
            AppSession.getInstance().refreshVodCredential();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // onPostExecute runs on the main thread, which is why the toasts and the activity
            // start happen in handleResult and not in doInBackground.
            handleResult(success);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void handleResult(Boolean success) {
            // Cleared first, so that after a failure the user can tap again and start a new task.
            loadAccountTask = null;
            if (success) {
                // 登陆成功
                // 保存用户数据到本地
                AppSession.getInstance().saveUser();
                goHome();
            } else {
                Toast.makeText(RecommendActivity.this, getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void goHome() {
        // Finishing removes this screen from the back stack, so pressing back from home does not
        // return to the referrer form.
        startActivity(new Intent(RecommendActivity.this, HomeActivity.class));
        finish();
    }
}
