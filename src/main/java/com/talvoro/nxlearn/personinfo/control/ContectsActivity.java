/*
 * Shows the current user's contacts and lets each one be followed, unfollowed or opened. onCreate
 * looks up the views, then initData starts loading page 0 of at most 50 contacts and sets up the
 * adapter with a click listener. Loaded contacts are appended to the shared contacts list, which
 * the adapter holds by reference. Tapping a row opens FriendActivity for that contact's login.
 * Tapping the button unfollows a contact that is already followed; for any other contact it sends
 * a friend-request push message. Each successful call updates the contact's flag in place and
 * redraws only that row.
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
import com.talvoro.nxlearn.databean.ChangeInfoDataBean;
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

public class ContectsActivity extends Activity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView titleView;
    private RecyclerView contactsRecycler;
    /**
     * Accumulates every loaded batch. The adapter holds this same list after setContacts, so the
     * setFollow and setSend calls on its elements become visible once a row is redrawn.
     */
    private List<ContectsDataBean> contacts = new ArrayList<>();
    /**
     * Holds the latest response body; it is reset before each request.
     */
    private List<ContectsDataBean> fetchedContacts;
    private ContectsAdapter adapter;
    /**
     * Page index for loadContacts; it starts at 0 and is not changed in this class.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contects);
        initViews();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        contactsRecycler = (RecyclerView)findViewById(R.id.contects_recycler);
        backLayout = (RelativeLayout)findViewById(R.id.back_layout);
        titleView = (TextView)findViewById(R.id.title_name);
        backLayout.setOnClickListener(this);
    }

    /**
     *初始化设置
     */
    private void initData(){
        // The request starts before the adapter exists. Retrofit on Android delivers callbacks on
        // the main thread, so they run after initData has returned and the adapter has been set.
        loadContacts(AppSession.getInstance().getUserDto().getId(), page);
        titleView.setText(getResources().getString(R.string.contects));
        //把通讯录列表设置到contactsRecycler
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        contactsRecycler.setLayoutManager(layoutManager);
        adapter = new ContectsAdapter(ContectsActivity.this);
        contactsRecycler.setAdapter(adapter);
        adapter.setOnContectClickListener(new ContectsAdapter.OnContectClickListener() {
            @Override
            public void onFollowClick(int position) {
                // The choice depends on the contact's follow flag. A followed contact is
                // unfollowed by its id, and any other contact is sent a friend request addressed
                // by its login.
                if (contacts.get(position).isFollow()) {
                    cancelFollow(contacts.get(position).getId(), position);
                } else {
                    sendFriendRequest(position, contacts.get(position).getLogin());
                }
            }

            @Override
            public void onItemClick(int position) {
                //进入好友主页
                Intent intent = new Intent(ContectsActivity.this, FriendActivity.class);
                // FriendActivity receives the contact's login under the "login" extra.
                intent.putExtra("login", contacts.get(position).getLogin());
                startActivity(intent);
            }
        });
    }

    /**
     * click事件监听
     */
    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.back_layout:
               finish();
               break;
       }
    }

    /**
     * 获取通讯录数据
     */
    private void loadContacts(long id, int page){
        fetchedContacts =  new ArrayList<>();
        if (NetworkUtil.isNetworkAvailable(this)) {
            // Asks for at most 50 contacts per page, sorted by id descending.
            AppSession.getInstance().getHttp().getContacts(id, AppSession.getInstance().getToken(),
                    page, 50, "id,desc").enqueue(new Callback<List<ContectsDataBean>>() {
                @Override
                public void onResponse(Call<List<ContectsDataBean>> call, Response<List<ContectsDataBean>> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        fetchedContacts = response.body();
                        if (fetchedContacts != null && fetchedContacts.size() > 0) {
                            // A short last page and a full page of 50 are handled the same way.
                            // Both are appended to contacts, and the whole list is redrawn.
                            if (fetchedContacts.size() < 50) {
                                contacts.addAll(fetchedContacts);
                                adapter.setContacts(contacts);
                                adapter.notifyDataSetChanged();
                            } else {
                                contacts.addAll(fetchedContacts);
                                adapter.setContacts(contacts);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Any status that AppSession.isHttpSuccess rejects gives a server-error
                        // toast, and contacts keeps its previous entries.
                        Toast.makeText(ContectsActivity.this, R.string.error_server,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<ContectsDataBean>> call, Throwable t) {
                    Toast.makeText(ContectsActivity.this, R.string.error_server,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, R.string.bad_net, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送好友请求
     */
    private void sendFriendRequest(int position, String login) {
        // The push message is addressed to an account. Its title is the AddFriend constant and its
        // target value is the contact's login. Its body is the sender's own user id as a decimal
        // string, so id 42 is sent as "42".
        PushMessageBody messageBody = new PushMessageBody();
        messageBody.setTitle(Contants.AddFriend);
        messageBody.setTargetValue(login);
        messageBody.setTarget("ACCOUNT");
        messageBody.setBody(Long.toString(AppSession.getInstance().getUserDto().getId()));
        if (NetworkUtil.isNetworkAvailable(this)) {
            AppSession.getInstance().getHttp().addFriend(AppSession.getInstance().getToken(), messageBody).enqueue(new Callback<PushMessageDataBean>() {
                @Override
                public void onResponse(Call<PushMessageDataBean> call, Response<PushMessageDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        Toast.makeText(ContectsActivity.this, R.string.addfriend_message,
                                Toast.LENGTH_SHORT).show();
                        // Marks the request as sent so the adapter redraws this row's button grey
                        // and unclickable. notifyItemChanged refreshes just that row.
                        contacts.get(position).setSend(true);
                        adapter.setContacts(contacts);
                        adapter.notifyItemChanged(position);
                    } else {
                        Toast.makeText(ContectsActivity.this, R.string.error_server,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<PushMessageDataBean> call, Throwable t) {
                    Toast.makeText(ContectsActivity.this, R.string.error_server,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, R.string.bad_net, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *取消关注
     */
    private void cancelFollow(long id, int position) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            // Unfollowing uses the contact's numeric id, not its login.
            AppSession.getInstance().getHttp().disFollow(AppSession.getInstance().getToken(), id).enqueue(new Callback<ChangeInfoDataBean>() {
                @Override
                public void onResponse(Call<ChangeInfoDataBean> call, Response<ChangeInfoDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        ChangeInfoDataBean followDataBean = response.body();
                        if (followDataBean != null) {
                            // Even after an HTTP success, the body's code must be "0" for the
                            // unfollow to count. Any other code only shows the server's message
                            // and keeps the follow flag.
                            if (followDataBean.getCode().equals("0")) {
                                ToastUtils.showToast(ContectsActivity.this, followDataBean.getMsg(), Toast.LENGTH_SHORT);
                                // Clearing the flag makes the adapter show the red, clickable
                                // follow button again.
                                contacts.get(position).setFollow(false);
                                adapter.setContacts(contacts);
                                adapter.notifyItemChanged(position);
                            } else {
                                ToastUtils.showToast(ContectsActivity.this, followDataBean.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        ToastUtils.showToastResource(ContectsActivity.this, R.string.error_server, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<ChangeInfoDataBean> call, Throwable t) {
                    ToastUtils.showToastResource(ContectsActivity.this, R.string.error_server, Toast.LENGTH_SHORT);
                }
            });
        } else {
            // Without a network no request is sent, so the contact's follow state stays unchanged.
            ToastUtils.showToastResource(ContectsActivity.this, R.string.bad_net, Toast.LENGTH_SHORT);
        }
    }

}
