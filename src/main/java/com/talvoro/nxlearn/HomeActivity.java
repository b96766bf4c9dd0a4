/*
 * Runs the app's home screen: four fragment pages in a ViewPager, tab buttons that switch pages
 * and each have a highlight bar, and a popup that opens the recorder or the local-video picker.
 * onCreate registers with WeChat, builds the views and pages, asks for missing permissions,
 * queries a hot-fix patch and fetches a Baidu speech token in the background. Page changes and tab
 * clicks keep AppSession's video-playing flag in step with the player page, and the popup reads
 * that flag. The unread badge is filled from AppSession at start and on tick 99, and a second back
 * press uploads statistics before finishing.
 */
package com.talvoro.nxlearn;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvoro.nxlearn.databean.BDTokenDataBean;
import com.talvoro.nxlearn.databean.StatisticsBody;
import com.talvoro.nxlearn.databean.StatisticsDataBean;
import com.talvoro.nxlearn.hotwork.NxHotWordsFragment;
import com.talvoro.nxlearn.login.control.AppFragmentPageAdapter;
import com.talvoro.nxlearn.love.control.NxLoveFragment;
import com.talvoro.nxlearn.personinfo.control.NxPersonInfoFragment;
import com.talvoro.nxlearn.player.control.NxPlayerFragment;
import com.talvoro.nxlearn.recorder.view.LocalVideoActivity;
import com.talvoro.nxlearn.recorder.view.NxRecorderActivity;
import com.talvoro.nxlearn.utility.NxHttp;
import com.taobao.sophix.SophixManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.ActivityStack;
import unnamed.AppSession;
import unnamed.LocalStorageUtils;
import unnamed.TickDispatcher;
import unnamed.TickListener;

/**
 * Implementing TickListener lets the dispatcher call onTick on this activity once initFragments
 * has registered it.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener,TickListener{
    private FrameLayout fragmentLayout;

    private Button btnFrontPage, btnVideo,btnLike, btnMe;
    private View highlightFrontPage, highlightVideo,highlightLike, highlightMe;
    private ImageView btnRecorder;
    private RelativeLayout recorderLayout;
    private ViewPager bootPage;

    private NxHotWordsFragment hotWordsFragment; //首页碎语片段
    private NxPlayerFragment playerFragment; //播放器片段
    private NxLoveFragment loveFragment; //赞片段
    private NxPersonInfoFragment personInfoFragment; //个人中心片段

    private List<Fragment> fragments; //管理所有片段
    private List<View> highlights; //管理选项卡下方横线
    private FragmentManager fragmentManager; //安卓自带片段管理器
    private PopupWindow popupWindow; //视频录制选择弹窗

    private ViewPager fragmentPager;
    /**
     * Holds the page number counted from one: onPageSelected stores index + 1, so selecting the
     * player page (index 1) sets it to 2.
     */
    private int currentPage = 1; //当前片段页
    private TextView messageCount;
    /**
     * Cleared on every page selection, so changing page between two back presses makes the next
     * press warn again instead of exiting.
     */
    private boolean exitPending = false; //二次点击后退退出标志
    private boolean firstPlay = true;

    //百度语音识别APPkey
    private String apiKey = "BAIDU_API_KEY_PLACEHOLDER";
    //百度语音识别秘钥
    private String secretKey = "BAIDU_SECRET_KEY_PLACEHOLDER";
    //百度语音识别token
    String accessToken;

    // 权限相关
    private List<String> missingPermissions = new ArrayList<>();
    /**
     * The whole array of five permissions is sent to the system even when only some are missing,
     * so grantResults has one entry for each of them.
     */
    String requiredPermissions[] = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    //微信SDK接口
    private IWXAPI wxApi;

    //初始化微信api
    private void initWxApi() {
        wxApi= WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and initViews must run
        // before initFragments, which uses messageCount, the highlight views and fragmentPager;
        // swapping those calls would leave the fields null.
        setContentView(R.layout.activity_home);

        //开启硬件加速
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        //将活动加入栈
        ActivityStack.getInstance().push(this);

        //初始化微信接口
        initWxApi();
        //初始化视图
        initViews();
        //初始化片段
        initFragments();

        //查询并加载热修复补丁
        SophixManager.getInstance().queryAndLoadNewPatch();

        // The token request is asynchronous, so accessToken and the session token stay unset until
        // a response with a body arrives, and stay unset on failure.
        fetchBaiduToken();
    }

    //初始化视图
    private void initViews() {
        fragmentLayout = (FrameLayout) findViewById(R.id.fragment_layout);
        btnFrontPage = (Button) findViewById(R.id.btn_font_page);
        btnVideo = (Button) findViewById(R.id.btn_video);
        btnLike = (Button) findViewById(R.id.btn_like);
        btnMe = (Button) findViewById(R.id.btn_me);
        highlightFrontPage = findViewById(R.id.highlight_front_page);
        highlightVideo = findViewById(R.id.highlight_vip_user);
        highlightLike = findViewById(R.id.highlight_like);
        highlightMe = findViewById(R.id.highlight_me);
        btnRecorder = (ImageView) findViewById(R.id.btn_recorder);
        recorderLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        fragmentPager = (ViewPager)findViewById(R.id.fragment_pager);
        messageCount = (TextView)findViewById(R.id.message_count);
        //启动引导页
        bootPage = (ViewPager)findViewById(R.id.boot_page);

        // This activity handles all five click targets itself; onClick tells them apart by view
        // id.
        btnFrontPage.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btnLike.setOnClickListener(this);
        btnMe.setOnClickListener(this);
        recorderLayout.setOnClickListener(this);

    }
    //初始化片段
    private void initFragments() {
        // The badge shows the count as text when it is nonzero and is removed from the layout
        // (GONE) when it is zero; onTick repeats the same check.
        int messCount = AppSession.getInstance().getUnreadCount();
        if (messCount != 0){
            messageCount.setText(messCount + "");
            messageCount.setVisibility(View.VISIBLE);
        } else {
            messageCount.setVisibility(View.GONE);
        }

        // After this registration, onTick receives the dispatcher's ticks and refreshes the badge.
        TickDispatcher.getInstance().addListener(this);

        hotWordsFragment = new NxHotWordsFragment();
        loveFragment = new NxLoveFragment();
        personInfoFragment = new NxPersonInfoFragment();
        playerFragment = new NxPlayerFragment();

        // The order of this list sets the page indexes: 0 front page, 1 player, 2 likes, 3
        // personal center. onClick, onPageSelected and startPlayback all rely on index 1 being the
        // player.
        fragments = new ArrayList<>();
        fragments.add(hotWordsFragment);
        fragments.add(playerFragment);
        fragments.add(loveFragment);
        fragments.add(personInfoFragment);

        // Added in the same order as the fragments, so that highlights.get(i) is the bar under the
        // tab for page i.
        highlights = new ArrayList<>();
        highlights.add(highlightFrontPage);
        highlights.add(highlightVideo);
        highlights.add(highlightLike);
        highlights.add(highlightMe);


        // Measures a five-character sample at size 20, halves the width and truncates it to an int
        // before storing it in the session; for example, a width of 101 is stored as 50.
        AppSession.setHotWordHalfWidth((int) (LocalStorageUtils.measureTextWidth("这是五个字", 20) / 2.0F));
        fragmentManager = this.getSupportFragmentManager();
        fragmentPager.setAdapter(new AppFragmentPageAdapter(fragmentManager,fragments));
        // A limit of 4 with only four pages keeps every fragment attached while it is off screen,
        // so the player fragment survives visits to the other tabs.
        fragmentPager.setOffscreenPageLimit(4);

        // ViewPager does not report the starting page 0 through onPageSelected, which is why the
        // front-page highlight is made visible by hand after this listener is set.
        fragmentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // 选项卡下方横线
                for (View v : highlights) {
                    v.setVisibility(View.GONE);
                }
                // Hiding every bar first and then showing only bar i leaves exactly one bar
                // visible whatever the previous page was.
                highlights.get(i).setVisibility(View.VISIBLE);

                if(i == 1) { // 启动/继续视频播放
                    // The first time the player page is selected it only sets the video-playing flag.
                    // Later visits resume playback. Leaving any page pauses the player only after
                    // it has been shown once.
                    if(firstPlay) {
                        firstPlay = false;
                        AppSession.getInstance().setVideoPlaying(true);
                    } else {
                        playerFragment.resumePlayer();
                        AppSession.getInstance().setVideoPlaying(true);
                    }
                } else {
                    if(!firstPlay) {
                        playerFragment.pausePlayer();
                        AppSession.getInstance().setVideoPlaying(false);
                    }
                }
                currentPage = i+1;
                exitPending = false;
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // 默认显示首页的选项卡
        highlightFrontPage.setVisibility(View.VISIBLE);
        // 初始化获取权限
        missingPermissions = new ArrayList<>();
        // Runs only after the pager and listeners are in place, so the system permission dialog
        // appears over a fully built screen.
        requestPermissions();
    }

    /**
     * 申请相关权限
     */
    private void requestPermissions() {
        // Cleared first so that each call rebuilds the list from the current grants instead of
        // appending duplicates.
        missingPermissions.clear();
        for (int i = 0; i < requiredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(requiredPermissions[i]);
            }
        }
        if (missingPermissions.size() > 0) {
            // Request code 100 links this request to the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,requiredPermissions,100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean anyDenied = false;
        // Only results for code 100 are inspected; a single denied entry, such as camera refused
        // while the other four are granted, is enough to show the one toast.
        if (requestCode == 100) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    anyDenied = true;
                }
            }
        }
        if (anyDenied){
            Toast.makeText(this,"不通过全部权限部分功能受限",Toast.LENGTH_SHORT).show();
        }
    }

    //onclick处理各个按钮事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_font_page:
                // Tabs 0, 2 and 3 switch only while isNavigationEnabled is true; the video tab always
                // switches. Passing false switches without the scroll animation.
                if (AppSession.getInstance().isNavigationEnabled()) {
                    fragmentPager.setCurrentItem(0,false);
                    AppSession.getInstance().setVideoPlaying(false);
                }
                break;
            case R.id.btn_video:

                fragmentPager.setCurrentItem(1,false);
                // This screen sets the video-playing flag true only when the video page is shown. The
                // popup reads it to decide the style extra.
                AppSession.getInstance().setVideoPlaying(true);
                break;
            case R.id.btn_like:
                if(AppSession.getInstance().isNavigationEnabled()) {
                    fragmentPager.setCurrentItem(2,false);
                    AppSession.getInstance().setVideoPlaying(false);
                }
                break;
            case R.id.btn_me:
                if (AppSession.getInstance().isNavigationEnabled()) {
                    fragmentPager.setCurrentItem(3,false);
                    AppSession.getInstance().setVideoPlaying(false);
                }
                break;

            case R.id.relativeLayout:
                showUploadVideoPopup(); //点击中间的按钮弹出视频录制选择弹窗
                break;

            default:
                break;
        }
    }
    /**
     * Makes all four tab buttons clickable again.
     */
    public void setTabsClickable() {
        btnFrontPage.setClickable(true);
        btnLike.setClickable(true);
        btnMe.setClickable(true);
        btnVideo.setClickable(true);
    }
    public void startPlayback() {
        // The feed is marked loaded before switching to the player page and starting
        // playback.
        AppSession.getInstance().setFeedLoaded(true);
        // 启动/继续播放
        fragmentPager.setCurrentItem(1,false);
        // The refresh comes after the page switch, so the player page is already current when its
        // adapter is refreshed.
        playerFragment.refreshAdapter();
    }
    @Override
    public void onBackPressed() {
        // The first back press only warns and arms exitPending. The second releases the player,
        // clears the feed-loaded flag, uploads statistics and finishes.
        if (exitPending) {
            playerFragment.releasePlayer();
            AppSession.getInstance().setFeedLoaded(false);
            // 上传数据
            uploadStatistics();
        } else {
            Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
            // The flag stays set until a page change clears it, so the second press can come at
            // any time while the user stays on the same page.
            exitPending = true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // System.exit(0) ends the whole process once the activity is destroyed, which also ends
        // every other activity on the stack and drops all in-memory session state.
        System.exit(0);
    }

    //获取百度语音识别Token
    private void fetchBaiduToken(){
        // Builds a new Retrofit client on every call. The base URL comes from the nxlearn.baidu
        // system property, or the Baidu AI endpoint when that property is not set, and Gson maps
        // the JSON reply into BDTokenDataBean.
        NxHttp http = new Retrofit.Builder()
                .baseUrl(System.getProperty("nxlearn.baidu", "https://aip.baidubce.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(NxHttp.class);
        Call<BDTokenDataBean> call = http.getBDToken();
        call.enqueue(new Callback<BDTokenDataBean>() {
            @Override
            public void onResponse(Call<BDTokenDataBean> call, Response<BDTokenDataBean> response) {
                // Retrofit returns a null body for non-2xx responses, so an error status leaves
                // the token unset, just as onFailure does.
                BDTokenDataBean bdTokenBean = response.body();
                if (bdTokenBean != null) {
                    // The token is also stored in the session through setBaiduToken.
                    accessToken = bdTokenBean.getAccess_token();
                    AppSession.getInstance().setBaiduToken(accessToken);
                }
            }

            @Override
            public void onFailure(Call<BDTokenDataBean> call, Throwable throwable) {
            }
        });
    }
    @Override
    public void onTick(int tick) {
        // Only tick value 99 refreshes the badge; every other tick is ignored.
        if(tick == 99) {
            int messCount = AppSession.getInstance().getUnreadCount();
            if (messCount != 0) {
                messageCount.setText(messCount + "");
                messageCount.setVisibility(View.VISIBLE);
            } else {
                messageCount.setVisibility(View.GONE);
            }
        }
    }

    private void uploadStatistics( ) {
        // The body combines the total elapsed time with the per-video durations taken from the
        // session timer.
        final StatisticsBody body = new StatisticsBody();
        body.setWatchTime(AppSession.getInstance().getElapsedTime());
        body.setUserWatchVideoMap(AppSession.getInstance().getTimer().getDurations());
        // finish waits for the upload's answer, since onDestroy ends the process; both callbacks
        // ignore the outcome.
        AppSession.getInstance().getHttp().uploadStatistics(AppSession.getInstance().getToken(), body).enqueue(new Callback<List<StatisticsDataBean>>() {
            @Override
            public void onFailure(Call<List<StatisticsDataBean>> call, Throwable throwable) {
                finish();
            }

            @Override
            public void onResponse(Call<List<StatisticsDataBean>> call, Response<List<StatisticsDataBean>> response) {
                finish();
            }
        });
    }


    //视频拍摄选择弹窗
    private void showUploadVideoPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_changephoto, null, false);
        // Passing true as the fourth argument makes the popup focusable, so it takes key and touch
        // input while shown, and its MATCH_PARENT sizes cover the screen.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // recorderLayout serves only to supply the window token; NO_GRAVITY with offsets 0,0
        // places the popup at the window's top-left corner, which its full size then fills.
        popupWindow.showAtLocation(recorderLayout, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        TextView topText = (TextView) contentView.findViewById(R.id.top_text);
        TextView bottomText = (TextView) contentView.findViewById(R.id.bottom_text);
        TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
        // The two option labels come from string resources and are set each time the popup is
        // built, since the layout is inflated again on every call.
        topText.setText(getResources().getString(R.string.upload_recoder));
        bottomText.setText(getResources().getString(R.string.upload_localvideo));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the popup and starts nothing.
                popupWindow.dismiss();
            }
        });
        topText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, NxRecorderActivity.class);
                // recorder_status 1 is sent every time; only the style extra depends on the
                // video-playing flag.
                intent.putExtra("recorder_status", 1);
                // The style extra 2 is added only while the video-playing flag is set.
                if(AppSession.getInstance().isVideoPlaying()) {
                    intent.putExtra("style", 2);
                }
                startActivity(intent);
                // Dismissed after startActivity, so the popup closes as the recorder opens.
                popupWindow.dismiss();
            }
        });
        bottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, LocalVideoActivity.class);
                // Same rule as the recorder option: the style extra 2 is added only while
                // a video is playing.
                if(AppSession.getInstance().isVideoPlaying()) {
                    intent.putExtra("style", 2);
                }
                startActivity(intent);
                // Dismissed in the same way as the recorder option, after the local-video screen
                // has been started.
                popupWindow.dismiss();
            }
        });

    }
}
