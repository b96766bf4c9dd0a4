package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.ChangeInfoDataBean;
import com.talvoro.nxlearn.databean.Contants;
import com.talvoro.nxlearn.databean.NxShortVideo;
import com.talvoro.nxlearn.databean.NxUserDto;
import com.talvoro.nxlearn.databean.PushMessageBody;
import com.talvoro.nxlearn.databean.PushMessageDataBean;
import com.talvoro.nxlearn.love.control.LovePlayerActivity;
import com.talvoro.nxlearn.utility.ShapeImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.bumptech.glide.Glide;
import unnamed.TickDispatcher;
import unnamed.AppSession;
import unnamed.NetworkUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FriendActivity extends Activity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private ShapeImageView friendImage;
    private TextView friendName;
    private TextView friendNumber;
    private TextView friendState;
    private TextView followButton;
    private RecyclerView worksRecycler;
    private List<NxUserDto.VideosBean> videos;
    private long friendId;
    private String friendLogin;
    private int style;
    private TextView haveNotVideo;
    private List<NxShortVideo> friendVideos;
    private List<NxShortVideo> pendingVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        pendingVideos = new ArrayList<>();
        bindViews();
        initData();
    }

    private void bindViews(){
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        friendImage = (ShapeImageView) findViewById(R.id.friend_image);
        friendName = (TextView) findViewById(R.id.friend_name);
        friendNumber = (TextView) findViewById(R.id.friend_number);
        followButton = (TextView) findViewById(R.id.follow);
        worksRecycler = (RecyclerView) findViewById(R.id.friend_works_recycler);
        haveNotVideo = (TextView) findViewById(R.id.have_not_video);
        friendState = (TextView) findViewById(R.id.friend_state);
        backLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
    }

    private void initData(){
        GridLayoutManager gridLayoutManager = new GridLayoutManager(FriendActivity.this,3);
        worksRecycler.setLayoutManager(gridLayoutManager);
        Intent intent = getIntent();
        String login = intent.getStringExtra("login");
        style = intent.getIntExtra("style",0);
        loadFriendInfo(login);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                if (style == 2){
                    TickDispatcher.getInstance().notifyTick(102);
                    finish();
                }else if (style == 3){
                    TickDispatcher.getInstance().notifyTick(106);
                    finish();
                }else if (style == 6){
                    TickDispatcher.getInstance().notifyTick(103);
                    finish();
                }else {
                    finish();
                }
                break;
            case R.id.follow:
                if (followButton.getText().toString().equals(getResources().getString(R.string.follow))){
                    sendFriendRequest(friendLogin);
                }else if (followButton.getText().toString().equals(getResources().getString(R.string.cancel_follow))){
                    cancelFollow(friendId);
                }
                break;

        }
    }


    //按登录名查询好友信息
    private void loadFriendInfo(String login){
        videos = new ArrayList<>();
        if (NetworkUtil.isNetworkAvailable(this)){
            AppSession.getInstance().getHttp().getFriendInfo(login,AppSession.getInstance().getToken(),
                    AppSession.getInstance().getUser().getId()).enqueue(new Callback<NxUserDto>() {
                @Override
                public void onResponse(Call<NxUserDto> call, Response<NxUserDto> response) {
                    if (AppSession.isHttpSuccess(response.code())){
                        NxUserDto nxUserDto = response.body();
                        if (nxUserDto != null){
                            loadFriendVideos(nxUserDto.getId(),0);
                            friendId = nxUserDto.getId();
                            friendLogin = nxUserDto.getLogin();
                            if (nxUserDto.getImageUrl() != null){
                                Glide.with(FriendActivity.this)
                                        .load(nxUserDto.getImageUrl())
                                        .apply(AppSession.defaultImageOptions())
                                        .into(friendImage);
                            }else {
                                Glide.with(FriendActivity.this)
                                        .load(R.drawable.test_head_image)
                                        .apply(AppSession.defaultImageOptions())
                                        .into(friendImage);
                            }
                            friendName.setText(nxUserDto.getName());
                            if (nxUserDto.getLogin() != null){
                                String phoneNumber = nxUserDto.getLogin();
                                String result = phoneNumber.substring(0,3) + "****" + phoneNumber.substring(7,11);
                                friendNumber.setText(result);
                            }
                            if (nxUserDto.isVip()){
                                //显示日期
                                String time = nxUserDto.getExpiredDate();
                                if (time != null && !"".equals(time)){
                                    long expirySeconds = Long.parseLong(time);
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                                    String expiryDate = sdf.format(new Date(expirySeconds*1000L));
                                    friendState.setText(expiryDate + "后过期");
                                }

                            }else {
                                friendState.setText(getResources().getString(R.string.not_member));
                            }

                            if (nxUserDto.isFocusOn()){
                                followButton.setBackgroundResource(R.drawable.gray_circle1_5dp);
                                followButton.setText(getResources().getString(R.string.cancel_follow));
                            }
                        }
                    }else {
                        Toast.makeText(FriendActivity.this,R.string.error_server,Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<NxUserDto> call, Throwable t) {
                    Toast.makeText(FriendActivity.this,R.string.error_server,Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(this,R.string.bad_net,Toast.LENGTH_SHORT).show();
        }
    }

    private void sendFriendRequest(String targetValue){
        PushMessageBody pushMessageBody = new PushMessageBody();
        pushMessageBody.setTitle(Contants.AddFriend);
        pushMessageBody.setTargetValue(targetValue);
        pushMessageBody.setTarget("ACCOUNT");
        pushMessageBody.setBody(Long.toString(AppSession.getInstance().getUser().getId()));
        if (NetworkUtil.isNetworkAvailable(this)){
            AppSession.getInstance().getHttp().addFriend(AppSession.getInstance().getToken(),pushMessageBody).enqueue(new Callback<PushMessageDataBean>() {
                @Override
                public void onResponse(Call<PushMessageDataBean> call, Response<PushMessageDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())){
                        followButton.setBackgroundResource(R.drawable.gray_circle1_5dp);
                        followButton.setClickable(false);
                        Toast.makeText(FriendActivity.this,R.string.addfriend_message,Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(FriendActivity.this,R.string.error_server,Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<PushMessageDataBean> call, Throwable t) {
                    Toast.makeText(FriendActivity.this,R.string.error_server,Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(this,R.string.bad_net,Toast.LENGTH_SHORT).show();
        }
    }

    //实现取消关注
    private void cancelFollow(long userId){
        if (NetworkUtil.isNetworkAvailable(this)){
            AppSession.getInstance().getHttp().disFollow(AppSession.getInstance().getToken(),userId)
                    .enqueue(new Callback<ChangeInfoDataBean>() {
                @Override
                public void onResponse(Call<ChangeInfoDataBean> call, Response<ChangeInfoDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())){
                        ChangeInfoDataBean dataBean = response.body();
                        if (dataBean != null){
                            if (dataBean.getCode().equals("0")){
                                followButton.setBackgroundResource(R.drawable.red_circle_5dp);
                                followButton.setText(getResources().getString(R.string.follow));
                                Toast.makeText(FriendActivity.this,dataBean.getMsg(),Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(FriendActivity.this,dataBean.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        Toast.makeText(FriendActivity.this,R.string.error_server,Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ChangeInfoDataBean> call, Throwable t) {
                    Toast.makeText(FriendActivity.this,R.string.error_server,Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(this,R.string.bad_net,Toast.LENGTH_SHORT).show();
        }
    }

    //获取某个用户的视频
    private void loadFriendVideos(long userId,int page){
        friendVideos = new ArrayList<>();
        if (NetworkUtil.isNetworkAvailable(this)){
            AppSession.getInstance().getHttp().getUserVideo(AppSession.getInstance().getToken(),userId,page,40,"id,asc")
                    .enqueue(new Callback<List<NxShortVideo>>() {
                @Override
                public void onResponse(Call<List<NxShortVideo>> call, Response<List<NxShortVideo>> response) {
                    if (AppSession.isHttpSuccess(response.code())){
                        friendVideos = response.body();
                        if (friendVideos != null && friendVideos.size() > 0){
                            FriendVideoAdapter friendVideoAdapter = new FriendVideoAdapter(FriendActivity.this,friendVideos);
                            worksRecycler.setAdapter(friendVideoAdapter);
                            friendVideoAdapter.setItemClickListener(new FriendVideoAdapter.ItemClickListener() {
                                @Override
                                public void onItemClick(String storePath, long id) {
                                    Intent intent = new Intent(FriendActivity.this, LovePlayerActivity.class);
                                    intent.putExtra("storePath",storePath);
                                    intent.putExtra("id",id);
                                    startActivity(intent);
                                }
                            });
                        }else {
                            haveNotVideo.setVisibility(View.VISIBLE);
                        }

                    }else {
                        Toast.makeText(FriendActivity.this,R.string.error_server,Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<List<NxShortVideo>> call, Throwable t) {
                    Toast.makeText(FriendActivity.this,R.string.error_server,Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(this,R.string.bad_net,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (style == 2){
            TickDispatcher.getInstance().notifyTick(102);
            finish();
        }else if (style == 3){
            TickDispatcher.getInstance().notifyTick(106);
            finish();
        }else if (style == 6){
            TickDispatcher.getInstance().notifyTick(103);
            finish();
        }else {
            finish();
        }
    }
}
