/*
 * Shows one kind of message in a list, chosen by the intent's "type" extra. Type 1 loads
 * friend-request messages into the add-friend list, and type 2 loads follow messages for the
 * "login" extra into the follow list; the other list is hidden. Both loaders ask for page 0, 20
 * items, newest first, and append what arrives to the shared messageList, which the active adapter
 * displays. Row positions reported by the adapters index into that same list. Agreeing to a
 * request posts a push message and on success marks that item agreed; tapping a followed video
 * fetches its details and then opens the player.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.Contants;
import com.talvoro.nxlearn.databean.MessageDetailListDataBean;
import com.talvoro.nxlearn.databean.PushMessageBody;
import com.talvoro.nxlearn.databean.PushMessageDataBean;
import com.talvoro.nxlearn.databean.VideoInfoDataBean;
import com.talvoro.nxlearn.love.control.LovePlayerActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.AppSession;
import unnamed.NetworkUtil;
import unnamed.ToastUtils;

public class MessageDetailActivity extends Activity implements View.OnClickListener{

    private RelativeLayout backLayout;
    private TextView titleText;
    private RecyclerView addFriendRecycler;
    private AgreeAddFriendAdapter addFriendAdapter;
    private RecyclerView followRecycler;
    private FollowDetailAdapter followAdapter;
    private TextView emptyText;
    /**
     * Holds the page returned by the latest request. Each loader resets it to an empty list before
     * sending, and the callback replaces it with the response body.
     */
    private List<MessageDetailListDataBean> detailList;
    /**
     * Page index passed to the first load; nothing in this class changes it from 0.
     */
    private int page = 0;
    /**
     * Accumulates every non-empty page received. Both adapters are given this same list, so click
     * positions from either adapter index into it directly.
     */
    private List<MessageDetailListDataBean> messageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        initViews();
        // initViews must run first, because initData uses the views it looks up.
        initData();
    }

    private void initViews(){
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        titleText = (TextView)findViewById(R.id.title_name);
        addFriendRecycler = (RecyclerView)findViewById(R.id.addFriend_recycler);
        followRecycler = (RecyclerView)findViewById(R.id.follow_recycler);
        emptyText = (TextView)findViewById(R.id.have_not_message);
        backLayout.setOnClickListener(this);
    }

    private void initData(){
        LinearLayoutManager addFriendManager = new LinearLayoutManager(this);
        LinearLayoutManager followManager = new LinearLayoutManager(this);
        addFriendRecycler.setLayoutManager(addFriendManager);
        followRecycler.setLayoutManager(followManager);

        Intent intent = getIntent();
        // A missing "type" extra reads as 0, so neither branch below runs: no adapter is set and
        // no request is sent.
        int type = intent.getIntExtra("type",0);
        String title = intent.getStringExtra("name");
        titleText.setText(title);
        if(type == 1){
            followRecycler.setVisibility(View.GONE);
            addFriendAdapter = new AgreeAddFriendAdapter(this);
            addFriendRecycler.setAdapter(addFriendAdapter);
            addFriendAdapter.setOnAgreeClickListener(new AgreeAddFriendAdapter.OnAgreeClickListener(){
                @Override
                public void onAgreeClick(int position) {
                    // The body joins three ids with hyphens in this order: current user, sender,
                    // message. For example, user 7, sender 12 and message 305 give "7-12-305".
                    String body = Long.toString(AppSession.getInstance().getUserDto().getId())+"-"+
                            Long.toString(messageList.get(position).getSendUser().getId())+"-"+Long.toString(messageList.get(position).getId());
                    agreeFriendRequest(messageList.get(position).getSendUser().getLogin(),body,position);
                }
            });
            loadAddFriendDetail(page);
        }else if(type == 2){
            // Read only in the follow branch and passed as the first argument of
            // getMessageDetailList.
            String login = intent.getStringExtra("login");
            addFriendRecycler.setVisibility(View.GONE);
            followAdapter = new FollowDetailAdapter(this);
            followRecycler.setAdapter(followAdapter);
            followAdapter.setOnVideoClickListener(new FollowDetailAdapter.OnVideoClickListener(){
                @Override
                public void onVideoClick(long videoId) {
                    openVideo(videoId);
                }
            });
            loadMessageDetail(login,page);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                finish();
                break;
        }
    }

    /**
     * 获取关注消息列表
     */
    private void loadMessageDetail(String login,int pageIndex){
        // The request arguments are login, session token, page index, page size 20 and sort order
        // "createTime,desc".
        detailList = new ArrayList<>();
        if(NetworkUtil.isNetworkAvailable(MessageDetailActivity.this)){
            AppSession.getInstance().getHttp().getMessageDetailList(login,AppSession.getInstance().getToken(),
                    pageIndex,20,"createTime,desc").enqueue(new Callback<List<MessageDetailListDataBean>>() {

                @Override
                public void onResponse(Call<List<MessageDetailListDataBean>> call,
                                      Response<List<MessageDetailListDataBean>> response) {
                    // Success is judged only by status code; any other code shows the server-error
                    // toast and changes nothing.
                    if(AppSession.isHttpSuccess(response.code())){
                        detailList = response.body();
                        // A null or empty body shows the empty-state text and leaves messageList
                        // and the adapter as they were.
                        if(detailList != null && detailList.size()>0){
                            emptyText.setVisibility(View.GONE);
                            // New items are appended rather than replacing earlier ones, and the
                            // whole list is redrawn with notifyDataSetChanged.
                            messageList.addAll(detailList);
                            followAdapter.setItems(messageList);
                            followAdapter.notifyDataSetChanged();
                        }else{
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }else {
                        Toast.makeText(MessageDetailActivity.this,R.string.error_server, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<MessageDetailListDataBean>> call, Throwable t) {
                    Toast.makeText(MessageDetailActivity.this,R.string.error_server, Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(MessageDetailActivity.this,R.string.bad_net, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 获取添加好友消息列表
     */
    private void loadAddFriendDetail(int pageIndex){
        detailList = new ArrayList<>();
        if(NetworkUtil.isNetworkAvailable(MessageDetailActivity.this)){
            // Same paging and sort as the follow request, but with no login argument.
            AppSession.getInstance().getHttp().getAddFriendDetail(AppSession.getInstance().getToken(),pageIndex,20,"createTime,desc")
                    .enqueue(new Callback<List<MessageDetailListDataBean>>() {
                @Override
                public void onResponse(Call<List<MessageDetailListDataBean>> call,
                                      Response<List<MessageDetailListDataBean>> response) {
                    if(AppSession.isHttpSuccess(response.code())){
                        detailList = response.body();
                        if(detailList != null && detailList.size()>0){
                            emptyText.setVisibility(View.GONE);
                            messageList.addAll(detailList);
                            // The add-friend adapter receives the list through setMessages; the
                            // follow adapter uses setItems.
                            addFriendAdapter.setMessages(messageList);
                            addFriendAdapter.notifyDataSetChanged();
                        }else{
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }else {
                        Toast.makeText(MessageDetailActivity.this,R.string.error_server, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<MessageDetailListDataBean>> call, Throwable t) {
                    Toast.makeText(MessageDetailActivity.this,R.string.error_server, Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(MessageDetailActivity.this,R.string.bad_net, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 同意好友请求
     */
    private void agreeFriendRequest(String login,String body,int position){
        if(NetworkUtil.isNetworkAvailable(MessageDetailActivity.this)){
            // The push message is addressed to the sender's account by login. Its title is the
            // agree-friend constant and its body is the id string built in the click handler.
            PushMessageBody pushBody = new PushMessageBody();
            pushBody.setTitle(Contants.AgreeAddFriend);
            pushBody.setTargetValue(login);
            pushBody.setTarget("ACCOUNT");
            pushBody.setBody(body);
            AppSession.getInstance().getHttp().agreeAddFriend(AppSession.getInstance().getToken(),pushBody).enqueue(new Callback<PushMessageDataBean>() {
                @Override
                public void onResponse(Call<PushMessageDataBean> call, Response<PushMessageDataBean> response) {
                    if(AppSession.isHttpSuccess(response.code())){
                        // The status becomes "AGREE" only after the server accepts. Only the
                        // clicked row is redrawn, using the position captured when it was clicked.
                        messageList.get(position).setStatus("AGREE");
                        addFriendAdapter.setMessages(messageList);
                        addFriendAdapter.notifyItemChanged(position);
                    }else {
                        Toast.makeText(MessageDetailActivity.this,R.string.error_server, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<PushMessageDataBean> call, Throwable t) {
                    Toast.makeText(MessageDetailActivity.this,R.string.error_server, Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(MessageDetailActivity.this,R.string.bad_net, Toast.LENGTH_SHORT).show();
        }
    }

    private void openVideo(long videoId){
        // Fetches the video by id. A successful response with a non-null body opens
        // LovePlayerActivity with the "storePath" and "id" extras.
        AppSession.getInstance().getHttp().getVideoInfo(videoId,AppSession.getInstance().getToken()).enqueue(new Callback<VideoInfoDataBean>() {
            @Override
            public void onResponse(Call<VideoInfoDataBean> call, Response<VideoInfoDataBean> response) {
                if(AppSession.isHttpSuccess(response.code())){
                    VideoInfoDataBean video = response.body();
                    // A successful response with a null body does nothing: no screen and no toast.
                    if(video != null){
                        Intent intent = new Intent(MessageDetailActivity.this,LovePlayerActivity.class);
                        intent.putExtra("storePath",video.getStorePath());
                        intent.putExtra("id",video.getId());
                        startActivity(intent);
                    }
                }else{
                    ToastUtils.showToastResource(MessageDetailActivity.this, R.string.error_server,Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<VideoInfoDataBean> call, Throwable t) {
                ToastUtils.showToastResource(MessageDetailActivity.this,R.string.error_server,Toast.LENGTH_SHORT);
            }
        });
    }
}
