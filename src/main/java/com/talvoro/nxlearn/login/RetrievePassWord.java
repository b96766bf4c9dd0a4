/*
 * Lets a user set a new password for the phone number passed in the launching intent, then logs
 * them straight in. A tap on the confirm button sends the phone and password to the reset
 * endpoint. A successful reply carries a token, which is stored in the shared AppSession.
 * AccountLoadTask then uses that token to fetch the account on a background thread, filling the
 * session with the user, unread count and credentials and rebinding the push account.
 * handleLoadResult saves the user, opens the home screen and calls finishAll on the ActivityStack
 * this screen pushed itself onto; a failure at any step only shows a toast.
 */
package com.talvoro.nxlearn.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxUser;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.databean.RegisterBody;
import com.talvoro.nxlearn.databean.RegisterTokenDataBean;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ActivityStack;
import unnamed.AppSession;
import unnamed.NetworkUtil;

/**
 * 密码找回界面
 */

public class RetrievePassWord extends Activity implements View.OnClickListener
{
    private EditText newPasswordInput;
    private Button confirmButton;
    /**
     * Read from the "phone" extra in onCreate and sent unchanged in the reset body, so whatever
     * the previous screen passed is the account being reset.
     */
    private String phone;
    private ActivityStack activityStack;
    /**
     * Non-null while an account load is running; startAccountLoad uses it to ignore repeat starts,
     * and handleLoadResult sets it back to null when the task ends.
     */
    private AccountLoadTask loadTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_pass_word);
        activityStack = ActivityStack.getInstance();
        // Pushed here so that goHome() can close this screen together with the others on the stack
        // through finishAll().
        activityStack.push(this);
        bindViews();
        loadPhone();
    }

    private void bindViews(){
        newPasswordInput = findViewById(R.id.input_newpassword);
        confirmButton = findViewById(R.id.make_sure);
        confirmButton.setOnClickListener(this);
    }

    private void loadPhone(){
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case  R.id.make_sure:
                String newPassword = newPasswordInput.getText().toString();
                // Only an exactly empty string is rejected; text made only of spaces passes this
                // check and is sent as the new password.
                if(!newPassword.equals("")) {
                    resetPassword(newPassword);
                }
                else{
                    Toast.makeText(this,R.string.hint_newpassword,Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void resetPassword(String password){
        // The network check comes before the request is built, so with no connection nothing is
        // sent and only the bad_net toast appears.
        if (NetworkUtil.isNetworkAvailable(this)) {
            RegisterBody registerBody = new RegisterBody();
            registerBody.set_Phone(phone);
            registerBody.set_Password(password);
            Call<RegisterTokenDataBean> call = AppSession.getInstance().getHttp().resetPasswords(registerBody);
            call.enqueue(new Callback<RegisterTokenDataBean>() {
                @Override
                public void onResponse(Call<RegisterTokenDataBean> call, Response<RegisterTokenDataBean> response) {
                    // Any code AppSession.isHttpSuccess accepts counts here, but the body must
                    // still be present, otherwise toast4 is shown and no login follows.
                    if (AppSession.isHttpSuccess(response.code())) {
                        RegisterTokenDataBean dataBean = response.body();
                        if (dataBean != null) {
                            // The token has to be stored before the account load starts, because
                            // loadAccountInBackground reads it back from AppSession to authorize
                            // getAccount.
                            AppSession.getInstance().setToken(dataBean.getId_token());
                            // Retrofit delivers enqueue callbacks on the Android main thread,
                            // which is where an AsyncTask has to be started from.
                            startAccountLoad();
                        } else {
                            Toast.makeText(RetrievePassWord.this, R.string.toast4, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RetrievePassWord.this, getResources().getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RegisterTokenDataBean> call, Throwable t) {
                    Toast.makeText(RetrievePassWord.this, getResources().getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                }
            });
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    private void startAccountLoad() {
        // If an earlier load is still running, this reply starts no second task.
        if(loadTask != null)
            return;

        loadTask = new AccountLoadTask();
        loadTask.execute((Void) null);
    }



    /**
     * Runs loadAccountInBackground on a worker thread and hands its Boolean to handleLoadResult
     * back on the main thread.
     */
    public class AccountLoadTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params)
        {
            return loadAccountInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleLoadResult(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Runs on the worker thread and fetches the account synchronously with call.execute(). Returns
     * false with no network, a rejected or empty reply, or an IOException, and true once the
     * session is filled and both credentials are refreshed.
     */
    protected Boolean loadAccountInBackground(Void... params)
    {
        if (!NetworkUtil.isNetworkAvailable(RetrievePassWord.this))
            return false;

        Call<NxUserDto> call = AppSession.getInstance().getHttp().getAccount(AppSession.getInstance().getToken());
        try
        {
            Response<NxUserDto> response = call.execute();
            // Only exactly 200 counts here, while the reset call above accepts anything
            // isHttpSuccess() accepts, and only with an account in the body.
            if (response.code() != 200 || response.body() == null)
                return false;

            NxUserDto user = response.body();
            AppSession.getInstance().setUserDto(user);
            AppSession.getInstance().setUnreadCount(user.getUnReadCount());
            // The session keeps both the raw reply and an NxUser built from it.
            NxUser nxUser = new NxUser(user);
            AppSession.getInstance().setUser(nxUser);

            // The push alias is unbound and then bound to the account's login; both callbacks
            // ignore their outcome, so a push problem never makes this method return false.
            CloudPushService pushService = PushServiceFactory.getCloudPushService();
            pushService.unbindAccount(new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onFailed(String s, String s1) {
                }
            });
            pushService.bindAccount(user.getLogin(),new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onFailed(String s, String s1) {
                }
            });

        }
        catch (IOException e)
        {
            return false;
        }

        // Reached only after a successful fetch; both credential refreshes run here on the worker
        // thread, before true is returned.
        AppSession.getInstance().refreshPlayCredential();
        AppSession.getInstance().refreshVodCredential();

        return true;
    }

    protected void handleLoadResult(Boolean success)
    {
        // Cleared first, whatever the result, so that a later reset reply can start a fresh load.
        loadTask = null;
        if(success)
        {
            // Saved only on success, after the background step has filled the session.
            AppSession.getInstance().saveUser();
            goHome();
        }
        else
        {
            Toast.makeText(this, this.getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
        }
    }

    private void goHome()
    {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // The home screen is started before finishAll, so it opens while this screen and the rest
        // of the stack close.
        activityStack.finishAll();
    }


}
