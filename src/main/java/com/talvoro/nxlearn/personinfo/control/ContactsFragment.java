/*
 * Shows the signed-in user's contacts as a list that grows page by page, loading 50 per page
 * sorted by "id,desc". The first page is requested when the view is set up, and each later page is
 * requested when the outer scroll layout reaches its exact bottom. Pages pile up in data, which is
 * both what the adapter shows and what click positions index into. The follow button on a row
 * calls cancelFollow when the contact is already followed and sendFriendRequest otherwise. Each
 * response updates only its own row in place. The isLoading flag is set before a page request and
 * cleared in both callbacks.
 */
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
import com.talvoro.nxlearn.view.DZStickyNavLayouts;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSession;
import retrofit2.Call;
import retrofit2.Callback;
import unnamed.NetworkUtil;
import retrofit2.Response;
import unnamed.ClickUtils;
import unnamed.ToastUtils;

public class ContactsFragment extends Fragment {
    private DZStickyNavLayouts scrollLayout;
    /**
     * Holds only the latest page; getContacts resets it on every call, so rows from earlier pages
     * live only in data.
     */
    private List<ContectsDataBean> contacts;
    private RecyclerView recyclerView;
    private TextView noFriendView;
    private ContectsAdapter adapter;
    /**
     * Tells an empty first page, which shows the no-friend view, apart from an empty later page,
     * which only shows a toast.
     */
    private boolean isFirstPage = true;
    /**
     * Every loaded page is appended here and the whole list is handed to the adapter, so adapter
     * position i and data.get(i) are the same contact.
     */
    private List<ContectsDataBean> data = new ArrayList<>();
    /**
     * Zero-based index of the next page to ask for. It is advanced only after a non-empty reply,
     * so after an empty or failed reply the next bottom scroll asks for the same page again.
     */
    private int page = 0;
    /**
     * True while a page request is on its way; a bottom scroll then sends no other.
     */
    private boolean isLoading;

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

    private void bindViews() {
        // The lookups go through the activity's view tree, so they find these views only once the
        // fragment's layout is attached; onActivityCreated runs after onCreateView.
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.contects_recycler);
        scrollLayout = (DZStickyNavLayouts) getActivity().findViewById(R.id.scrollView);
        noFriendView = (TextView) getActivity().findViewById(R.id.have_no_friend);
    }

    private void setupViews() {
        long userId = AppSession.getInstance().getUser().getId();
        // The request is only enqueued here. Its callback runs later, after the adapter below has
        // been created and set.
        getContacts(userId);
        // Vertical scrolling is switched off on the list so the outer scroll layout does all the
        // scrolling, and that layout's scroll events are what trigger paging.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        scrollLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // load the next page once scrolled to the bottom, unless one is on its way
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() && !isLoading) {
                    // For example, with content 3000 px tall and a viewport 1200 px tall, this
                    // branch runs only when scrollY is exactly 1800.
                    long userId = AppSession.getInstance().getUser().getId();
                    getContacts(userId);
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        adapter = new ContectsAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnContectClickListener(new ContectsAdapter.OnContectClickListener() {
            @Override
            public void onFollowClick(int i) {
                if (ClickUtils.isValidClick()) {
                    // The row's current follow flag picks the call. Each call changes that flag
                    // only when it succeeds.
                    if (data.get(i).isFollow()) {
                        cancelFollow(data.get(i).getId(), i);
                    } else {
                        sendFriendRequest(i, data.get(i).getLogin());
                    }
                }
            }

            @Override
            public void onItemClick(int i) {
                if (ClickUtils.isValidClick()) {
                    Intent intent = new Intent(getActivity(), FriendActivity.class);
                    // FriendActivity receives the contact's login under the "login" extra.
                    intent.putExtra("login", data.get(i).getLogin());
                    startActivity(intent);
                }
            }
        });

    }

    private void getContacts(long userId) {
        contacts = new ArrayList<>();
        // When there is no activity or no network, no request is sent, isLoading stays false and
        // the bad_net toast is shown.
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            // This is set before enqueuing and cleared in both onResponse and onFailure, so a
            // failed request does not stop later paging.
            isLoading = true;
            // The request uses the current page value with a fixed size of 50. The value is read
            // now, and only a non-empty reply advances it.
            AppSession.getInstance().getHttp().getContacts(userId, AppSession.getInstance().getToken(), page, 50, "id,desc").enqueue(new Callback<List<ContectsDataBean>>() {
                @Override
                public void onResponse(Call<List<ContectsDataBean>> call, Response<List<ContectsDataBean>> response) {
                    isLoading = false;
                    // Transport success and the body are checked separately. disFollow also checks
                    // the body code, the string "0".
                    if (AppSession.isHttpSuccess(response.code())) {
                        // A null body is treated like a server error and leaves the list
                        // unchanged.
                        List<ContectsDataBean> bean = response.body();
                        if (bean != null) {
                            contacts = bean;
                            if (contacts != null && contacts.size() > 0) {
                                noFriendView.setVisibility(View.GONE);
                                isFirstPage = false;
                                if (contacts.size() < 50) {
                                    // The page is added to the accumulated list and the full list
                                    // goes to the adapter, so earlier pages stay visible.
                                    data.addAll(contacts);
                                    adapter.setContacts(data);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    data.addAll(contacts);
                                    adapter.setContacts(data);
                                    adapter.notifyDataSetChanged();
                                }
                                // For example, after two full pages page is 2, and if page 2 then
                                // comes back empty it stays 2.
                                ++page;
                            } else {
                                if (isFirstPage) {
                                    isFirstPage = false;
                                    noFriendView.setVisibility(View.VISIBLE);
                                } else if (getActivity() != null) {
                                    ToastUtils.showToastResource(getActivity(), R.string.have_nomore_message, Toast.LENGTH_SHORT);
                                }
                            }
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();
                        }
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<ContectsDataBean>> call, Throwable t) {
                    isLoading = false;
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.bad_net, Toast.LENGTH_SHORT).show();

        }
    }

    //关注
    private void sendFriendRequest(final int i, String login) {
        // Builds the push message: the row's login is the target value with target type "ACCOUNT",
        // and the body is the current user's id as a decimal string.
        PushMessageBody body = new PushMessageBody();
        body.setTitle(Contants.AddFriend);
        body.setTargetValue(login);
        body.setTarget("ACCOUNT");
        body.setBody(Long.toString(AppSession.getInstance().getUser().getId()));
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            AppSession.getInstance().getHttp().addFriend(AppSession.getInstance().getToken(), body).enqueue(new Callback<PushMessageDataBean>() {
                @Override
                public void onResponse(Call<PushMessageDataBean> call, Response<PushMessageDataBean> response) {
                    // Only the HTTP status is checked here; the PushMessageDataBean body is not
                    // read.
                    if (AppSession.isHttpSuccess(response.code())) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.addfriend_message, Toast.LENGTH_SHORT).show();
                        }
                        // The index i was captured at click time and still points to the same
                        // contact, because data is only ever appended to. Only that one row is
                        // redrawn.
                        data.get(i).setSend(true);
                        adapter.setContacts(data);
                        adapter.notifyItemChanged(i);

                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onFailure(Call<PushMessageDataBean> call, Throwable t) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.bad_net, Toast.LENGTH_SHORT).show();

        }

    }

    //取消关注
    private void cancelFollow(final long userId, final int position) {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            // userId here is the contact's id taken from the clicked row, not the signed-in user's
            // id.
            AppSession.getInstance().getHttp().disFollow(AppSession.getInstance().getToken(), userId).enqueue(new Callback<ChangeInfoDataBean>() {
                @Override
                public void onResponse(Call<ChangeInfoDataBean> call, Response<ChangeInfoDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        ChangeInfoDataBean bean = response.body();
                        if (bean != null) {
                            // The server's message is shown whether the code is "0" or not, but
                            // only "0" changes the row. A null body does nothing at all.
                            if (bean.getCode().equals("0")) {
                                if (getActivity() != null) {
                                    ToastUtils.showToast(getActivity(), bean.getMsg(), Toast.LENGTH_SHORT);
                                }
                                // The row flips to not-followed, so the next follow click on it
                                // sends a friend request.
                                data.get(position).setFollow(false);
                                adapter.setContacts(data);
                                adapter.notifyItemChanged(position);
                            } else if (getActivity() != null) {
                                ToastUtils.showToast(getActivity(), bean.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }

                    } else if (getActivity() != null) {
                        ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<ChangeInfoDataBean> call, Throwable t) {
                    if (getActivity() != null) {
                        ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            ToastUtils.showToastResource(getActivity(), R.string.bad_net, Toast.LENGTH_SHORT);
        }
    }
}
