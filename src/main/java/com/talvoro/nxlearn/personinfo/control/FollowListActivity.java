/*
 * Lets the user pick contacts and share a video with them as a push message. initData reads the
 * video id and a style code from the launching intent, starts loading the contacts, and wires the
 * adapter so a tap on a row's select icon toggles that contact's isClick flag. The share button
 * joins the selected logins and sends them, with the sender and video ids, to the push endpoint.
 * On success it opens MessageActivity with the same style. Leaving through the back layout or the
 * back key first fires a TickDispatcher tick chosen by style.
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
import com.talvoro.nxlearn.databean.ContectsDataBean;
import com.talvoro.nxlearn.databean.PushMessageBody;
import com.talvoro.nxlearn.databean.PushMessageDataBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.AppSession;
import unnamed.NetworkUtil;
import unnamed.ToastUtils;
import unnamed.TickDispatcher;

public class FollowListActivity extends Activity implements View.OnClickListener {
    private RecyclerView listRecycler;
    private RelativeLayout backLayout;
    private TextView selectAllButton;
    private TextView shareButton;
    /**
     * All loaded contacts. Selection lives in each bean's isClick flag, so it survives rebinding
     * and is what the share button reads.
     */
    private List<ContectsDataBean> list=new ArrayList<>();
    private List<ContectsDataBean> fetchedList;
    private FollowListAdapter adapter;
    private int page=0;
    /**
     * Read from the intent, 0 when the extra is absent.
     */
    private long videoId;
    /**
     * Style code from the intent. Styles 1, 2 and 3 each map to a tick sent on leaving, and the
     * value is also forwarded to MessageActivity.
     */
    private int style;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_list);
        initViews();
        initData();
    }
    private void initViews(){
        listRecycler=findViewById(R.id.followlist_recycler);
        backLayout=findViewById(R.id.back_layout);
        selectAllButton=findViewById(R.id.select_all);
        shareButton=findViewById(R.id.share);
        backLayout.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }
    private void initData(){
        Intent intent=getIntent();
        videoId=intent.getLongExtra("videoId",0);
        style=intent.getIntExtra("style",0);
        // The response callback runs on the main thread after onCreate returns, so adapter is
        // already assigned when loadContacts' result reaches it.
        loadContacts(AppSession.getInstance().getUserDto().getId(),page);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        listRecycler.setLayoutManager(linearLayoutManager);
        adapter=new FollowListAdapter(this);
        listRecycler.setAdapter(adapter);
        adapter.setOnSelectListener(new FollowListAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                if (list.get(position).isClick()){
                    list.get(position).setClick(false);
                }else {
                    list.get(position).setClick(true);
                }
                adapter.setItems(list);
                adapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                // Styles 1, 2 and 3 send ticks 101, 102 and 103. Any other style matches no branch
                // and the activity stays open.
                if (style==2){
                    TickDispatcher.getInstance().notifyTick(102);
                    finish();
                }else if (style==1){
                    TickDispatcher.getInstance().notifyTick(101);
                    finish();
                }else if (style==3){
                    TickDispatcher.getInstance().notifyTick(103);
                    finish();
                }
                break;
            case R.id.select_all:
                // The button's own text is the state. The first label selects every contact and
                // switches the text to the second label; the second clears every selection and
                // switches back. With no contacts loaded nothing changes, the text included.
                if (selectAllButton.getText().toString().equals("全选")){
                    if (list!=null&&list.size()>0){
                        for (int i=0;i<list.size();i++){
                            list.get(i).setClick(true);
                        }
                        adapter.setItems(list);
                        selectAllButton.setText("取消");
                        adapter.notifyDataSetChanged();
                    }
                }else if (selectAllButton.getText().toString().equals("取消")){
                    if (list!=null&&list.size()>0){
                        for (int i=0;i<list.size();i++){
                            list.get(i).setClick(false);
                        }
                        adapter.setItems(list);
                        selectAllButton.setText("全选");
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.share:
                // Builds a comma-separated login list by putting a comma before each selected
                // login and then dropping the first character. Selecting logins a and c gives
                // ",a,c", which is sent as "a,c". With nothing selected no request is made.
                StringBuilder stringBuilder=new StringBuilder();
                if (list!=null&&list.size()>0){
                    for (int i=0;i<list.size();i++){
                        if (list.get(i).isClick()){
                            stringBuilder.append(","+list.get(i).getLogin());
                        }
                    }
                }
                if (stringBuilder.length()>0){
                    // The body joins the sender's user id and the video id with a hyphen: user 7
                    // and video 42 give "7-42".
                    sharePush(stringBuilder.substring(1),AppSession.getInstance().getUserDto().getId()+"-"+videoId);
                }
                break;
        }
    }

    /**
     * Follows the same paging pattern as the fans screen. It fetches one page of up to 50
     * contacts, sorted by id descending, and appends it to list; page stays 0.
     */
    private void loadContacts(long userId,int page){
        fetchedList =new ArrayList<>();
        if (NetworkUtil.isNetworkAvailable(this)){
            AppSession.getInstance().getHttp().getContacts(userId,AppSession.getInstance().getToken(),page,50,"id,desc").enqueue(new Callback<List<ContectsDataBean>>() {
                @Override
                public void onResponse(Call<List<ContectsDataBean>> call, Response<List<ContectsDataBean>> response) {
                        if (AppSession.isHttpSuccess(response.code())){
                            fetchedList =response.body();
                            if (fetchedList !=null&& fetchedList.size()>0){
                                if (fetchedList.size()<50){
                                    list.addAll(fetchedList);
                                    adapter.setItems(list);
                                    adapter.notifyDataSetChanged();
                                }else {
                                    list.addAll(fetchedList);
                                    adapter.setItems(list);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }else {
                            Toast.makeText(FollowListActivity.this,R.string.error_server,Toast.LENGTH_SHORT).show();
                        }
                }

                @Override
                public void onFailure(Call<List<ContectsDataBean>> call, Throwable t) {
                    Toast.makeText(FollowListActivity.this,R.string.error_server,Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(this,R.string.bad_net,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a push to the accounts listed in targetValue. The videoId parameter here is the
     * combined body string, not the field of the same name.
     */
    private void sharePush(String targetValue, String videoId){
        if (NetworkUtil.isNetworkAvailable(this)){
            PushMessageBody pushMessageBody=new PushMessageBody();
            pushMessageBody.setTarget("ACCOUNT");
            pushMessageBody.setTargetValue(targetValue);
            pushMessageBody.setTitle(Contants.Follow);
            pushMessageBody.setBody(videoId);
            AppSession.getInstance().getHttp().sendPushMessage(AppSession.getInstance().getToken(),pushMessageBody).enqueue(new Callback<PushMessageDataBean>() {
                @Override
                public void onResponse(Call<PushMessageDataBean> call, Response<PushMessageDataBean> response) {
                    // Only the HTTP status is checked and the body is not read. On success
                    // MessageActivity opens with the same style and this screen closes.
                    if (AppSession.isHttpSuccess(response.code())){
                        Intent intent=new Intent(FollowListActivity.this,MessageActivity.class);
                        intent.putExtra("style",style);
                        startActivity(intent);
                        finish();
                    }else {
                        ToastUtils.showToastResource(FollowListActivity.this,R.string.error_server,Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<PushMessageDataBean> call, Throwable t) {
                    ToastUtils.showToastResource(FollowListActivity.this,R.string.error_server,Toast.LENGTH_SHORT);
                }
            });
        }else {
            ToastUtils.showToastResource(this,R.string.bad_net,Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onBackPressed() {
        if (style==2){
            TickDispatcher.getInstance().notifyTick(102);
            finish();
        }else if (style==1){
            TickDispatcher.getInstance().notifyTick(101);
            finish();
        }else if (style==3){
            TickDispatcher.getInstance().notifyTick(103);
            finish();
        }
    }
}
