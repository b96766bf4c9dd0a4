/*
 * Sets up process-wide services when the app starts and exposes the running Application instance
 * and a main-looper Handler to the rest of the program. onCreate loads the native libraries,
 * starts crash reporting, the HTTP client and speech services, then publishes the instance and
 * main handler. After that it starts the session, listens for screen on/off broadcasts and
 * registers for cloud push. The countdown timer runs on the field handler: scheduleTask posts it,
 * while startCountdown and stopCountdown only reset its state.
 */
package com.talvoro.nxlearn.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.aliyun.vod.common.httpfinal.QupaiHttpFinal;
import com.iflytek.cloud.SpeechUtility;
import com.talvoro.nxlearn.broadcastreceiver.ScreenStatusReceiver;
import com.tencent.bugly.crashreport.CrashReport;

import unnamed.AppSession;
import unnamed.CountdownTimer;

/**
 * Application subclass holding the process-wide instance, a main-looper Handler and a countdown
 * timer driven by handler.
 */
public class NxApp extends Application {
    /**
     * Set in onCreate and cleared in onTerminate, so getInstance returns null before onCreate has
     * reached that assignment.
     */
    private static NxApp instance;
    /**
     * Bound explicitly to the main looper in onCreate; getMainHandler returns null if called
     * earlier.
     */
    private Handler mainHandler;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the Application, and
     * countdownTimer posts through it.
     */
    Handler handler = new Handler();
    CountdownTimer countdownTimer = new CountdownTimer(handler);

    public static NxApp getInstance() {
        return instance;
    }
    public Handler getMainHandler(){
        return mainHandler;
    }
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The native libraries are loaded before any SDK is initialised, so code that needs them
        // finds them already in the process.
        System.loadLibrary("fdk-aac");
        System.loadLibrary("live-openh264");
        System.loadLibrary("svideo_alivcffmpeg");

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        QupaiHttpFinal.getInstance().initOkHttpFinal();

        SpeechUtility.createUtility(this,
                "appid=YOUR_IFLYTEK_APP_ID");

        // The instance is published only after crash reporting, HTTP and speech setup, so those
        // init calls cannot get it through getInstance.
        instance = this;
        mainHandler = new Handler(getMainLooper());
        AppSession.getInstance().initialize();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // The receiver is registered on the Application and never unregistered, so it lasts as
        // long as the process.
        registerReceiver(new ScreenStatusReceiver(), screenFilter);

        initPush(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        instance = null ;
    }

    /**
     * Each call queues another run of countdownTimer after 1000 ms.
     */
    public void scheduleTask() {
        handler.postDelayed(countdownTimer,1000);
    }

    public void stopCountdown(){
        // Neither this nor startCountdown posts to or removes from handler; a run happens only
        // through scheduleTask.
        countdownTimer.reset(true);
    }

    public void startCountdown(){
        countdownTimer.reset(false);
    }

    private void initPush(Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        // Registration completes asynchronously, and one of these callbacks reports the result
        // later.
        cloudPushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                // Reads the device id from the captured service object, not from the callback
                // argument.
                Log.e("aaaaaa","==="+cloudPushService.getDeviceId());
            }

            @Override
            public void onFailed(String s, String s1) {
                Log.d("aaaaaa", "init cloudchannel failed -- errorcode:" + s + " -- errorMessage:" + s1);

            }
        });
    }
}
