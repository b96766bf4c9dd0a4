/*
 * Shows the current user's system messages as a paged list. onCreate binds the views, and initData
 * sets up a RecyclerView that does not scroll itself inside the scrollView container, then
 * requests the first page. Each time the container is scrolled exactly to its bottom while no
 * request is outstanding, loadMessages asks for the next page of 20 with the sort string
 * "id,desc". A non-empty page is appended to the shared messages list, which the adapter holds by
 * reference, and pageIndex then advances. isLoading is set before each request and cleared in both
 * callbacks, so repeated scroll events send only one request at a time.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.MessageDetailListDataBean;
import com.talvoro.nxlearn.databean.TotalDataBean;
import com.talvoro.nxlearn.view.DZStickyNavLayouts;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import unnamed.AppSession;
import retrofit2.Response;
import unnamed.ClickUtils;
import unnamed.NetworkUtil;

public class SystemMessageActivity extends Activity {
    private ImageButton backButton;
    private RecyclerView recyclerView;
    private SystemMessageAdapter adapter;
    private List<MessageDetailListDataBean> messages;
    private DZStickyNavLayouts scrollView;
    private TextView emptyView;
    private LinearLayoutManager layoutManager;
    /**
     * Zero-based number of the next page to request. It advances only after a non-empty page
     * arrives, so a failed, rejected or empty response makes the next bottom scroll ask for the
     * same page again.
     */
    private int pageIndex;
    /**
     * True while a page request is on its way; a bottom scroll then sends no other.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        initViews();
        initData();
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        recyclerView = findViewById(R.id.system_message_recycler);
        scrollView = findViewById(R.id.scrollView);
        emptyView = findViewById(R.id.have_no_systemmessage);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs only when ClickUtils.isValidClick returns true; otherwise the tap is
                // ignored.
                if (ClickUtils.isValidClick()) {
                    finish();
                }
            }
        });
    }

    private void initData() {
        pageIndex = 0;
        // Vertical scrolling is turned off so the list lays out at full height and the enclosing
        // scroll container does all the scrolling. That container's listener then drives paging,
        // because the RecyclerView itself never reaches a scroll end.
        layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SystemMessageAdapter(this);
        recyclerView.setAdapter(adapter);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 判断是否滑动到底部，且没有正在加载的页
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() && !isLoading) {
                    // The bottom is where scrollY equals the child's height minus the viewport's
                    // height. For example, content 3000 px tall in a 1200 px viewport gives 1800,
                    // and only exactly 1800 triggers a load.
                    loadMessages();
                }
            }
        });

        // The list must exist before the first load, because that request's callback appends to
        // it.
        messages = new ArrayList<>();
        loadMessages();
    }

    private void loadMessages() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            isLoading = true;
            // Requests page pageIndex, 20 items per page, for the logged-in user's id; the reply
            // arrives asynchronously in one of the callbacks below.
            AppSession.getInstance().getHttp().getSystemMessageDetail(AppSession.getInstance().getUser().getId(), pageIndex, 20, "id,desc")
                    .enqueue(new Callback<TotalDataBean<List<MessageDetailListDataBean>>>() {
                        @Override
                        public void onResponse(Call<TotalDataBean<List<MessageDetailListDataBean>>> call, Response<TotalDataBean<List<MessageDetailListDataBean>>> response) {
                            isLoading = false;
                            // A non-success HTTP status and a body whose code is not 1 both end in
                            // the same server-error toast, and pageIndex stays unchanged.
                            if (AppSession.isHttpSuccess(response.code())) {
                                if (response.body() != null && response.body().getCode() == 1) {
                                    List<MessageDetailListDataBean> pageMessages =
                                            response.body().getData();
                                    if (pageMessages != null && pageMessages.size() > 0) {
                                        emptyView.setVisibility(View.GONE);

                                        messages.addAll(pageMessages);
                                        // The same list object is passed every time, and
                                        // notifyDataSetChanged rebinds every row, old ones
                                        // included.
                                        adapter.setMessages(messages);
                                        adapter.notifyDataSetChanged();
                                        pageIndex += 1;
                                    } else {
                                        // A null or empty page on page 0 means the user has no
                                        // messages, so the empty view is shown. On a later page it
                                        // only toasts that there is no more data.
                                        if (pageIndex != 0) {
                                            Toast.makeText(SystemMessageActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                                        } else {
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    Toast.makeText(SystemMessageActivity.this, R.string.error_server, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(SystemMessageActivity.this, R.string.error_server, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<TotalDataBean<List<MessageDetailListDataBean>>> call, Throwable t) {
                            isLoading = false;
                            Toast.makeText(SystemMessageActivity.this, R.string.error_server, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // Without a network no request is sent and isLoading is left false, so a later bottom
            // scroll can try again.
            Toast.makeText(this, R.string.bad_net, Toast.LENGTH_SHORT).show();
        }
    }
}
