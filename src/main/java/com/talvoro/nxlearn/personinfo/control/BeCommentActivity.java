/*
 * Shows the comments other users left for the current user. onCreate inflates the layout, looks up
 * the views, then sets up a vertical RecyclerView with a BeCommentListAdapter. It then asks the
 * server for page 0 of at most 20 comments for the logged-in user's id, sorted by id descending.
 * When the asynchronous response arrives, null entries are dropped and the rest go to the adapter
 * before a refresh. If no entries remain, the empty-text view is shown. A server error, a failed
 * call or a missing network produces a toast.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.BeCommentDataBean;
import com.talvoro.nxlearn.databean.TwoVideoCommentDataBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.AppSession;
import unnamed.NetworkUtil;

public class BeCommentActivity extends Activity implements View.OnClickListener {
    private RecyclerView commentRecycler;
    private RelativeLayout backLayout;
    private TextView titleView, emptyView;
    /**
     * Raw page content from the server, null entries included.
     */
    private List<TwoVideoCommentDataBean> comments;
    /**
     * The non-null subset of comments; this is the list the adapter is given.
     */
    private List<TwoVideoCommentDataBean> validComments;
    private BeCommentListAdapter commentAdapter;

    @Override
    protected void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_comment);
        initViews();
        // initData must run after initViews, because it writes to titleView and commentRecycler,
        // which initViews looks up.
        initData();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        backLayout = (RelativeLayout)findViewById(R.id.back_layout);
        titleView = (TextView)findViewById(R.id.title_name);
        commentRecycler = (RecyclerView)findViewById(R.id.becomment_recycler);
        emptyView = (TextView)findViewById(R.id.not_becomment);
        backLayout.setOnClickListener(this);
    }

    /**
     * 初始化设置
     */
    private void initData(){
        titleView.setText(getResources().getString(R.string.comment_me));
        //把评论列表设置到commentRecycler
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        commentRecycler.setLayoutManager(layoutManager);
        commentAdapter = new BeCommentListAdapter(BeCommentActivity.this);
        commentRecycler.setAdapter(commentAdapter);
        // The user id comes from the session's current user, and only page 0 is requested.
        loadComments(AppSession.getInstance().getUserDto().getId(), 0);
    }

    /**
     * click事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }

    /**
     * 获取评论我的数据
     */
    private void loadComments(long id, int page){
        // Both lists are replaced on each call, so a new load starts from empty lists.
        comments = new ArrayList<>();
        validComments = new ArrayList<>();
        if (NetworkUtil.isNetworkAvailable(this)) {
            AppSession.getInstance().getHttp().getBeComment(id, AppSession.getInstance().getToken(),
                    page, 20, "id,desc").enqueue(new Callback<BeCommentDataBean>() {
                @Override
                public void onResponse(Call<BeCommentDataBean> call, Response<BeCommentDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        BeCommentDataBean beComment = response.body();
                        if (beComment != null) {
                            comments = beComment.getContent();
                            // Copies only non-null entries. For example, a page of [c1, null, c2]
                            // leaves validComments as [c1, c2].
                            for (int i = 0; i < comments.size(); i++) {
                                if (comments.get(i) != null){
                                    validComments.add(comments.get(i));
                                }
                            }
                            // Only non-null entries were added above, so a non-empty validComments
                            // always starts with a non-null element.
                            if (validComments != null && validComments.size() > 0) {

                                if (validComments.get(0) != null) {
                                    commentAdapter.setComments(validComments);
                                    commentAdapter.notifyDataSetChanged();
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Reached when the page is empty or holds only nulls. A null body
                                // instead shows neither the list nor the empty view.
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Any status that AppSession.isHttpSuccess rejects gives a generic
                        // server-error toast, and the list is left as it was.
                        Toast.makeText(BeCommentActivity.this, R.string.error_server,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BeCommentDataBean> call, Throwable t) {
                    Toast.makeText(BeCommentActivity.this, R.string.error_server, Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            // Without a network no request is sent, so the list stays empty and the empty view
            // stays hidden.
            Toast.makeText(this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }
}
