/*
 * Message home screen with three entry rows, each with a count badge, above a paged message list.
 * onActivityCreated binds views, wires the list, then sends two independent requests: one for the
 * badge totals and one for the first 50 messages. Reaching the exact bottom of the outer scroll
 * view loads the next page. Each non-empty page is appended to allMessageList and advances
 * pageIndex, and isLoading stops requests from overlapping. Returning from an opened screen clears
 * the matching badge or the item's unread count.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.SystemAndLikeMessageCountBean;
import com.talvoro.nxlearn.databean.TotalDataBean;
import com.talvoro.nxlearn.databean.TotalMessageDataBean;
import com.talvoro.nxlearn.view.DZStickyNavLayouts;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSession;
import unnamed.ClickUtils;
import unnamed.NetworkUtil;
import unnamed.ToastUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * 消息的主页面：可以点击进入评论和分享的消息列表
 *               系统消息
 *               以及下面的消息列表
 */
public class BeCommentAndShareFragment extends Fragment implements View.OnClickListener{
    private DZStickyNavLayouts stickyNavLayout;
    private TextView systemMessageCountText, becommentCountText, addfriendCountText;
    private LinearLayout systemMessageLayout, becommentLayout, addfriendLayout;
    private RecyclerView messageRecycler;
    private MessageListAdapter messageAdapter;
    /**
     * Zero-based page for the next request; it advances only after a non-empty page, so an empty
     * or failed page is asked for again on the next bottom scroll.
     */
    private int pageIndex = 0;

    /**
     * Holds only the latest page; loadMessages resets it on each call, while allMessageList keeps
     * every page.
     */
    private List<TotalMessageDataBean> messageDataList;
    /**
     * True until the first successful response; it decides whether an empty page stays silent
     * (first) or shows the no-more toast (later).
     */
    private boolean firstGet = true;
    /**
     * Every loaded page in arrival order; its positions match adapter positions, which onItemClick
     * and onActivityResult rely on.
     */
    private List<TotalMessageDataBean> allMessageList = new ArrayList<TotalMessageDataBean>();
    private TextView havenotMessage;
    /**
     * Position of the last opened item, also used as its request code.
     */
    private int itemClickPosition;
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
        // Inflated without attaching, since the fragment framework adds the returned view to the
        // container.
        View contentView = inflater.inflate(R.layout.fragment_becomment_and_share, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupList();
    }

    private void initViews() {
        // Lookups go through the host activity's view tree, which finds these ids once the
        // fragment's layout is attached; onActivityCreated calls this after onCreateView.
        havenotMessage = (TextView) getActivity().findViewById(R.id.have_not_message);
        messageRecycler = (RecyclerView) getActivity().findViewById(R.id.message_recycler);
        systemMessageLayout = (LinearLayout) getActivity().findViewById(R.id.system_message_layout);
        systemMessageCountText = (TextView) getActivity().findViewById(R.id.system_message_count);
        stickyNavLayout = (DZStickyNavLayouts) getActivity().findViewById(R.id.scrollView);
        becommentLayout = (LinearLayout) getActivity().findViewById(R.id.becomment_layout);
        addfriendLayout = (LinearLayout) getActivity().findViewById(R.id.addfriend_layout);
        becommentCountText = (TextView) getActivity().findViewById(R.id.becomment_count);
        addfriendCountText = (TextView) getActivity().findViewById(R.id.addfriend_count);

        systemMessageLayout.setOnClickListener(this);
        becommentLayout.setOnClickListener(this);
        addfriendLayout.setOnClickListener(this);
    }

    private void setupList() {
        // The RecyclerView itself does not scroll vertically, leaving scrolling to
        // stickyNavLayout, whose listener below drives paging.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        stickyNavLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View contentView = v.getChildAt(0);
                // Maximum scroll offset, child height minus viewport height; content of 3000 px in
                // a 1200 px viewport gives 1800, so a page loads when scrollY is exactly 1800.
                int offSet = contentView.getMeasuredHeight() - v.getMeasuredHeight();
                // Exact equality; an arrival at the bottom sends a request unless one is on its way.
                if (scrollY == offSet && !isLoading) {
                    loadMessages();
                }
            }
        });

        messageRecycler.setLayoutManager(layoutManager);
        messageAdapter = new MessageListAdapter(getActivity());
        messageRecycler.setAdapter(messageAdapter);
        messageAdapter.setOnItemClickListener(new MessageListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only clicks that ClickUtils.isValidClick() allows open the detail screen.
                if(ClickUtils.isValidClick()){
                    // This path sends type 2 with the item's name and login, while the add-friend
                    // row sends type 1; the position doubles as the request code so the row can be
                    // found on return.
                    Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("name", allMessageList.get(position).getName());
                    intent.putExtra("login", allMessageList.get(position).getLogin());
                    itemClickPosition = position;
                    startActivityForResult(intent, itemClickPosition);
                }

            }
        });

        // The two requests are independent; neither waits for the other and either may finish
        // first.
        loadMessageCounts();
        loadMessages();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Zeroes the returned item's unread count and redraws only that row, whatever resultCode
        // or data came back.
        if(requestCode == itemClickPosition){
            allMessageList.get(itemClickPosition).setUnReadCount(0);
            messageAdapter.setItems(allMessageList);
            messageAdapter.notifyItemChanged(itemClickPosition);
        }
        // 1015 is the request code used by the add-friend entry in onClick; returning from it
        // hides the friend-request badge.
        if(requestCode == 1015){
            addfriendCountText.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        // Each row opens its screen and hides its badge at once, without waiting for a result.
        switch (v.getId()) {
            case R.id.system_message_layout:
                if (ClickUtils.isValidClick()) {
                    Intent systemIntent = new Intent(getActivity(), SystemMessageActivity.class);
                    startActivity(systemIntent);
                    systemMessageCountText.setVisibility(View.GONE);
                }
                break;
            case R.id.becomment_layout:
                if (ClickUtils.isValidClick()) {
                    Intent commentIntent = new Intent(getActivity(), BeCommentActivity.class);
                    startActivity(commentIntent);
                    becommentCountText.setVisibility(View.GONE);
                }
                break;
            case R.id.addfriend_layout:
                if (ClickUtils.isValidClick()) {
                    Intent addfriendIntent = new Intent(getActivity(), MessageDetailActivity.class);
                    addfriendIntent.putExtra("type", 1);
                    // The add-friend entry passes the system_message string as its name and sends
                    // no login extra.
                    addfriendIntent.putExtra("name", getResources().getString(R.string.system_message));
                    startActivityForResult(addfriendIntent, 1015);
                    addfriendCountText.setVisibility(View.GONE);
                }
                break;
        }
    }
    private void loadMessages() {
        // A fresh empty list on each call, replaced by the body when a response arrives.
        messageDataList = new ArrayList<TotalMessageDataBean>();
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            // Asks for page pageIndex of 50 items, newest first by createTime.
            Call<List<TotalMessageDataBean>> messageCall = AppSession.getInstance().getHttp().getMessageList(AppSession.getInstance().getToken(), pageIndex, 50, "createTime,desc");
            // Set only after the network check, so when offline nothing blocks the next bottom
            // scroll from trying again.
            isLoading = true;
            messageCall.enqueue(new Callback<List<TotalMessageDataBean>>() {
                @Override
                public void onResponse(Call<List<TotalMessageDataBean>> call, Response<List<TotalMessageDataBean>> response) {
                    // Cleared first on every response, whatever its outcome, so a later bottom
                    // scroll can request again.
                    isLoading = false;
                    // The response must pass AppSession.isHttpSuccess and the body must be present;
                    // any other outcome shows error_server.
                    if (AppSession.isHttpSuccess(response.code())) {
                        List<TotalMessageDataBean> messageData = response.body();
                        if (messageData != null) {
                            messageDataList = messageData;
                            // A non-empty page hides the empty-state text, appends, refreshes the
                            // whole adapter and advances pageIndex; after pages 0 and 1 of 50
                            // items each, the list holds 100 entries and the next request asks for
                            // page 2.
                            if (messageDataList != null && messageDataList.size() > 0) {
                                havenotMessage.setVisibility(View.GONE);

                                allMessageList.addAll(messageDataList);
                                messageAdapter.setItems(allMessageList);
                                messageAdapter.notifyDataSetChanged();
                                firstGet = false;
                                pageIndex++;
                            } else {
                                // An empty first page leaves the have_not_message view unchanged
                                // and shows no toast; an empty later page shows
                                // have_nomore_message. pageIndex stays put either way.
                                if (firstGet) {
                                    firstGet = false;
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
                public void onFailure(Call<List<TotalMessageDataBean>> call, Throwable t) {
                    // Network errors also clear isLoading and keep pageIndex, so the same page is
                    // requested on the next bottom scroll.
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

    private void loadMessageCounts() {
        // Requests the totals only when attached to an activity and online.
        if(getActivity()!=null && NetworkUtil.isNetworkAvailable(getActivity())) {
            Call<TotalDataBean<SystemAndLikeMessageCountBean>> systemMessageCall = AppSession.getInstance().getHttp().getMessageTotalCount(AppSession.getInstance().getToken());
            systemMessageCall.enqueue(new Callback<TotalDataBean<SystemAndLikeMessageCountBean>>() {
                @Override
                public void onResponse(Call<TotalDataBean<SystemAndLikeMessageCountBean>> call, Response<TotalDataBean<SystemAndLikeMessageCountBean>> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        TotalDataBean<SystemAndLikeMessageCountBean> systemMessageData = response.body();
                        // Badges update only when a body is present and its code is 1; any other
                        // code leaves them as they were and shows no toast.
                        if (systemMessageData != null && systemMessageData.getCode() == 1) {
                            SystemAndLikeMessageCountBean systemMessageCountBean = systemMessageData.getData();
                            // getData() must be non-null once code is 1.
                            int systemMessageCount = systemMessageCountBean.getSystemMessageCount();
                            int likeMessageCount = systemMessageCountBean.getLikeMessageCount();
                            int addFriendMessageCount = systemMessageCountBean.getAddFriendMessageCount();
                            // Each non-zero count becomes its badge's text and any zero hides the
                            // badge. Counts of 3 system, 0 like and 12 friend show 3 on the system
                            // badge, hide the comment badge and show 12 on the add-friend badge.
                            if (systemMessageCount != 0) {
                                systemMessageCountText.setText(systemMessageCount + "");
                                systemMessageCountText.setVisibility(View.VISIBLE);
                            } else {
                                systemMessageCountText.setVisibility(View.GONE);
                            }

                            if (likeMessageCount != 0) {
                                becommentCountText.setText(likeMessageCount + "");
                                becommentCountText.setVisibility(View.VISIBLE);
                            } else {
                                becommentCountText.setVisibility(View.GONE);
                            }
                            if (addFriendMessageCount != 0) {
                                addfriendCountText.setText(addFriendMessageCount + "");
                                addfriendCountText.setVisibility(View.VISIBLE);
                            } else {
                                addfriendCountText.setVisibility(View.GONE);
                            }
                        }
                    } else if (getActivity() != null) {
                        // A failed status for the totals shows error_server and leaves every badge
                        // unchanged.
                        Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<TotalDataBean<SystemAndLikeMessageCountBean>> call, Throwable t) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            Toast.makeText(getActivity(), R.string.bad_net, Toast.LENGTH_SHORT).show();
        }


    }
}
