/*
 * Shows the signed-in member's profile and three membership plans, and starts a payment for the
 * chosen plan. onActivityCreated binds the views, fills in the profile and fetches the plan list.
 * The first three prices in that list label the month, season and year cards and the pay button.
 * Tapping a card highlights it and records selectedPlan; tapping pay finds a device IP, posts an
 * order request, and hands the returned order data to the Alipay or WeChat SDK on a worker thread.
 * Alipay results come back through payHandler as a toast; the WeChat path ends once its request is
 * sent.
 */
package com.talvoro.nxlearn.member;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxUser;
import com.talvoro.nxlearn.databean.OrderBody;
import com.talvoro.nxlearn.databean.OrderDataBean;
import com.talvoro.nxlearn.databean.ProductDataBean;
import com.talvoro.nxlearn.utility.ShapeImageView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppSession;
import unnamed.NetworkUtil;

public class NxMemberFragment extends Fragment implements View.OnClickListener{

    /**
     * Highlight views for the three plan cards; showLevelView keeps exactly one of them VISIBLE.
     */
    private View oneLevelView,twoLevelView,threeLevelView;
    private TextView monthCard;
    private TextView seasonCard;
    private TextView yearCard;
    private TextView memberName;
    private TextView memberNumber;
    private TextView memberState;
    private LinearLayout monthLayout;
    private LinearLayout seasonLayout;
    private LinearLayout yearLayout;
    private TextView payButton;
    private ShapeImageView memberImage;
    /**
     * Plan number 1 to 3, sent as the product id on pay; it starts at 1 to match the first price
     * that loadProducts puts on the pay button.
     */
    private int selectedPlan=1;
    /**
     * Plans in card order: index 0 is month, 1 is season and 2 is year, so plan n reads index n-1.
     */
    private List<ProductDataBean> products;
    /**
     * Created in initUserInfo and used by the WeChat branch of startPay.
     */
    private IWXAPI wxApi;
    /**
     * Latest order response; the payment runnables read this field when they run.
     */
    private OrderDataBean orderData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nx_member, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound first, because initUserInfo and the product callback write into
        // them.
        initViews();
        initUserInfo();
    }

    private void initViews(){
        // Looked up through the activity, which works because by onActivityCreated this fragment's
        // inflated layout is attached to the activity's view tree.
        oneLevelView = getActivity().findViewById(R.id.one_level_view);
        twoLevelView = getActivity().findViewById(R.id.two_level_view);
        threeLevelView = getActivity().findViewById(R.id.three_level_view);
        monthCard = (TextView) getActivity().findViewById(R.id.month_card);
        seasonCard = (TextView) getActivity().findViewById(R.id.season_card);
        yearCard = (TextView) getActivity().findViewById(R.id.year_card);
        monthLayout = (LinearLayout) getActivity().findViewById(R.id.mouth_layout);
        seasonLayout = (LinearLayout) getActivity().findViewById(R.id.season_layout);
        yearLayout = (LinearLayout) getActivity().findViewById(R.id.year_layout);
        payButton = (TextView) getActivity().findViewById(R.id.pay);
        memberName = (TextView) getActivity().findViewById(R.id.member_name);
        memberNumber = (TextView) getActivity().findViewById(R.id.member_number);
        memberState = (TextView) getActivity().findViewById(R.id.member_state);
        memberImage = (ShapeImageView) getActivity().findViewById(R.id.member_image);

        monthLayout.setOnClickListener(this);
        seasonLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    private void initUserInfo(){
        // The API object is created and registered before any payment, so the WeChat branch of
        // startPay can send its request.
        wxApi= WXAPIFactory.createWXAPI(getActivity(),"YOUR_WX_APP_ID",true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        NxUser user = AppSession.getInstance().getUser();
        // Each profile field falls back to a placeholder: a default head image, a not_setup name,
        // a not_get number when the id is 0, and not_member for non-VIP users.
        if(user.getImageUrl()!=null){
            Glide.with(getActivity()).load(user.getImageUrl()).apply(AppSession.defaultImageOptions()).into(memberImage);
        }else {
            Glide.with(getActivity()).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions()).into(memberImage);
        }
        if(user.getName()!=null){
            memberName.setText(user.getName());
        }else {
            memberName.setText(getResources().getString(R.string.not_setup));
        }
        if(user.getId()!=0){
            memberNumber.setText(""+user.getId());
        }else {
            memberNumber.setText(getResources().getString(R.string.not_get));
        }
        if(user.isVip()){
            // VIP members see their expiry date in parentheses in place of a status word.
            memberState.setText("("+user.getExpiredDate()+")");
        }else {
            memberState.setText(getResources().getString(R.string.not_member));
        }

        // Called last so the product callback finds every view already bound.
        loadProducts();

    }

    /**
     * Switches only when the requested view is currently INVISIBLE, so a repeat tap on the
     * selected plan changes nothing; a level outside 1 to 3 does nothing.
     */
    private void showLevelView(int level){
        if(level==1&&oneLevelView.getVisibility()==View.INVISIBLE){
            oneLevelView.setVisibility(View.VISIBLE);
            twoLevelView.setVisibility(View.INVISIBLE);
            threeLevelView.setVisibility(View.INVISIBLE);
        }
        if(level==2&&twoLevelView.getVisibility()==View.INVISIBLE){
            oneLevelView.setVisibility(View.INVISIBLE);
            twoLevelView.setVisibility(View.VISIBLE);
            threeLevelView.setVisibility(View.INVISIBLE);
        }
        if(level==3&&threeLevelView.getVisibility()==View.INVISIBLE){
            oneLevelView.setVisibility(View.INVISIBLE);
            twoLevelView.setVisibility(View.INVISIBLE);
            threeLevelView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each plan card shows its highlight, puts its price on the pay button and stores its
            // plan number; for example, the season card reads products.get(1) and sets
            // selectedPlan to 2.
            case R.id.mouth_layout:
                showLevelView(1);
                payButton.setText(getResources().getString(R.string.go_to_pay, Integer.toString(products.get(0).getPrice())));
                selectedPlan=1;
                break;
            case R.id.season_layout:
                showLevelView(2);
                payButton.setText(getResources().getString(R.string.go_to_pay, Integer.toString(products.get(1).getPrice())));
                selectedPlan=2;
                break;
            case R.id.year_layout:
                showLevelView(3);
                payButton.setText(getResources().getString(R.string.go_to_pay, Integer.toString(products.get(2).getPrice())));
                selectedPlan=3;
                break;
            case R.id.pay:
                // Passes payment type 2, which startPay routes to the WeChat branch.
                startPay(selectedPlan,2);
                break;
            default:
                break;
        }
    }
    private void loadProducts(){
        // The empty list stands in until the server response replaces it.
        products=new ArrayList<>();
        AppSession.getInstance().getHttp()
                .getProducts(AppSession.getInstance().getToken()).enqueue(new Callback<List<ProductDataBean>>() {
            @Override
            public void onResponse(Call<List<ProductDataBean>> call, Response<List<ProductDataBean>> response) {
                // The body is read as at least three plans in month, season, year order; each
                // price gets its own unit suffix on its card.
                products=response.body();
                monthCard.setText(""+products.get(0).getPrice()+"\u5143/\u6708");
                seasonCard.setText(""+products.get(1).getPrice()+"\u5143/\u5b63");
                yearCard.setText(""+products.get(2).getPrice()+"\u5143/\u5e74");
                // The pay button starts on the first plan's price, matching selectedPlan's initial
                // value of 1.
                payButton.setText(getResources().getString(R.string.go_to_pay, Integer.toString(products.get(0).getPrice())));
            }

            @Override
            public void onFailure(Call<List<ProductDataBean>> call, Throwable error) {

            }
        });
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * fragment, and the toasts run there, not on the payment thread.
     */
    private Handler payHandler =new Handler(){

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // The map is the one that startPay's Alipay thread put in msg.obj.
            Map<String, String> result = (Map<String, String>) msg.obj;

            // Each listed status string maps to its own ali_pay_* toast; any other status shows
            // nothing. msg.what is not checked.
            String resultStatus = result.get("resultStatus");
            if (resultStatus.equals("9000")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.ali_pay_success),Toast.LENGTH_LONG).show();
            } else if (resultStatus.equals("8000")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.ali_pay_dealwith),
                        Toast.LENGTH_LONG).show();

            } else if (resultStatus.equals("4000")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.ali_pay_bad),
                        Toast.LENGTH_LONG).show();

            } else if (resultStatus.equals("5000")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.ali_pay_repeat),
                        Toast.LENGTH_LONG).show();

            } else if (resultStatus.equals("6001")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.ali_pay_cancel),
                        Toast.LENGTH_LONG).show();

            } else if (resultStatus.equals("6002")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.ali_pay_badnet),
                        Toast.LENGTH_LONG).show();

            } else if (resultStatus.equals("6004")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.ali_pay_not_know),
                        Toast.LENGTH_LONG).show();

            }
        }
    };


    /**
     * pId is the plan number (1 to 3); payType 1 takes the Alipay branch and 2 the WeChat branch,
     * and any other value posts the order but starts no payment.
     */
    private void startPay(int pId,int payType){
        String ip=getLocalIpAddress();
        // With no usable IP no order is requested and the user sees nothing.
        if(ip==null||"null".equals(ip)){
          return;
        }
        OrderBody orderBody = new OrderBody();
        orderBody.setCustomeId(AppSession.getInstance().getUser().getId());
        // The order always names vendor "wx" and pay type "APP", whichever payType is used.
        orderBody.setVender("wx");
        orderBody.setTIp(ip);
        orderBody.setPayType("APP");
        orderBody.setPId(pId);
        AppSession.getInstance().getHttp().getOrder(AppSession.getInstance().getToken(), orderBody)
                .enqueue(new Callback<OrderDataBean>() {
                    @Override
                    public void onResponse(Call<OrderDataBean> call, Response<OrderDataBean> response) {
                        orderData = response.body();
                        // The prepay id is compared to the literal text "null", which is how this
                        // response marks an order without one; that case shows toast4.
                        if(!orderData.getPrepayId().equals("null")){
                            if(payType==1){
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(getActivity());
                                        // payV2 is run on its own thread here and its result map
                                        // is passed to payHandler, which turns the status into a
                                        // toast.
                                        Map<String, String> result = alipay.payV2(orderData.getPrepayId(), true);

                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        payHandler.sendMessage(msg);
                                    }
                                };

                                Thread payThread = new Thread(payRunnable);
                                payThread.start();

                            }else if(payType==2){
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every PayReq field except packageValue comes straight
                                        // from the order response; packageValue is a fixed
                                        // literal.
                                        PayReq req = new PayReq();
                                        req.appId=orderData.getAppId();
                                        req.partnerId=orderData.getMchId();
                                        req.prepayId=orderData.getPrepayId();
                                        req.packageValue="Sign=WXPay";
                                        req.nonceStr=orderData.getNonceStr();
                                        req.timeStamp=orderData.getTimeStamp();
                                        req.sign=orderData.getSign();
                                        // Sending the request ends this method's part; no result
                                        // is handled in this class.
                                        wxApi.sendReq(req);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        }else{
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast4),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderDataBean> call, Throwable error) {

                    }
                });
    }

    /**
     * Tries the Wi-Fi connection address first, then, if some network is available, scans the
     * interfaces; returns null when neither applies.
     */
    private String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 判断wifi是否开启
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            return formatIpAddress(ipAddress);
        } else if(NetworkUtil.isNetworkAvailable(getActivity())){
            return getIpAddressFromInterfaces();
        }
        return null;
    }
    private String formatIpAddress(int ipAddress) {

        // In the last term >> binds tighter than &, so it reads the top byte just like the others.
        return (ipAddress & 0xFF) + "." +((ipAddress >> 8) & 0xFF) + "." +((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
    }
    /**
     * Returns the first non-loopback address in interface enumeration order, which may be an IPv6
     * address; returns null if none is found or listing the interfaces throws SocketException.
     */
    public String getIpAddressFromInterfaces(){
        try {
            Enumeration<NetworkInterface> interfaces =
                    NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress inetAddress = addresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException ex) {

        }
        return null;
    }
}
