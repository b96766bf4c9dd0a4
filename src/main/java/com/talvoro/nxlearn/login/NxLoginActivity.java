/*
 * Login screen that checks phone and password locally, then signs in on a background AsyncTask
 * and, with the returned token, loads the account on a second AsyncTask before opening
 * HomeActivity. LoginTask turns every outcome into a string code: "0" for success, server codes
 * such as "-1" or "-2", "500" for a server or transport failure and "501" for no network.
 * onPostExecute maps that code to a toast. On success the token goes into AppSession, where
 * AccountLoadTask reads it back to fill the session user, rebind the push account, refresh play
 * credentials and save the user. The loginTask and accountTask fields stop a second run from
 * starting while one is pending.
 */
package com.talvoro.nxlearn.login;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.ChangeInfoDataBean;
import com.talvoro.nxlearn.databean.NxPhonePassword;
import com.talvoro.nxlearn.databean.NxUser;
import com.talvoro.nxlearn.databean.NxUserDto;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ActivityStack;
import unnamed.AppSession;
import unnamed.ClickUtils;
import unnamed.NetworkUtil;

/**
 *  @描述：登录界面
 *
 */

public class NxLoginActivity extends Activity {

    private TextView phoneText;
    private TextView passwordText;

    private Button registerButton;
    private Button forgetPasswordButton;
    /**
     * Non-null while a login is in flight; attemptLogin returns early in that case, and both
     * onPostExecute and onCancelled clear it.
     */
    private LoginTask loginTask = null;
    /**
     * Same guard for the account load; it is cleared in onAccountLoaded.
     */
    private AccountLoadTask accountTask = null;
    /**
     * Set only when READ_PHONE_STATE is already granted in onCreate, otherwise null, and sent as
     * is with the login request.
     */
    private String deviceImei;

    private View loginFormView;
    private View progressView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nx_login);

        phoneText = (TextView) findViewById(R.id.et_phone);
        passwordText = (TextView) findViewById(R.id.et_pass);

        registerButton = (Button) findViewById(R.id.btn_reg);
        forgetPasswordButton = (Button) findViewById(R.id.btn_forget_pass);

        ActivityStack.getInstance().push(this);



        //点击注册键跳转到注册页面
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NxLoginActivity.this,RegisterActivity.class);
                startActivity(intent);

            }
        });

        //点击忘记密码键跳转到忘记密码页面
        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NxLoginActivity.this,ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only clicks that ClickUtils.isValidClick accepts start a login; a rejected click
                // does nothing.
                if(ClickUtils.isValidClick()) {
                    attemptLogin();
                }
            }
        });

        loginFormView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

        // When the permission is missing it is requested with request code 1 and deviceImei is
        // left unset; the device id is read only when the permission is already held.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceImei = telephonyManager.getDeviceId();
        }
    }

    /**
     * 尝试用表单中的帐号登录。
     * 如果存在表单错误（无效的手机号，丢失字段等），
     * 错误显示，不实际尝试登录。
     */
    private void attemptLogin() {
        // A pending login blocks another one, so repeated taps do not start parallel requests.
        if (loginTask != null) {
            return;
        }

        phoneText.setError(null);
        passwordText.setError(null);

        String phone = phoneText.getText().toString();
        String password = passwordText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // An empty password passes this check and goes to the server as is; a non-empty one needs
        // at least 5 characters.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordText.setError(getString(R.string.error_invalid_password));
            focusView = passwordText;
            cancel = true;
        }
        // The phone check runs after the password check, so when both fail both errors show and
        // focus ends up on the phone field.
        if (TextUtils.isEmpty(phone)) {
            phoneText.setError(getString(R.string.error_field_required));
            focusView = phoneText;
            cancel = true;
        } else if (!isPhoneValid(phone)) {
            phoneText.setError(getString(R.string.error_invalid_phone));
            focusView = phoneText;
            cancel = true;
        }

        // focusView is assigned in every branch that sets cancel, so requestFocus never meets null
        // here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            showProgress(true);
            loginTask = new LoginTask(phone, password);
            loginTask.execute((Void) null);
        }
    }

    /**
     * Counts characters only: an 11-digit number passes, a 10-digit one fails, and 11 letters
     * would also pass.
     */
    private boolean isPhoneValid(String phone) {
        return phone.length() > 10;
    }

    /**
     * Needs 5 or more characters: "abcd" fails and "abcde" passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * 显示进度UI，隐藏表单UI。
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Each view gets its visibility at once and again when its fade ends, so its final
            // visibility matches show after the alpha animation finishes.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            loginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     *@描述：登录信息验证线程
     */
    public class LoginTask extends AsyncTask<Void, Void, String> {

        private String username;
        private String password;

        public LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected String doInBackground(Void... params) {
            if(NetworkUtil.isNetworkAvailable(NxLoginActivity.this)) {
                // An anonymous subclass with an instance initializer fills the request body from
                // the task's fields and the activity's deviceImei.
                NxPhonePassword phonePassword = new NxPhonePassword() {
                    {
                        setUsername(LoginTask.this.username);
                        setPassword(LoginTask.this.password);
                        setPhoneImei(NxLoginActivity.this.deviceImei);
                    }
                };
                Call<ChangeInfoDataBean> loginCall = AppSession.getInstance().getHttp().login(phonePassword);
                try {
                    Response<ChangeInfoDataBean> response = loginCall.execute();
                    // Only status 200 is read; any other status, for example 201 or 401, becomes
                    // "500".
                    if (response.code() == 200) {
                        ChangeInfoDataBean dataBean = response.body();
                        if(dataBean != null) {
                            String state = dataBean.getCode();
                            // Code "0" means success, and the message field then carries the
                            // token; any other code string goes back unchanged for onPostExecute
                            // to map.
                            if(state.equals("0")) {
                                AppSession.getInstance().setToken(dataBean.getMsg());
                                return "0";
                            } else {
                                return state;
                            }
                        } else {
                            // A 200 reply with no body brings no token, so it fails as the server.
                            return "500";
                        }

                    } else {
                        return "500"; //响应失败
                    }
                } catch (IOException e) {
                    return "500"; //操作中断（网络原因）
                }
            } else {
                return "501"; //无网络，连接服务器失败
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            // Cleared first so a new login can start after any of the outcomes below.
            loginTask = null;
            showProgress(false);

            // Codes outside the five handled here, for example "-3", close the progress view
            // without a message.
            if (result.equals("0")) {
                startAccountTask();
            } else {
                if (result.equals("-1")) {
                    Toast.makeText(NxLoginActivity.this,getResources().getString(R.string.error_phone), Toast.LENGTH_SHORT).show();
                } else if(result.equals("-2")) {
                    Toast.makeText(NxLoginActivity.this,getResources().getString(R.string.error_passwords), Toast.LENGTH_SHORT).show();
                } else if(result.equals("500")) {
                    Toast.makeText(NxLoginActivity.this, getResources().getString(R.string.toast4),Toast.LENGTH_SHORT).show();
                } else if(result.equals("501")) {
                    Toast.makeText(NxLoginActivity.this,getResources().getString(R.string.bad_net),Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            loginTask = null;
            showProgress(false);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 用登录返回的令牌获取帐号信息
     *
     */
    private void startAccountTask(){
        // Returns while a load is pending, so the account is fetched once per run even if login
        // succeeds twice in quick succession.
        if (accountTask != null) {
            return;
        }
        accountTask = new AccountLoadTask();
        accountTask.execute((Void)null);
    }
    /**
     * 登录线程    验证登录返回信息并获取同步用户信息
     */

    public class AccountLoadTask extends AsyncTask<Void, Void, Boolean>{
        protected Boolean doInBackground(Void... params){
            if(NetworkUtil.isNetworkAvailable(NxLoginActivity.this)){
                // The token was stored in AppSession by LoginTask just before this task started.
                Call<NxUserDto> call = AppSession.getInstance().getHttp().getAccount(AppSession.getInstance().getToken());
                try {
                    Response<NxUserDto> response = call.execute();
                    // A 200 with no body fails the same way as any other status.
                    if (response.code() == 200 && response.body() != null){
                        NxUserDto nxUserDto = response.body();
                        AppSession.getInstance().setUserDto(nxUserDto);
                        AppSession.getInstance().setUnreadCount(nxUserDto.getUnReadCount());

                        NxUser nxUser = new NxUser(nxUserDto);
                        AppSession.getInstance().setUser(nxUser);

                        // Unbinds the push account, then binds it to this user's login. Both
                        // callbacks are empty, so the push outcome never changes the task's
                        // result.
                        CloudPushService pushService = PushServiceFactory.getCloudPushService();
                        pushService.unbindAccount(new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {

                            }

                            @Override
                            public void onFailed(String s, String s1) {

                            }
                        });
                        pushService.bindAccount(nxUserDto.getLogin(), new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {

                            }

                            @Override
                            public void onFailed(String s, String s1) {

                            }
                        });
                    }else {
                        return false;
                    }
                } catch (IOException e) {
                    return false;
                }
                //刷新点播和直播播放凭证
                AppSession.getInstance().refreshPlayCredential();
                AppSession.getInstance().refreshVodCredential();
                return true;
            }else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onAccountLoaded(result);
        }

        /**
         * Runs on the UI thread; saveUser is called only on success, and on failure a toast shows
         * and the login form stays.
         */
        protected void onAccountLoaded(Boolean success){
            accountTask = null;
            if(success){
                AppSession.getInstance().saveUser();
                goToHome();
            }else {
                Toast.makeText(NxLoginActivity.this,getResources().getString(R.string.error_server),Toast.LENGTH_SHORT).show();
            }
        }

        protected void onCancelled(){
            super.onCancelled();
        }
    }

    /**
     * Finishing here removes login from the back stack, so Back from HomeActivity does not return
     * to it.
     */
    private void goToHome(){
        Intent intent = new Intent(NxLoginActivity.this,HomeActivity.class);
        startActivity(intent);
        finish();
    }

}
