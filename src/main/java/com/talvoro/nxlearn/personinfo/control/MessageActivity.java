package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.ChangeInfoDataBean;
import com.talvoro.nxlearn.databean.TotalMessageDataBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.TickDispatcher;
import unnamed.AppSession;
import unnamed.NetworkUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageActivity extends Activity implements View.OnClickListener {
    private TextView commentedView;
    private TextView contactsView;
    private TextView systemMessageCount;
    private RecyclerView messageRecycler;
    private MessageListAdapter adapter;
    private LinearLayout systemMessageLayout;
    private List<TotalMessageDataBean> loadedMessages;
    private int page = 0;
    private TextView noMessageHint;
    private List<TotalMessageDataBean> messageList;
    private RelativeLayout backLayout;
    private TextView titleName;
    private int style;
    private int pendingPosition;
    private FriendCountTask friendCountTask;
    private ChangeInfoDataBean friendCountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        messageList = new ArrayList<>();
        bindViews();
        initData();
    }

    private void bindViews(){
        commentedView = (TextView) findViewById(R.id.commented);
        contactsView = (TextView) findViewById(R.id.contects);
        noMessageHint = (TextView) findViewById(R.id.have_not_message);
        messageRecycler = (RecyclerView) findViewById(R.id.message_recycler);
        systemMessageLayout = (LinearLayout) findViewById(R.id.system_message_layout);
        titleName = (TextView) findViewById(R.id.title_name);
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        systemMessageCount = (TextView) findViewById(R.id.system_message_count);

        contactsView.setOnClickListener(this);
        commentedView.setOnClickListener(this);
        systemMessageLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    private void initData(){
        titleName.setText(getResources().getString(R.string.message));
        Intent intent = getIntent();
        style = intent.getIntExtra("style",0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MessageActivity.this);
        messageRecycler.setLayoutManager(layoutManager);
        adapter = new MessageListAdapter(MessageActivity.this);
        messageRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new MessageListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
                intent.putExtra("type",2);
                intent.putExtra("name",messageList.get(position).getName());
                intent.putExtra("login",messageList.get(position).getLogin());
                pendingPosition = position;
                startActivityForResult(intent,pendingPosition);
            }
        });
        //获取新朋友
        startFriendCountTask();
        //获取聊天记录
        loadMessages(page);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pendingPosition){
            messageList.get(pendingPosition).setUnReadCount(0);
            adapter.setItems(messageList);
            adapter.notifyItemChanged(pendingPosition);
        }
        if (requestCode == 100005){
            systemMessageCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                if (style == 2){
                    TickDispatcher.getInstance().notifyTick(102);
                    finish();
                }else if (style == 1){
                    TickDispatcher.getInstance().notifyTick(101);
                    finish();
                }else if (style == 3){
                    TickDispatcher.getInstance().notifyTick(103);
                    finish();
                }else {
                    finish();
                }

                break;
            case R.id.commented:
                startActivity(new Intent(this, BeCommentActivity.class));
                break;
            case R.id.contects:
                startActivity(new Intent(this, ContectsActivity.class));
                break;
            case R.id.system_message_layout:
                Intent intent = new Intent(this, MessageDetailActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("name",getResources().getString(R.string.system_message));
                startActivityForResult(intent,100005);

        }
    }

    //加载聊天的记录
    private void loadMessages(int page){
        loadedMessages = new ArrayList<>();
        if (NetworkUtil.isNetworkAvailable(this)){
            AppSession.getInstance().getHttp().getMessageList(AppSession.getInstance().getToken(),page,50,"createTime,desc")
                    .enqueue(new Callback<List<TotalMessageDataBean>>() {
                @Override
                public void onResponse(Call<List<TotalMessageDataBean>> call,Response<List<TotalMessageDataBean>> response) {
                    if (AppSession.isHttpSuccess(response.code()) ) {
                        loadedMessages = response.body();
                        if (loadedMessages != null && loadedMessages.size() > 0){
                            noMessageHint.setVisibility(View.GONE);
                            messageList.addAll(loadedMessages);
                            adapter.setItems(messageList);
                            adapter.notifyDataSetChanged();
                        }else {
                            noMessageHint.setVisibility(View.VISIBLE);
                        }

                    }else {
                        Toast.makeText(MessageActivity.this,R.string.error_server,Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<TotalMessageDataBean>> call,Throwable t) {
                    Toast.makeText(MessageActivity.this,R.string.error_server,Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(this,R.string.bad_net,Toast.LENGTH_SHORT).show();
        }
    }

    //显示好友数目
    private void startFriendCountTask(){
        if (friendCountTask != null){
            return;
        }
        friendCountTask = new FriendCountTask();
        friendCountTask.execute((Void)null);
    }
    public class FriendCountTask extends AsyncTask<Void,Void,Boolean>{

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (NetworkUtil.isNetworkAvailable(MessageActivity.this)){
                Call<ChangeInfoDataBean> countCall =
                        AppSession.getInstance().getHttp().getAddFriendCount(AppSession.getInstance().getToken());
                try {
                    Response<ChangeInfoDataBean> response = countCall.execute();
                    if (response.code() != 200) {
                        return false;
                    }
                    friendCountInfo = response.body();
                }catch (IOException e){
                    return false;
                }
            }else{
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            friendCountTask = null;
            if (success){
                if (friendCountInfo != null) {
                    int requestCount = Integer.parseInt(friendCountInfo.getMsg());
                    if (requestCount != 0){
                        systemMessageCount.setText(""+requestCount);
                        systemMessageCount.setVisibility(View.VISIBLE);
                    }else {
                        systemMessageCount.setVisibility(View.GONE);
                    }
                }
            }else {
                Toast.makeText(MessageActivity.this,
                        MessageActivity.this.getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    @Override
    public void onBackPressed() {
        if (style == 2){
            TickDispatcher.getInstance().notifyTick(102);
            finish();
        }else if (style == 1){
            TickDispatcher.getInstance().notifyTick(101);
            finish();
        }else if (style == 3){
            TickDispatcher.getInstance().notifyTick(103);
            finish();
        }else {
            finish();
        }
    }
}
