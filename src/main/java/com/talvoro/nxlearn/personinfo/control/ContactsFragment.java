package com.talvoro.nxlearn.personinfo.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.ChangeInfoDataBean;
import com.talvoro.nxlearn.databean.Contants;
import com.talvoro.nxlearn.databean.ContectsDataBean;
import com.talvoro.nxlearn.databean.PushMessageBody;
import com.talvoro.nxlearn.databean.PushMessageDataBean;
import com.talvoro.nxlearn.databean.TotalDataBean;
import com.talvoro.nxlearn.view.DZStickyNavLayouts;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.abf;
import unnamed.abh;
import unnamed.NetworkUtils;
import unnamed.abp;
import unnamed.ClickUtils;
import unnamed.ToastUtils;

/**
 * Lists the user's contacts 50 per page. Reaching the bottom of the outer sticky layout fetches
 * the next page, and rows toggle follow state in place.
 */
public class ContactsFragment extends Fragment {
    private DZStickyNavLayouts scrollLayout;
    private List<ContectsDataBean> contacts;
    private RecyclerView recyclerView;
    private TextView noFriendView;
    private ContectsAdapter adapter;
    /**
     * Tells the first load apart from later ones. An empty first page shows the "no friend" view;
     * an empty later page only toasts that there is nothing more.
     */
    private boolean isfirstPage = true;
    /**
     * Holds every page loaded so far, in order. The adapter is always handed this list, so click
     * positions index straight into it.
     */
    private List<ContectsDataBean> data = new ArrayList<>();
    /**
     * Zero-based page index. It advances only after a non-empty page, so an empty or failed
     * response makes the next bottom scroll ask for the same page again.
     */
    private int page = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        setupViews();
    }

    /**
     * Views are found through the activity rather than this fragment's own view, so this must run
     * after the activity exists, which is why it is called from onActivityCreated.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.contects_recycler);
        scrollLayout = (DZStickyNavLayouts) getActivity().findViewById(R.id.scrollView);
        noFriendView = (TextView) getActivity().findViewById(R.id.have_no_friend);
    }

    private void setupViews() {
        long userId = ApiClient.getInstance().getUserInfo().getId();
        getContacts(userId);
        // The list itself never scrolls vertically. The outer scroll layout does all scrolling,
        // and only its scroll listener can trigger paging.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        scrollLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // load the next page once scrolled to the bottom
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // The test needs an exact match. With content 2400px tall in an 800px viewport
                    // it fires only at scrollY 1600.
                    long userId = ApiClient.getInstance().getUserInfo().getId();
                    getContacts(userId);
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        adapter = new ContectsAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ContectsAdapter.OnItemClickListener() {
            @Override
            public void onFollowClick(int i) {
                if (ClickUtils.isValidClick()) {
                    // A followed row is unfollowed by its id. Any other row gets a friend request
                    // sent to its login.
                    if (data.get(i).isFollow()) {
                        cancelFollow(data.get(i).getId(), i);
                    } else {
                        addFriend2(i, data.get(i).getLogin());
                    }
                }
            }

            @Override
            public void onItemClick(int i) {
                if (ClickUtils.isValidClick()) {
                    Intent intent = new Intent(getActivity(), FriendActivity.class);
                    intent.putExtra("login", data.get(i).getLogin());
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Requests the current page of 50, newest id first. It only toasts when the fragment is
     * detached or offline, and the page index stays unchanged.
     */
    private void getContacts(long userId) {
        contacts = new ArrayList<>();
        if (getActivity() != null && NetworkUtils.isNetworkAvailable(getActivity())) {
            ApiClient.getInstance().getApiService().getContects(userId, ApiClient.getInstance().getToken(), page, 50, "id,desc").a(new abh<TotalDataBean<List<ContectsDataBean>>>() {
                @Override
                public void a(abf<TotalDataBean<List<ContectsDataBean>>> call, abp<TotalDataBean<List<ContectsDataBean>>> response) {
                    // Transport success and the body code are checked separately. This endpoint
                    // reports success as code 1, while disFollow uses the string "0".
                    if (ApiClient.isResponseSuccess(response.a())) {
                        TotalDataBean<List<ContectsDataBean>> bean = response.b();
                        if (bean != null && bean.getCode() == 1) {
                            contacts = bean.getData();
                            // A null or empty list means this page has no contacts.
                            if (contacts != null && contacts.size() > 0) {
                                noFriendView.setVisibility(View.GONE);
                                isfirstPage = false;
                                if (contacts.size() < 50) {
                                    data.addAll(contacts);
                                    adapter.setData(data);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    data.addAll(contacts);
                                    adapter.setData(data);
                                    adapter.notifyDataSetChanged();
                                }
                                // Only a non-empty page moves the cursor forward.
                                ++page;
                            } else {
                                if (isfirstPage) {
                                    isfirstPage = false;
                                    noFriendView.setVisibility(View.VISIBLE);
                                } else {
                                    ToastUtils.show(getActivity(), R.string.have_nomore_message, Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void a(abf<TotalDataBean<List<ContectsDataBean>>> call, Throwable t) {
                    Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.bad_net, Toast.LENGTH_SHORT).show();

        }
    }

    //关注
    private void addFriend2(final int i, String login) {
        PushMessageBody body = new PushMessageBody();
        body.setTitle(Contants.AddFriend);
        body.setTargetValue(login);
        body.setTarget("ACCOUNT");
        body.setBody(Long.toString(ApiClient.getInstance().getUserInfo().getId()));
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ApiClient.getInstance().getApiService().addFriend(ApiClient.getInstance().getToken(), body).a(new abh<PushMessageDataBean>() {
                @Override
                public void a(abf<PushMessageDataBean> call, abp<PushMessageDataBean> response) {
                    if (ApiClient.isResponseSuccess(response.a())) {
                        Toast.makeText(getActivity(), R.string.addfriend_message, Toast.LENGTH_SHORT).show();
                        // A request only marks the row as sent; it does not become followed. Only
                        // that row is redrawn.
                        data.get(i).setSend(true);
                        adapter.setData(data);
                        adapter.notifyItemChanged(i);

                    } else {
                        Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void a(abf<PushMessageDataBean> call, Throwable t) {
                    Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.bad_net, Toast.LENGTH_SHORT).show();

        }

    }

    //取消关注
    private void cancelFollow(final long fllowId, final int position) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ApiClient.getInstance().getApiService().disFollow(ApiClient.getInstance().getToken(), fllowId).a(new abh<ChangeInfoDataBean>() {
                @Override
                public void a(abf<ChangeInfoDataBean> call, abp<ChangeInfoDataBean> response) {
                    if (ApiClient.isResponseSuccess(response.a())) {
                        ChangeInfoDataBean bean = response.b();
                        // A null body shows nothing at all.
                        if (bean != null) {
                            // Code "0" means success. The server message is shown on success and
                            // failure alike.
                            if (bean.getCode().equals("0")) {
                                ToastUtils.show(getActivity(), bean.getMsg(), Toast.LENGTH_SHORT);
                                data.get(position).setFollow(false);
                                adapter.setData(data);
                                adapter.notifyItemChanged(position);
                            } else {
                                ToastUtils.show(getActivity(), bean.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }

                    } else {
                        ToastUtils.show(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void a(abf<ChangeInfoDataBean> call, Throwable t) {
                    ToastUtils.show(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                }
            });
        } else {
            ToastUtils.show(getActivity(), R.string.bad_net, Toast.LENGTH_SHORT);
        }
    }
}
