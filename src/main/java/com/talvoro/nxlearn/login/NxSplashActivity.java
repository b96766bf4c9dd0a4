/*
 * Splash screen that decides where the app goes at start. It asks the server for the current
 * version and, 2500 ms after the reply, either continues or shows an update popup when the server
 * version differs from the installed versionName. Continuing opens NxLoginActivity when AppSession
 * has no user; otherwise SplashAccountTask reloads the account with the stored token, fills the
 * session, rebinds the push account, refreshes credentials and opens HomeActivity. The pending
 * step is kept in nextStep on the app's main handler and removed on destroy. The popup's cancel
 * takes the same path as continuing, while confirm shows a toast and closes it.
 */
package com.talvoro.nxlearn.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.talvoro.nxlearn.BaseActivity;
import com.talvoro.nxlearn.HomeActivity;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.application.NxApp;
import com.talvoro.nxlearn.databean.NxUser;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.databean.VersionDataBean;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppSession;
import unnamed.NetworkUtil;

/**
@描述：闪屏  加载准备
 *
 */

public class NxSplashActivity extends BaseActivity{

    private PopupWindow mPopWindow;//升级弹框
    private Runnable nextStep;//版本回复后延时执行的下一步

    /**
     * Also the anchor view for the update popup in showUpdateDialog.
     */
    private ImageView imageView;
    /**
     * Non-null while an account load is pending; startAccountTask returns early in that case.
     */
    private SplashAccountTask accountTask = null;
    private ImageView coverImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nx_splash);
        findViews();
        initListeners();
    }

    /**
    * 初始化监听器
     *
    * */
    private void initListeners(){

    }

    private void findViews(){
        imageView = (ImageView) findViewById(R.id.imageView); //启动图片
        coverImage = (ImageView) findViewById(R.id.cover);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to this screen, so the version check and its delayed
        // navigation repeat each time unless AppSession reports isVersionChecked; the newest reply's
        // step replaces one still waiting.
        if (!AppSession.getInstance().isVersionChecked()) {
            checkVersion(); //执行版本检查
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void checkVersion() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            // Without network it shows bad_net and schedules nothing, so the splash stays until
            // the next onResume retries.
            AppSession.getInstance().getHttp().getVersion().enqueue(new Callback<VersionDataBean>() {  //执行网络请求，异步请求

                @Override
                public void onResponse(Call<VersionDataBean> call, Response<VersionDataBean> response) { //请求回调成功

                    // The HTTP status is not checked: any reply with a body is compared, and a
                    // null body shows toast4 with no navigation.
                    VersionDataBean versionDataBean = response.body(); //获取信息
                    if (versionDataBean != null) {
                        // Exact string match: a server "1.2.0" against an installed "1.2" counts
                        // as different and leads to the popup, and so does a null versionName.
                        if (versionDataBean.getVersion().equals(getVersionName(NxSplashActivity.this))) {
                            // Navigation waits 2500 ms after the reply so the splash stays
                            // visible. The choice is made when the delay ends, using whatever user
                            // AppSession holds at that moment. A step still waiting from an
                            // earlier check is dropped, so only one runs.
                            NxApp.getInstance().getMainHandler().removeCallbacks(nextStep);
                            nextStep = new Runnable() {
                                @Override
                                public void run() {
                                        if (AppSession.getInstance().getUser() == null) {
                                            Intent intent = new Intent(NxSplashActivity.this, NxLoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            //账号登录
                                            startAccountTask();
                                        }
                                }
                            };
                            NxApp.getInstance().getMainHandler().postDelayed(nextStep, 2500);
                        } else {
                            // Replaces any waiting step in the same way as the branch above, but
                            // the new step shows the update popup.
                            NxApp.getInstance().getMainHandler().removeCallbacks(nextStep);
                            nextStep = new Runnable() {
                                @Override
                                public void run() {
                                    showUpdateDialog();
                                }
                            };
                            NxApp.getInstance().getMainHandler().postDelayed(nextStep, 2500);

                        }
                    } else {
                        Toast.makeText(NxSplashActivity.this, getResources().getString(R.string.toast4), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<VersionDataBean> call, Throwable t) {
                    Log.e("==", "==");
                    Toast.makeText(NxSplashActivity.this, getResources().getString(R.string.toast4), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    // 网络改变时调用
    @Override
    public void onNetworkChanged(boolean isNetworkErr){

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The step waiting on the version reply goes with the screen.
        NxApp.getInstance().getMainHandler().removeCallbacks(nextStep);
    }

    /**
     * Reads versionName of this app's own package and returns null if the lookup throws
     * NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public class SplashAccountTask extends AsyncTask<Void, Void, Boolean>{
        /**
         * Same steps as the login screen's account task: it fetches the account with the stored
         * token, fills AppSession, rebinds push and refreshes credentials, returning false on no
         * network, a non-200 status, a null body or an IOException.
         */
        protected Boolean doInBackground(Void... params){
            if(NetworkUtil.isNetworkAvailable(NxSplashActivity.this)){
                Call<NxUserDto> call = AppSession.getInstance().getHttp().getAccount(AppSession.getInstance().getToken());
                try {
                    Response<NxUserDto> response = call.execute();   //同步
                    if (response.code() == 200 && response.body() != null){
                        NxUserDto nxUserDto = response.body(); //获取用户的电话登陆名等
                        AppSession.getInstance().setUserDto(nxUserDto);
                        AppSession.getInstance().setUnreadCount(nxUserDto.getUnReadCount());

                        NxUser nxUser = new NxUser(nxUserDto);
                        AppSession.getInstance().setUser(nxUser);

                        CloudPushService pushService = PushServiceFactory.getCloudPushService();
                        pushService.unbindAccount(new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {

                            }

                            @Override
                            public void onFailed(String s, String s1) {

                            }
                        });
                        // Binds push to the account's login right after the unbind; the callbacks
                        // do not affect the task's result.
                        pushService.bindAccount(nxUserDto.getLogin(), new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {
                                Log.e("==","==");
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
            onAccountFetched(result);
        }

        /**
         * Clears the guard on the UI thread. On failure a toast shows and the splash stays with
         * nothing else scheduled.
         */
        protected void onAccountFetched(Boolean success){
            accountTask = null;
            if(success){
                AppSession.getInstance().saveUser();
                goToHome();
            }else {
                Toast.makeText(NxSplashActivity.this,getResources().getString(R.string.error_server),Toast.LENGTH_SHORT).show();
            }
        }

        protected void onCancelled(){
            super.onCancelled();
        }
    }

    /**
     *进入主页 并销毁splash
     *
     * */
    private void goToHome(){
        Intent intent = new Intent(NxSplashActivity.this,HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 开始加载用户数据
     *
     * */
    private void startAccountTask(){
        // Guards against a second load while one is pending, for example when the delayed step and
        // the popup's cancel both lead here.
        if (accountTask != null) {
            return;
        }
        accountTask = new SplashAccountTask();
        accountTask.execute((Void)null);
    }


    /**
     * 版本升级弹起
     *
     * */
    private void showUpdateDialog(){
        // A popup left from an earlier check is closed first, so they do not stack.
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
        // Inflated with no parent, so the popup itself gives the content its full-window size.
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_update, null, false);
        // 设置PopupWindow
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //设置动画
        mPopWindow.setAnimationStyle(R.style.popwin2_anim_style);
        mPopWindow.setOutsideTouchable(false);  //设置触摸外部不消失
        mPopWindow.setTouchable(true);   // 设置可触摸弹出框
        // Placed at the window's top-left; imageView only supplies the window it is shown in.
        mPopWindow.showAtLocation(imageView, Gravity.NO_GRAVITY, 0, 0);
        //添加pop窗口关闭事件
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        TextView cancelTxt = (TextView) contentView.findViewById(R.id.cancel);
        TextView sureTxt = (TextView) contentView.findViewById(R.id.sure);

        //取消
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel skips the update and continues exactly as an up-to-date version would, by
                // opening login or loading the account.
                mPopWindow.dismiss(); //点击任业操作消失
                if (AppSession.getInstance().getUser() == null) {
                    //跳转登录界面
                    Intent intent = new Intent(NxSplashActivity.this, NxLoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    //账号登录
                    startAccountTask();

                }
            }
        });
        //确定
        sureTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm shows text15 and closes the popup without opening another screen.
                Toast.makeText(NxSplashActivity.this, getResources().getString(R.string.text15), Toast.LENGTH_SHORT).show();
                mPopWindow.dismiss();
            }
        });
    }


}
