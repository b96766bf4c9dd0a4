/*
 * Shows the member's profile page. It fills the views with the session user's details, an
 * unread-message badge, an image banner and three membership plans whose prices come from the
 * server, and offers popups for paying, adding a friend and sending feedback. onActivityCreated
 * binds the views and then calls loadUserInfo, which fills them, registers with TickDispatcher and
 * starts the product request; onTick later redraws the same views when tick 3 or 99 arrives. A
 * plan tap sets selectedPlan, and the pay popup passes it to submitOrder, whose reply goes either
 * to the Alipay SDK on a worker thread (result back through payHandler) or to wxApi. Returning
 * from the message screen runs AccountLoadTask, which reloads the account and then fires tick 99.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.ChangeInfoDataBean;
import com.talvoro.nxlearn.databean.FeedBackBody;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.databean.OrderBody;
import com.talvoro.nxlearn.databean.OrderDataBean;
import com.talvoro.nxlearn.databean.ProductDataBean;
import com.talvoro.nxlearn.utility.ShapeImageView;
import com.talvoro.nxlearn.zxing.activity.CaptureActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.Glide;
import unnamed.TickListener;
import unnamed.TickDispatcher;
import unnamed.AppSession;
import unnamed.NetworkUtil;
import unnamed.ToastUtils;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 说明：会员个人中心页
 */
public class NxPersonInfoFragment extends Fragment implements OnClickListener, TickListener, OnBannerListener {
    private RelativeLayout perfectInfoLayout;
    private ImageView cancelPerfectButton;
    private ShapeImageView memberImage;
    private TextView memberName;
    private TextView memberNumber;
    private TextView memberStateText;
    private TextView fullInfoButton;
    private TextView messageButton;
    private TextView addFriendButton;
    private TextView messageCountText;
    private TextView infoPerfectionText;
    private Banner banner;
    private List<Integer> bannerImages;
    private List<String> bannerTitles;
    private BannerImageLoader bannerLoader;
    private TextView stageText;
    private TextView gradeText;
    private TextView feedbackButton;

    /**
     * Markers for the month, season and year plans; showLevelView makes the chosen one VISIBLE and
     * the other two INVISIBLE.
     */
    private View oneLevelView;
    private View twoLevelView;
    private View threeLevelView;
    private TextView monthCardText;
    private TextView seasonCardText;
    private TextView yearCardText;
    private TextView payButton;
    private LinearLayout monthLayout;
    private LinearLayout seasonLayout;
    private LinearLayout yearLayout;
    /**
     * Shared by every popup helper, and each new popup overwrites it. Async callbacks in
     * searchFriend and submitFeedback dismiss whatever popup the field holds when their reply
     * arrives.
     */
    private PopupWindow popupWindow;
    /**
     * Index 0, 1 and 2 hold the month, season and year products. Every price read checks that the
     * size is exactly 3 before indexing, so an empty or pending list leaves the labels untouched.
     */
    private List<ProductDataBean> productList;
    /**
     * The plan number runs from 1 to 3 and matches productList index 0 to 2. It is sent as the
     * product id in submitOrder. It starts at 1, so loadProducts first labels the pay button with
     * the first product's price.
     */
    private int selectedPlan = 1;

    /**
     * Written by submitOrder's response callback and read afterwards by the pay runnables on their
     * worker threads.
     */
    private OrderDataBean orderData;

    /**
     * Created and registered in loadUserInfo, so a WeChat payment works only after that call has
     * run.
     */
    private IWXAPI wxApi;

    /**
     * Non-null while an AccountLoadTask is in flight. refreshAccount refuses to start a second
     * one, and onAccountLoaded sets the field back to null.
     */
    private AccountLoadTask accountTask = null;

    /**
     * Receives the Alipay result map posted from the pay thread, so the toasts are shown on this
     * handler's looper thread and not on the worker.
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message message) {
            // The map comes from PayTask.payV2. Each listed status code maps to one string
            // resource, and a status not in the chain shows no toast at all.
            Map<String, String> payResult = (Map<String, String>) message.obj;
            String resultStatus = payResult.get("resultStatus");
            if (resultStatus.equals("9000")) {
                Toast
                        .makeText(getActivity(), getResources().getString(R.string.ali_pay_success), Toast.LENGTH_LONG)
                        .show();
            } else if (resultStatus.equals("8000")) {
                Toast
                        .makeText(getActivity(), getResources().getString(R.string.ali_pay_dealwith),
                                Toast.LENGTH_LONG)
                        .show();
            } else if (resultStatus.equals("4000")) {
                Toast
                        .makeText(getActivity(), getResources().getString(R.string.ali_pay_bad), Toast.LENGTH_LONG)
                        .show();
            } else if (resultStatus.equals("5000")) {
                Toast
                        .makeText(getActivity(), getResources().getString(R.string.ali_pay_repeat), Toast.LENGTH_LONG)
                        .show();
            } else if (resultStatus.equals("6001")) {
                Toast
                        .makeText(getActivity(), getResources().getString(R.string.ali_pay_cancel), Toast.LENGTH_LONG)
                        .show();
            } else if (resultStatus.equals("6002")) {
                Toast
                        .makeText(getActivity(), getResources().getString(R.string.ali_pay_badnet), Toast.LENGTH_LONG)
                        .show();
            } else if (resultStatus.equals("6004")) {
                Toast
                        .makeText(getActivity(), getResources().getString(R.string.ali_pay_not_know),
                                Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without being attached. initViews later finds its children through
        // the activity, which works once this view is in the activity's hierarchy.
        View view = inflater.inflate(R.layout.fragment_nx_personinfo, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before loadUserInfo, which writes into every view field that this call assigns.
        initViews();
        loadUserInfo();
    }

    /**
     * Every lookup goes through getActivity().findViewById, so the ids are searched across the
     * whole activity window and not only this fragment's layout. The last block routes all
     * tappable views to the single onClick switch.
     */
    private void initViews() {
        perfectInfoLayout = (RelativeLayout) getActivity().findViewById(R.id.perfect_info);
        cancelPerfectButton = (ImageView) getActivity().findViewById(R.id.cancel_perfect);
        memberImage = (ShapeImageView) getActivity().findViewById(R.id.member_image1);
        memberName = (TextView) getActivity().findViewById(R.id.member_name1);
        memberNumber = (TextView) getActivity().findViewById(R.id.member_number1);
        memberStateText = (TextView) getActivity().findViewById(R.id.member_state1);
        fullInfoButton = (TextView) getActivity().findViewById(R.id.full_info);
        messageButton = (TextView) getActivity().findViewById(R.id.message);
        addFriendButton = (TextView) getActivity().findViewById(R.id.add_friend);
        messageCountText = (TextView) getActivity().findViewById(R.id.message_count);
        infoPerfectionText = (TextView) getActivity().findViewById(R.id.info_perfection);
        banner = (Banner) getActivity().findViewById(R.id.banner);
        stageText = (TextView) getActivity().findViewById(R.id.stage);
        gradeText = (TextView) getActivity().findViewById(R.id.grade);
        feedbackButton = (TextView) getActivity().findViewById(R.id.feedback);
        // Level view 图标
        oneLevelView = getActivity().findViewById(R.id.one_level_view);
        twoLevelView = getActivity().findViewById(R.id.two_level_view);
        threeLevelView = getActivity().findViewById(R.id.three_level_view);
        // 价格
        monthCardText = (TextView) getActivity().findViewById(R.id.month_card);
        seasonCardText = (TextView) getActivity().findViewById(R.id.season_card);
        yearCardText = (TextView) getActivity().findViewById(R.id.year_card);
        // 支付
        payButton = (TextView) getActivity().findViewById(R.id.pay);
        // Level view 布局
        monthLayout = (LinearLayout) getActivity().findViewById(R.id.mouth_layout);
        seasonLayout = (LinearLayout) getActivity().findViewById(R.id.season_layout);
        yearLayout = (LinearLayout) getActivity().findViewById(R.id.year_layout);

        // Each of these listeners is this fragment, so onClick tells them apart by view id.
        cancelPerfectButton.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        seasonLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        fullInfoButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
        memberImage.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
    }

    private void loadUserInfo() {
        // The session value from getUnreadCount is shown as the unread message count, and zero hides
        // the badge.
        int messageCounts = AppSession.getInstance().getUnreadCount();
        if (messageCounts != 0) {
            messageCountText.setVisibility(View.VISIBLE);
            messageCountText.setText(messageCounts + "");
        } else {
            messageCountText.setVisibility(View.GONE);
        }
        // The matching removeListener is in onDestroy. Until then onTick redraws the profile on
        // tick 3 and the badge on tick 99.
        TickDispatcher.getInstance().addListener(this);
        // The same id string is passed to createWXAPI and registerApp; both must be done before
        // wxApi.sendReq in submitOrder.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // With no session user the profile views keep their layout text, but products and the
        // banner are still set up below.
        NxUserDto nxUserDto = AppSession.getInstance().getUserDto();
        if (nxUserDto != null) {
            if (nxUserDto.getImageUrl() != null) {
                Glide.with(getActivity()).load(nxUserDto.getImageUrl()).apply(AppSession.defaultImageOptions()).into(memberImage);
            } else {
                Glide.with(getActivity()).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions()).into(memberImage);
            }
            if (nxUserDto.getName() != null) {
                memberName.setText(nxUserDto.getName());
            } else {
                memberName.setText(getResources().getString(R.string.not_setup));
            }
            if (nxUserDto.getLogin() != null) {
                memberNumber.setText(nxUserDto.getLogin());
            } else {
                memberNumber.setText(getResources().getString(R.string.not_get));
            }
            // Stage and grade are written only when a name exists; otherwise the text from the
            // layout stays.
            if (nxUserDto.getStage().getName() != null) {
                stageText.setText(nxUserDto.getStage().getName());
            }
            if (nxUserDto.getGrade().getName() != null) {
                gradeText.setText(nxUserDto.getGrade().getName());
            }
            // A VIP whose expiry string is null or empty leaves memberStateText unchanged.
            if (nxUserDto.isVip()) {
                String expiredDate = nxUserDto.getExpiredDate();
                if ((expiredDate != null) && !"".equals(expiredDate)) {
                    // The expiry string is read as seconds and multiplied by 1000 because Date
                    // takes milliseconds; for example "1500" becomes 1500000 ms.
                    long expirySeconds = Long.parseLong(expiredDate);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                    String dateTime = sdf.format(new Date(expirySeconds * 1000));
                    memberStateText.setText(dateTime + "后过期");
                }
            } else {
                memberStateText.setText(getResources().getString(R.string.not_member));
            }
            // Zero missing fields hides the prompt. Otherwise the count goes into text8 as count /
            // 8.0 * 100 cut to an int: 2 gives 25.0, so "25", and 1 gives 12.5, so "12".
            int count = countIncompleteInfo(nxUserDto);
            if (count == 0) {
                perfectInfoLayout.setVisibility(View.GONE);
            } else {
                infoPerfectionText.setText(getResources().getString(R.string.text8, Integer.toString((int) (count / 8.0 * 100.0))));
            }
        }
        // The request is async, so the plan prices and the pay button label appear only when
        // loadProducts' callback runs.
        loadProducts();
        // 轮播图
        initBannerData();
        // Loader, style, titles, delay, autoplay and images are all set before start(); the delay
        // is 3000 ms per slide.
        bannerLoader = new BannerImageLoader();
        //设置样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE);
        //设置图片加载器
        banner.setImageLoader(bannerLoader);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置标题集合
        banner.setBannerTitles(bannerTitles);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置指示器位置
        banner.setIndicatorGravity(BannerConfig.CENTER);
        //设置图片集合
        banner.setImages(bannerImages)
                //设置点击监听
                .setOnBannerListener(this)
                .start();
    }

    /**
     * The image and title lists both get three entries, so each slide has a title at the same
     * position. Every image uses the same drawable and every title is empty.
     */
    private void initBannerData() {
        bannerImages = new ArrayList<>();
        bannerTitles = new ArrayList<>();
        bannerImages.add(R.drawable.test_head_image);
        bannerImages.add(R.drawable.test_head_image);
        bannerImages.add(R.drawable.test_head_image);
        bannerTitles.add("");
        bannerTitles.add("");
        bannerTitles.add("");
    }

    @Override
    public void OnBannerClick(int position) {
        // position is zero-based, so the first slide (position 0) shows as 1 in the toast.
        Toast.makeText(getActivity(), "你点了第" + (position + 1) + "张轮播图", Toast.LENGTH_SHORT).show();
    }

    /**
     * Counts which of name, image url, gender and school are null, giving a result from 0 to 4.
     * loadUserInfo turns that count into the percentage shown in the prompt.
     */
    private int countIncompleteInfo(NxUserDto nxUserDto) {
        int count = 0;
        if (nxUserDto.getName() == null) {
            count++;
        }
        if (nxUserDto.getImageUrl() == null) {
            count++;
        }
        if (nxUserDto.getGender() == null) {
            count++;
        }
        if (nxUserDto.getSchool() == null) {
            count++;
        }
        return count;
    }

    /**
     * Each branch acts only when its own marker is INVISIBLE. Re-tapping the current plan
     * therefore changes nothing, a marker in GONE state is never switched on, and a level outside
     * 1 to 3 does nothing.
     */
    private void showLevelView(int level) {
        if (level == 1 && oneLevelView.getVisibility() == View.INVISIBLE) {
            oneLevelView.setVisibility(View.VISIBLE);
            twoLevelView.setVisibility(View.INVISIBLE);
            threeLevelView.setVisibility(View.INVISIBLE);
        }
        if (level == 2 && twoLevelView.getVisibility() == View.INVISIBLE) {
            oneLevelView.setVisibility(View.INVISIBLE);
            twoLevelView.setVisibility(View.VISIBLE);
            threeLevelView.setVisibility(View.INVISIBLE);
        }
        if (level == 3 && threeLevelView.getVisibility() == View.INVISIBLE) {
            oneLevelView.setVisibility(View.INVISIBLE);
            twoLevelView.setVisibility(View.INVISIBLE);
            threeLevelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_perfect:
                perfectInfoLayout.setVisibility(View.GONE);
                break;
            case R.id.member_image1:
            // The avatar and the full-info button both open the profile edit screen.
            case R.id.full_info:
                startActivity(new Intent(getActivity(), NxChangeInfoActivity.class));
                break;
            case R.id.message:
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                // Request code 200 is matched in onActivityResult, which refreshes the account and
                // unread count whatever the result code is.
                startActivityForResult(intent, 200);
                break;
            case R.id.mouth_layout:
                showLevelView(1);
                // These cases read productList by fixed index, so the pay button shows the plan's
                // price only once all three products are loaded; loadProducts labels it with the
                // chosen plan's price when they arrive later.
                if (productList != null && productList.size() == 3) {
                    payButton.setText(getResources().getString(R.string.go_to_pay, Integer.toString(productList.get(0).getPrice())));
                }
                // selectedPlan is set even before prices arrive, so loadProducts can label the pay
                // button with this plan once they do.
                selectedPlan = 1;
                break;
            case R.id.season_layout:
                showLevelView(2);
                if (productList != null && productList.size() == 3) {
                    payButton.setText(getResources().getString(R.string.go_to_pay, Integer.toString(productList.get(1).getPrice())));
                }
                selectedPlan = 2;
                break;
            case R.id.year_layout:
                showLevelView(3);
                if (productList != null && productList.size() == 3) {
                    payButton.setText(getResources().getString(R.string.go_to_pay, Integer.toString(productList.get(2).getPrice())));
                }
                selectedPlan = 3;
                break;
            case R.id.pay:
                // No order is sent here; submitOrder runs only when a payment type is chosen in
                // the popup.
                showPayTypeDialog();
                break;
            case R.id.add_friend:
                showAddFriendDialog();
                break;
            case R.id.feedback:
                showFeedbackDialog();
                break;
        }
    }

    // 获取产品列表
    private void loadProducts() {
        if ((getActivity() != null) && NetworkUtil.isNetworkAvailable(getActivity())) {
            // The list is reset to empty before the request, so plan taps made while it is pending
            // see size 0 and skip the price label.
            productList = new ArrayList<>();
            Call<List<ProductDataBean>> productCall = AppSession.getInstance().getHttp().getProducts(AppSession.getInstance().getToken());
            productCall.enqueue(new Callback<List<ProductDataBean>>() {
                @Override
                public void onResponse(Call<List<ProductDataBean>> apiCall, Response<List<ProductDataBean>> listApiResponse) {
                    // A success code with a list whose size is not 3 changes no labels and shows
                    // no error.
                    if (AppSession.isHttpSuccess(listApiResponse.code())) {
                        productList = listApiResponse.body();
                        if (productList != null && productList.size() == 3) {
                            monthCardText.setText(getResources().getString(R.string.mouth_money, Integer.toString(productList.get(0).getPrice())));
                            seasonCardText.setText(getResources().getString(R.string.mouth_money, Integer.toString(productList.get(1).getPrice())));
                            yearCardText.setText(getResources().getString(R.string.mouth_money, Integer.toString(productList.get(2).getPrice())));
                            // The pay button shows the chosen plan's price: the first product's for
                            // the default plan 1, another if a plan was tapped before they came.
                            payButton.setText(getResources().getString(R.string.go_to_pay, Integer.toString(productList.get(selectedPlan - 1).getPrice())));
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<ProductDataBean>> apiCall, Throwable throwable) {
                    // Network failures and non-success codes both show the same server-error
                    // toast.
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // When there is no activity or no network, no request is made.
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    // 提交订单，payType：1 支付宝，2 微信
    private void submitOrder(int p, final int payType) {
        // Without a usable address the method returns at once: no request is sent and no toast is
        // shown. The check also covers the literal text "null".
        String clientIp = getClientIp();
        if (clientIp == null || "null".equals(clientIp)) {
            return;
        }
        OrderBody orderBody = new OrderBody();
        // The two payment branches fill the same fields with the same values and differ only in
        // the vendor, "ali" or "wx". The product id p is the plan number 1 to 3.
        if (payType == 1) {
            orderBody.setCustomeId(AppSession.getInstance().getUser().getId());
            orderBody.setPayType("APP");
            orderBody.setPId(p);
            orderBody.setTIp(clientIp);
            orderBody.setVender("ali");
        } else if (payType == 2) {
            orderBody.setCustomeId(AppSession.getInstance().getUser().getId());
            orderBody.setPayType("APP");
            orderBody.setPId(p);
            orderBody.setTIp(clientIp);
            orderBody.setVender("wx");
        }
        Call<OrderDataBean> orderCall = AppSession.getInstance().getHttp().getOrder(AppSession.getInstance().getToken(), orderBody);
        orderCall.enqueue(new Callback<OrderDataBean>() {
            @Override
            public void onResponse(Call<OrderDataBean> apiCall, Response<OrderDataBean> orderDataBeanApiResponse) {
                // The reply is kept in orderData for the runnables below. A null body or an empty
                // prepay id shows toast4 and stops there.
                orderData = orderDataBeanApiResponse.body();
                if (orderData == null || orderData.getPrepayId().equals("")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.toast4), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (payType == 1) {
                    // For Alipay, the prepay id is passed to payV2 on a new thread. The result map
                    // travels back as msg.obj to payHandler, which shows the toast.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask aliPay = new PayTask(getActivity());
                            Map<String, String> result = aliPay.payV2(orderData.getPrepayId(), true);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            payHandler.sendMessage(msg);
                        }
                    };
                    // 在子线程中发起支付
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else if (payType == 2) {
                    // The WeChat request is built from the order fields, with the fixed package
                    // value "Sign=WXPay", and sent through wxApi. The SDK reports the outcome
                    // elsewhere, not through payHandler.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            final PayReq request = new PayReq();
                            request.appId = orderData.getAppId();
                            request.partnerId = orderData.getMchId();
                            request.prepayId = orderData.getPrepayId();
                            request.packageValue = "Sign=WXPay";
                            request.nonceStr = orderData.getNonceStr();
                            request.timeStamp = orderData.getTimeStamp();
                            request.sign = orderData.getSign();
                            wxApi.sendReq(request);
                        }
                    };
                    // 在子线程中发起支付
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }

            @Override
            public void onFailure(Call<OrderDataBean> apiCall, Throwable throwable) {

            }
        });
    }

    // 获取客户端IP地址
    private String getClientIp() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            return intToIp(ipAddress);
        } else {
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                return getLocalIpAddress();
            }
        }
        return null;
    }

    private String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    // 获取本机第一个非回环地址
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    // 显示支付方式选择框
    private void showPayTypeDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View popupWindowView = layoutInflater.inflate(R.layout.pop_paytype, null, false);
        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(popupWindowView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.showAtLocation(payButton, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        // 获取布局控件
        RelativeLayout topLayout = (RelativeLayout) popupWindowView.findViewById(R.id.top_layout);
        RelativeLayout bottomLayout = (RelativeLayout) popupWindowView.findViewById(R.id.bottom_layout);
        TextView cancelButton = (TextView) popupWindowView.findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        topLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder(selectedPlan, 2);
            }
        });

        bottomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder(selectedPlan, 1);
            }
        });
    }

    // 显示添加好友对话框
    private void showAddFriendDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View popupWindowView = layoutInflater.inflate(R.layout.pop_add_friend_type, null, false);
        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(popupWindowView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.showAtLocation(payButton, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        // 获取布局控件
        RelativeLayout topLayout = (RelativeLayout) popupWindowView.findViewById(R.id.top_layout);
        RelativeLayout bottomLayout = (RelativeLayout) popupWindowView.findViewById(R.id.bottom_layout);
        TextView cancelButton = (TextView) popupWindowView.findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        topLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Scanning starts here, or a camera permission request if access is not yet
                // granted; the result comes back in onActivityResult or
                // onRequestPermissionsResult.
                startQrScan();
            }
        });

        bottomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showPhoneInputDialog();
            }
        });
    }

    // 显示手机号码输入弹出框
    private void showPhoneInputDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View popupWindowView = layoutInflater.inflate(R.layout.pop_input_phonenumber, null, false);
        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(popupWindowView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin2_anim_style);
        popupWindow.showAtLocation(payButton, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        final EditText phoneInput = (EditText) popupWindowView.findViewById(R.id.input_phone);
        TextView cancelButton = (TextView) popupWindowView.findViewById(R.id.cancel);
        TextView makeSureButton = (TextView) popupWindowView.findViewById(R.id.make_sure);

        toggleKeyboard(phoneInput);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        makeSureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or invalid number shows the hint. The user's own login does nothing.
                // Any other valid number goes to searchFriend, which dismisses this popup only
                // when a matching user is found.
                String phone = phoneInput.getText().toString();
                if (!phone.equals("")) {
                    if (AppSession.isValidPhone(phone)) {
                        if (!phone.equals(AppSession.getInstance().getUserDto().getLogin())) {
                            searchFriend(phone);
                        }
                    } else {
                        ToastUtils.showToastResource(getActivity(), R.string.hint_phone, Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtils.showToastResource(getActivity(), R.string.hint_phone, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    // 显示意见反馈输入弹出框
    private void showFeedbackDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View popupWindowView = layoutInflater.inflate(R.layout.pop_feedback, null, false);
        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(popupWindowView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin2_anim_style);
        popupWindow.showAtLocation(payButton, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        final EditText feedbackInput = (EditText) popupWindowView.findViewById(R.id.input_feedback);
        TextView cancelButton = (TextView) popupWindowView.findViewById(R.id.cancel);
        TextView submitButton = (TextView) popupWindowView.findViewById(R.id.submint);
        RelativeLayout feedbackInputLayout = (RelativeLayout) popupWindowView.findViewById(R.id.input_feedback_layout);

        toggleKeyboard(feedbackInput);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedbackString = feedbackInput.getText().toString();
                // Empty text is ignored without a message. The popup stays open until
                // submitFeedback's success reply dismisses it.
                if (!feedbackString.equals("")) {
                    submitFeedback(feedbackString);
                }
            }
        });

        // Tapping the area around the input toggles the keyboard again, which brings it back after
        // it has been hidden.
        feedbackInputLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKeyboard(feedbackInput);
            }
        });
    }

    // 3：刷新用户信息；99：刷新未读消息数
    @Override
    public void onTick(int type) {
        if (type == 3) {
            NxUserDto nxUserDto = AppSession.getInstance().getUserDto();
            if (nxUserDto != null) {
                if (nxUserDto.getImageUrl() != null) {
                    Glide.with(getActivity()).load(nxUserDto.getImageUrl()).apply(AppSession.defaultImageOptions()).into(memberImage);
                } else {
                    Glide.with(getActivity()).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions()).into(memberImage);
                }
                if (nxUserDto.getName() != null) {
                    memberName.setText(nxUserDto.getName());
                } else {
                    memberName.setText(getResources().getString(R.string.not_setup));
                }
                if (nxUserDto.getLogin() != null) {
                    memberNumber.setText(nxUserDto.getLogin());
                } else {
                    memberNumber.setText(getResources().getString(R.string.not_get));
                }
                if (nxUserDto.getStage().getName() != null) {
                    stageText.setText(nxUserDto.getStage().getName());
                }
                if (nxUserDto.getGrade().getName() != null) {
                    gradeText.setText(nxUserDto.getGrade().getName());
                }
                if (nxUserDto.isVip()) {
                    String expiredDate = nxUserDto.getExpiredDate();
                    if ((expiredDate != null) && !"".equals(expiredDate)) {
                        long expirySeconds = Long.parseLong(expiredDate);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                        String dateTime = sdf.format(new Date(expirySeconds * 1000));
                        memberStateText.setText(dateTime + "后过期");
                    }
                } else {
                    memberStateText.setText(getResources().getString(R.string.not_member));
                }
            }
        }
        if (type == 99) {
            int messageCounts = AppSession.getInstance().getUnreadCount();
            if (messageCounts != 0) {
                messageCountText.setVisibility(View.VISIBLE);
                messageCountText.setText(messageCounts + "");
            } else {
                messageCountText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The path is whatever bannerImages holds, here drawable ids. Loading with the application
     * context keeps Glide from tying the request to a particular activity.
     */
    class BannerImageLoader extends ImageLoader {
        private BannerImageLoader() {
        }

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context.getApplicationContext()).load(path).into(imageView);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the dispatcher from calling onTick on a destroyed fragment.
        super.onDestroy();
        TickDispatcher.getInstance().removeListener(this);
    }

    /**
     * With camera access granted, the scanner opens for result 11002. Otherwise a hint toast is
     * shown when the system asks for a rationale, and permission is requested with code 11003;
     * onRequestPermissionsResult calls this method again after a grant.
     */
    private void startQrScan() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivityForResult(intent, 11002);
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                Toast.makeText(getActivity(), "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_LONG).show();
            }
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 11003);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11002) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a result that is a valid phone number and not the user's own login opens
                // FriendActivity with it as the "login" extra. An own or invalid number shows
                // invalid_info, and a cancelled scan does nothing.
                String scanResult = data.getExtras().getString("qr_scan_result");
                if (AppSession.isValidPhone(scanResult)) {
                    if (scanResult != null && scanResult.equals(AppSession.getInstance().getUserDto().getLogin())) {
                        Toast.makeText(getActivity(), R.string.invalid_info, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), FriendActivity.class);
                        intent.putExtra("login", scanResult);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.invalid_info, Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (requestCode == 200) {
            // Runs for every return from the message screen, with no check of the result code.
            refreshAccount();

        }
    }

    // 上传意见
    private void submitFeedback(String feedbackString) {
        FeedBackBody feedbackBody = new FeedBackBody();
        feedbackBody.setUserId(AppSession.getInstance().getUserDto().getId());
        feedbackBody.setSuggestionsContent(feedbackString);
        feedbackBody.setSuggestionsType("改进");
        if ((getActivity() != null) && NetworkUtil.isNetworkAvailable(getActivity())) {
            Call<ChangeInfoDataBean> feedbackCall = AppSession.getInstance().getHttp().feedback(AppSession.getInstance().getToken(), feedbackBody);
            feedbackCall.enqueue(new Callback<ChangeInfoDataBean>() {
                @Override
                public void onResponse(Call<ChangeInfoDataBean> apiCall, Response<ChangeInfoDataBean> apiResponse) {
                    if (AppSession.isHttpSuccess(apiResponse.code())) {
                        ChangeInfoDataBean result = apiResponse.body();
                        if (result != null && result.getCode().equals("0")) {
                            ToastUtils.showToastResource(getActivity(), R.string.feedback_success, Toast.LENGTH_SHORT);
                            // This dismisses whatever popupWindow holds when the reply comes,
                            // normally the feedback popup.
                            popupWindow.dismiss();
                        } else {
                            ToastUtils.showToastResource(getActivity(), R.string.feedback_fail, Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<ChangeInfoDataBean> apiCall, Throwable throwable) {
                    ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                }
            });
        } else {
            ToastUtils.showToastResource(getActivity(), R.string.bad_net, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 11003 from startQrScan is handled. A grant re-enters startQrScan, which now
        // finds the permission and launches the scanner.
        if (requestCode == 11003) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                startQrScan();
            } else {
                Toast.makeText(getActivity(), "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    // 查找添加的好友是不是平台用户
    private void searchFriend(String phone) {
        if ((getActivity() != null) && NetworkUtil.isNetworkAvailable(getActivity())) {
            Call<NxUserDto> friendCall = AppSession.getInstance().getHttp()
                    .getFriendInfo(phone, AppSession.getInstance().getToken(), AppSession.getInstance().getUserDto().getId());
            friendCall.enqueue(new Callback<NxUserDto>() {
                @Override
                public void onResponse(Call<NxUserDto> apiCall, Response<NxUserDto> apiResponse) {
                    if (AppSession.isHttpSuccess(apiResponse.code())) {
                        NxUserDto nxUserDto = apiResponse.body();
                        if (nxUserDto != null) {
                            if (nxUserDto.getLogin() != null) {
                                popupWindow.dismiss();
                                Intent intent = new Intent(getActivity(), FriendActivity.class);
                                intent.putExtra("login", nxUserDto.getLogin());
                                startActivity(intent);
                            } else {
                                ToastUtils.showToastResource(getActivity(), R.string.not_user, Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<NxUserDto> apiCall, Throwable throwable) {
                    ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                }
            });
        } else {
            ToastUtils.showToastResource(getActivity(), R.string.bad_net, Toast.LENGTH_SHORT);
        }
    }

    /**
     * At most one account reload runs at a time; a call made while one is in flight is dropped,
     * not queued.
     */
    private void refreshAccount() {
        if (accountTask != null) {
            return;
        }
        accountTask = new AccountLoadTask();
        accountTask.execute((Void) null);
    }

    /**
     * Toggles the soft keyboard for the view's context, so a second call hides a keyboard that the
     * first one showed.
     */
    private void toggleKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            inputMethodManager.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * doInBackground runs fetchAccount on a worker thread, and onPostExecute runs onAccountLoaded
     * back on the main thread.
     */
    public class AccountLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return fetchAccount(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onAccountLoaded(success);
        }

        /**
         * The blocking execute() is fine here because this runs off the main thread. Only HTTP 200
         * counts as success, and any other code or an IOException gives false. On success the user
         * and its unread count are stored in the session before returning true.
         */
        protected Boolean fetchAccount(Void... params) {
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                Call<NxUserDto> accountCall = AppSession.getInstance().getHttp().getAccount(AppSession.getInstance().getToken());
                NxUserDto user = null;
                try {
                    Response<NxUserDto> response = accountCall.execute();
                    if (response.code() != 200) {
                        return false;
                    }
                    user = response.body();
                    AppSession.getInstance().setUserDto(user);
                    int unReadCount = user.getUnReadCount();
                    AppSession.getInstance().setUnreadCount(unReadCount);
                } catch (IOException e) {
                    return false;
                }
                return true;
            }
            return false;
        }

        protected void onAccountLoaded(Boolean success) {
            // Cleared before anything else so that a later refreshAccount can start again, even
            // after a failure.
            accountTask = null;
            if (success) {
                int messageCounts = AppSession.getInstance().getUnreadCount();
                if (messageCounts != 0) {
                    messageCountText.setVisibility(View.VISIBLE);
                    messageCountText.setText(messageCounts + "");
                } else {
                    messageCountText.setVisibility(View.GONE);
                }
                // After updating its own badge, the task fires tick 99 so that every registered
                // listener refreshes its unread count, this fragment's onTick included.
                TickDispatcher.getInstance().notifyTick(99);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
