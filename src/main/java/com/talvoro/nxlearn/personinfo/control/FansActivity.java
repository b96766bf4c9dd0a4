/*
 * Shows the signed-in user's fans in a list and lets the user follow or unfollow each one, or open
 * their page. onCreate binds the views. initData then requests the first page and sets up the
 * RecyclerView with a ContectsAdapter. Each response from loadFans is appended to fans, the list
 * that both the adapter and the click handlers index into. Follow and unfollow calls change the
 * isFollow flag of the matching entry only after the server answers with code "0", and then redraw
 * just that row.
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
import com.talvoro.nxlearn.databean.ContectsDataBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.AppSession;
import unnamed.NetworkUtil;
import unnamed.ToastUtils;

public class FansActivity extends Activity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView titleName;
    private RecyclerView fansRecycler;
    /**
     * Accumulates every page received so far. The adapter is handed this same list object, so a
     * position the adapter reports indexes straight into it.
     */
    private List<ContectsDataBean> fans=new ArrayList<>();
    /**
     * Holds only the latest response body. It is reset on each loadFans call.
     */
    private List<ContectsDataBean> fansList;
    private ContectsAdapter adapter;
    /**
     * Page index sent to the server. Nothing in this class advances it, so only page 0 is
     * requested.
     */
    private int page=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        initViews();
        initData();
    }
    private void initViews(){
        backLayout=findViewById(R.id.back_layout);
        titleName=findViewById(R.id.title_name);
        fansRecycler=findViewById(R.id.fans_recycler);
        backLayout.setOnClickListener(this);
    }
    private void initData(){
        // The request is enqueued before the adapter exists. This works because Retrofit delivers
        // the callback on the main thread after onCreate returns, and adapter is assigned by then.
        loadFans(AppSession.getInstance().getUserDto().getId(),page);
        titleName.setText(getResources().getString(R.string.fans));
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        fansRecycler.setLayoutManager(linearLayoutManager);
        adapter=new ContectsAdapter(this);
        fansRecycler.setAdapter(adapter);
        adapter.setOnContectClickListener(new ContectsAdapter.OnContectClickListener() {
            @Override
            public void onFollowClick(int position) {
                if (fans.get(position).isFollow()){
                    unfollowUser(fans.get(position).getId(),position);
                }else {
                    followUser(fans.get(position).getId(),position);
                }
            }

            @Override
            public void onItemClick(int position) {
                // Opens FriendActivity for the tapped fan, passing the login rather than the id.
                Intent intent=new Intent(FansActivity.this, FriendActivity.class);
                intent.putExtra("login",fans.get(position).getLogin());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back layout is registered with this listener, so any other id falls through
        // with no effect.
        switch (v.getId()){
            case R.id.back_layout:
                finish();
                break;
        }
    }

    /**
     * Requests one page of up to 50 fans, sorted by id descending, and appends a non-empty result
     * to fans. Without network only a toast is shown and no request is made. An empty or null body
     * leaves the list unchanged.
     */
    private void loadFans(long userId,int page){
        fansList=new ArrayList<>();
        if (NetworkUtil.isNetworkAvailable(this)){
            AppSession.getInstance().getHttp().getFans(userId,AppSession.getInstance().getToken(),page,50,"id,desc").enqueue(new Callback<List<ContectsDataBean>>() {
                @Override
                public void onResponse(Call<List<ContectsDataBean>> call, Response<List<ContectsDataBean>> response) {
                    if (AppSession.isHttpSuccess(response.code())){
                        fansList=response.body();
                        // Both branches append the page and refresh the whole list the same way,
                        // whatever the page size.
                        if (fansList!=null&&fansList.size()>0){
                            if (fansList.size()<50){
                                fans.addAll(fansList);
                                // setContacts gets the same list object every time, and
                                // notifyDataSetChanged redraws every row after the append.
                                adapter.setContacts(fans);
                                adapter.notifyDataSetChanged();
                            }else {
                                fans.addAll(fansList);
                                adapter.setContacts(fans);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else {
                        Toast.makeText(FansActivity.this,R.string.error_server,Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<ContectsDataBean>> call, Throwable t) {
                    Toast.makeText(FansActivity.this,R.string.error_server,Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(this,R.string.bad_net,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server to follow userId. position is the tapped row, kept so only that row is
     * redrawn when the answer arrives.
     */
    private void followUser(long userId, int position){
        if (NetworkUtil.isNetworkAvailable(this)){
            AppSession.getInstance().getHttp().follow(AppSession.getInstance().getToken(),userId).enqueue(new Callback<ChangeInfoDataBean>() {
                @Override
                public void onResponse(Call<ChangeInfoDataBean> call, Response<ChangeInfoDataBean> response) {
                    // A non-success HTTP status shows a generic server error. A success status
                    // with a null body shows nothing and changes nothing.
                    if (AppSession.isHttpSuccess(response.code())){
                        ChangeInfoDataBean changeInfoDataBean=response.body();
                        if (changeInfoDataBean!=null){
                            // Success is signalled by code "0" in the body, not by the HTTP status
                            // alone. Any other code only shows the server's message and leaves the
                            // flag as it was.
                            if (changeInfoDataBean.getCode().equals("0")){
                                ToastUtils.showToast(FansActivity.this,changeInfoDataBean.getMsg(),Toast.LENGTH_SHORT);
                                fans.get(position).setFollow(true);
                                adapter.setContacts(fans);
                                adapter.notifyItemChanged(position);
                            }else {
                                ToastUtils.showToast(FansActivity.this,changeInfoDataBean.getMsg(),Toast.LENGTH_SHORT);
                            }
                        }
                    }else {
                        ToastUtils.showToastResource(FansActivity.this,R.string.error_server,Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<ChangeInfoDataBean> call, Throwable t) {
                    ToastUtils.showToastResource(FansActivity.this,R.string.error_server,Toast.LENGTH_SHORT);
                }
            });
        }else {
            ToastUtils.showToastResource(this,R.string.bad_net,Toast.LENGTH_SHORT);
        }
    }

    /**
     * Mirrors followUser with the same checks and toasts, but calls disFollow and sets isFollow to
     * false on code "0".
     */
    private void unfollowUser(long userId, int position){
        if (NetworkUtil.isNetworkAvailable(this)){
            AppSession.getInstance().getHttp().disFollow(AppSession.getInstance().getToken(),userId).enqueue(new Callback<ChangeInfoDataBean>() {
                @Override
                public void onResponse(Call<ChangeInfoDataBean> call, Response<ChangeInfoDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())){
                        ChangeInfoDataBean changeInfoDataBean=response.body();
                        if (changeInfoDataBean!=null){
                            if (changeInfoDataBean.getCode().equals("0")){
                                ToastUtils.showToast(FansActivity.this,changeInfoDataBean.getMsg(),Toast.LENGTH_SHORT);
                                fans.get(position).setFollow(false);
                                adapter.setContacts(fans);
                                adapter.notifyItemChanged(position);
                            }else {
                                ToastUtils.showToast(FansActivity.this,changeInfoDataBean.getMsg(),Toast.LENGTH_SHORT);
                            }
                        }
                    }else {
                        ToastUtils.showToastResource(FansActivity.this,R.string.error_server,Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<ChangeInfoDataBean> call, Throwable t) {
                    ToastUtils.showToastResource(FansActivity.this,R.string.error_server,Toast.LENGTH_SHORT);
                }
            });
        }else {
            ToastUtils.showToastResource(this,R.string.bad_net,Toast.LENGTH_SHORT);
        }
    }
}
