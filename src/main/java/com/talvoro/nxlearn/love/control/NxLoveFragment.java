/*
 * Shows two paged three-column grids of videos, the user's own works and the videos they liked,
 * and switches between them with two tabs and sliding animations. onActivityCreated finds the
 * views through the host activity, then initLists asks for the first page of each list and builds
 * one WorksVideoAdapter per grid. Each list has its own page counter, in-flight flag and growing
 * item list. The response callbacks append the page, update the tab count, show or hide the empty
 * background and tell the adapter whether another page may exist. Reaching the footer while idle
 * asks for the next page, while swipe-to-refresh or coming back from a player screen resets that
 * list to page 0, and a long-pressed work can be deleted on the server.
 */
package com.talvoro.nxlearn.love.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.ChangeInfoDataBean;
import com.talvoro.nxlearn.databean.NxLikeVideoDataBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppSession;
import unnamed.NetworkUtil;
import unnamed.ToastUtils;

public class NxLoveFragment extends Fragment implements View.OnClickListener {

    private TextView worksTab;//作品列表按钮
    private TextView likeTab;//喜欢列表按钮
    private View worksLine;//作品列表按钮下划线
    private View likeLine;//喜欢按钮下划线
    private SwipeRefreshLayout worksRefresh;//作品列表SwipeRefresh
    private SwipeRefreshLayout likeRefresh;//喜欢列表SwipeRefresh
    private RecyclerView worksRecycler;//作品列表RecyclerView
    private RecyclerView likeRecycler;//喜欢列表RecyclerView
    private GridLayoutManager worksLayoutManager;
    private GridLayoutManager likeLayoutManager;
    private WorksVideoAdapter worksAdapter;
    private WorksVideoAdapter likeAdapter;
    private TextView errorBackground;//背景
    private NxLikeVideoDataBean worksData;//作品数据源
    private NxLikeVideoDataBean likeData;//喜欢列表数据源
    /**
     * Holds only the most recent page returned for works. loadWorks replaces it with a new empty
     * list when a request starts; all loaded pages are kept in worksItems.
     */
    private List<NxLikeVideoDataBean.ListBean> worksList = new ArrayList<>();
    private List<NxLikeVideoDataBean.ListBean> likeList = new ArrayList<>();
    private boolean hasWorks = false;//是否有作品
    private boolean hasLikes = false;//是否有喜欢的作品
    private boolean firstWorksLoad = true;//是否为第一次加载作品
    private boolean firstLikesLoad = true;//是否为第一次加载喜欢列表
    /**
     * Advances only after a successful response with a non-null body, so after a failed request
     * the same page is asked for again.
     */
    private int worksPage = 0;//作品列表下一页
    private int likesPage = 0;//喜欢列表下一页
    /**
     * Set true just before the request is queued and false in both callbacks. While it is true,
     * the scroll listener does not ask for another page, but a refresh does not check it.
     */
    private boolean worksLoading = false;//作品列表是否有一页正在请求
    private boolean likesLoading = false;//喜欢列表是否有一页正在请求
    /**
     * Updated on every onScrolled and compared with the adapter's item count, which includes the
     * footer.
     */
    private int worksLastVisible = 0;//作品列表最后一个可见item
    private int likesLastVisible = 0;//喜欢列表最后一个可见item
    /**
     * Every works page loaded since the last reset. After the first response it is the list the
     * adapter holds, so positions passed back by the adapter are indexes into it.
     */
    private List<NxLikeVideoDataBean.ListBean> worksItems = new ArrayList<>();//作品列表
    private List<NxLikeVideoDataBean.ListBean> likeItems = new ArrayList<>();//喜欢列表

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_nx_love, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews looks up ids in the whole activity window, so it runs here, where the
        // fragment's view is already attached, and not in onCreateView.
        super.onActivityCreated(savedInstanceState);
        //初始化View
        initViews();
        //初始化列表
        initLists();
    }

    private void initViews() {
        worksTab = (TextView) getActivity().findViewById(R.id.works);//作品列表按钮
        likeTab = (TextView) getActivity().findViewById(R.id.like);//喜欢列表按钮
        worksLine = getActivity().findViewById(R.id.works_line);//作品列表按钮下划线
        likeLine = getActivity().findViewById(R.id.like_line);//喜欢按钮下划线
        errorBackground = (TextView) getActivity().findViewById(R.id.error_background);//背景
        worksRecycler = (RecyclerView) getActivity().findViewById(R.id.works_recycler);//作品列表RecyclerView
        likeRecycler = (RecyclerView) getActivity().findViewById(R.id.like_recycler);//喜欢列表RecyclerView
        worksRefresh = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_layout2);//作品列表SwipeRefresh
        likeRefresh = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_layout3);//喜欢列表SwipeRefresh

        // Both tabs share onClick, which chooses the action by view id.
        worksTab.setOnClickListener(this);
        likeTab.setOnClickListener(this);
    }

    private void initLists() {
        // These run before the adapters are built. Each one first replaces worksList/likeList with
        // a new empty list (without a network they stay the empty lists they start as), and the
        // adapters below are constructed with those lists. The responses arrive later and swap in
        // worksItems/likeItems via setItems.
        loadWorks(worksPage);
        loadLikes(likesPage);

        //用户作品数据
        worksLayoutManager = new GridLayoutManager(getActivity(), 3);
        worksLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        worksAdapter = new WorksVideoAdapter(getActivity(), worksList);
        worksRecycler.setLayoutManager(worksLayoutManager);
        worksRecycler.setAdapter(worksAdapter);
        worksRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Works only when scrolling stops, so one fling leads to at most one check.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The adapter sets loadingDone when it binds the footer after the last page.
                    // While it is false, reaching the footer requests the next page, unless a page
                    // request is still out.
                    if (!worksAdapter.isLoadingDone() && !worksLoading) {
                        // Worked example: with 20 works loaded the count is 21, and the footer is
                        // position 20. When worksLastVisible is 20, 20 + 1 == 21, so page
                        // worksPage is requested.
                        if (worksLastVisible + 1 == worksAdapter.getItemCount()) {
                            loadWorks(worksPage);
                        }
                    }
                    if (worksAdapter.isLoadingDone()) {
                        if ((worksLastVisible + 1) == worksAdapter.getItemCount()) {

                        }
                    }
                }
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the last visible position up to date during the scroll, so the idle check
                // above has a value to compare.
                worksLastVisible = worksLayoutManager.findLastVisibleItemPosition();
            }
        });
        worksAdapter.setItemListener(new WorksVideoAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position, String path, long id) {
                // Opens the single-video player with the tapped item's store path and id. Request
                // code 401 makes onActivityResult reload the works from page 0 when the player
                // returns.
                Intent lovePlayerIntent = new Intent(getActivity(), LovePlayerActivity.class);
                lovePlayerIntent.putExtra("storePath", path);
                lovePlayerIntent.putExtra("id", id);
                startActivityForResult(lovePlayerIntent, 401);
            }

            @Override
            public void onDeleteClick(int position, String path, long id) {
                deleteWork(id, position);
            }

            @Override
            public void onItemLongClick(int position, String path, long id) {
                // Sets the flag the adapter reads to show the delete/cancel layout. setItems keeps
                // the adapter pointed at worksItems before only that cell is rebound.
                worksItems.get(position).setLongClick(true);
                worksAdapter.setItems(worksItems);
                worksAdapter.notifyItemChanged(position);
            }
        });

        //喜欢的作品数据
        likeLayoutManager = new GridLayoutManager(getActivity(), 3);
        likeLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        likeAdapter = new WorksVideoAdapter(getActivity(), likeList);
        likeRecycler.setLayoutManager(likeLayoutManager);
        likeRecycler.setAdapter(likeAdapter);
        likeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The same footer-reached paging check as the works list, using the likes
                    // counter, flag and last visible position.
                    if (!likeAdapter.isLoadingDone() && !likesLoading) {
                        if (likesLastVisible + 1 == likeAdapter.getItemCount()) {
                            loadLikes(likesPage);
                        }
                    }
                    if (likeAdapter.isLoadingDone()) {
                        if ((likesLastVisible + 1) == likeAdapter.getItemCount()) {

                        }
                    }
                }
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                likesLastVisible = likeLayoutManager.findLastVisibleItemPosition();
            }
        });
        likeAdapter.setItemListener(new WorksVideoAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position, String path, long id) {
                // Puts the loaded likes, the next page number and the tapped position on the
                // AppSession singleton instead of in intent extras, then starts
                // LovePlayersActivity. Request code 400 reloads the likes on return.
                AppSession.getInstance().setLikeVideos(likeItems);
                AppSession.getInstance().setLikePage(likesPage);
                AppSession.getInstance().setLikePosition(position);
                Intent lovePlayerIntent = new Intent(getActivity(), LovePlayersActivity.class);
                startActivityForResult(lovePlayerIntent, 400);
            }

            @Override
            public void onDeleteClick(int position, String path, long id) {

            }

            @Override
            public void onItemLongClick(int position, String path, long id) {

            }
        });
        worksRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped in loadWorks' callbacks, or right away when there is no
                // network.
                worksRefresh.setRefreshing(true);
                // Empties the adapter's list in place and then worksItems, so the page-0 response
                // rebuilds worksItems from scratch rather than adding to old pages.
                worksAdapter.clearItems();
                worksItems.clear();
                worksPage = 0;
                loadWorks(worksPage);
            }
        });
        likeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unlike the works refresh, this does not turn the spinner on. loadLikes turns it
                // off as soon as the request is sent.
                likeAdapter.clearItems();
                likeItems.clear();
                likesPage = 0;
                loadLikes(likesPage);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.works://作品列表
                //根据作品列表的可见性来变化两个列表的动画，相互接应
                if (worksRefresh.getVisibility() != View.VISIBLE) {
                    if (worksLine.getVisibility() != View.VISIBLE) {
                        worksLine.setVisibility(View.VISIBLE);
                    }
                    if (likeLine.getVisibility() != View.INVISIBLE) {
                        likeLine.setVisibility(View.INVISIBLE);
                    }
                    // The likes panel slides out and becomes INVISIBLE only when the animation
                    // ends, so it stays drawn while it moves.
                    Animation retract = AnimationUtils.loadAnimation(getActivity(), R.anim.right_retract);
                    retract.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            likeRefresh.setVisibility(View.INVISIBLE);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    likeRefresh.startAnimation(retract);

                    // The works panel is made visible when its slide-in starts. The empty
                    // background follows hasWorks only once the slide-in ends.
                    Animation spread = AnimationUtils.loadAnimation(getActivity(), R.anim.left_spread);
                    spread.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                            worksRefresh.setVisibility(View.VISIBLE);
                        }

                        public void onAnimationEnd(Animation animation) {
                            if (hasWorks) {
                                errorBackground.setVisibility(View.GONE);
                            } else {
                                errorBackground.setVisibility(View.VISIBLE);
                            }
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    worksRefresh.startAnimation(spread);
                }
                break;
            case R.id.like:
                if (likeRefresh.getVisibility() != View.VISIBLE) {
                    if (worksLine.getVisibility() != View.INVISIBLE) {
                        worksLine.setVisibility(View.INVISIBLE);
                    }
                    if (likeLine.getVisibility() != View.VISIBLE) {
                        likeLine.setVisibility(View.VISIBLE);
                    }
                    // Here the likes panel is made visible before its animation starts, not in
                    // onAnimationStart.
                    likeRefresh.setVisibility(View.VISIBLE);
                    Animation spread = AnimationUtils.loadAnimation(getActivity(), R.anim.right_spread);
                    spread.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            if (hasLikes) {
                                errorBackground.setVisibility(View.GONE);
                            } else {
                                errorBackground.setVisibility(View.VISIBLE);
                            }
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    likeRefresh.startAnimation(spread);

                    // The works panel slides out at the same time and is hidden only when that
                    // animation ends.
                    Animation retract = AnimationUtils.loadAnimation(getActivity(), R.anim.left_retract);
                    retract.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            worksRefresh.setVisibility(View.INVISIBLE);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    worksRefresh.startAnimation(retract);
                }
                break;
        }
    }

    /**
     * Requests page `page` of the user's own videos, 20 per page sorted by "id,asc", with the
     * session token. The result is handled in the callbacks below on Retrofit's callback thread.
     */
    private void loadWorks(int page) {
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            worksList = new ArrayList<>();
            worksLoading = true;
            AppSession
                    .getInstance()
                    .getHttp()
                    .getOwnVideo(AppSession.getInstance().getToken(), page, 20, "id,asc")
                    .enqueue(new Callback<NxLikeVideoDataBean>() {
                        @Override
                        public void onResponse(Call<NxLikeVideoDataBean> call, Response<NxLikeVideoDataBean> response) {
                            // Cleared first, so any response, good or bad, lets the scroll
                            // listener request again.
                            worksLoading = false;
                            if (AppSession.isHttpSuccess(response.code())) {
                                worksData = response.body();
                                if (worksData != null) {
                                    worksList = worksData.getList();

                                    worksItems.addAll(worksList);
                                    // The tab shows how many items have been loaded, not the
                                    // server's total. For example, after two full pages it reads
                                    // 作品(40). hasWorks, by contrast, comes from getCount.
                                    worksTab.setText("作品(" + worksItems.size() + ")");
                                    // Both branches set hasWorks and the background from getCount
                                    // in the same way; the first-load path also clears
                                    // firstWorksLoad.
                                    if (firstWorksLoad) {
                                        if (worksData.getCount() == 0) {
                                            hasWorks = false;
                                            errorBackground.setVisibility(View.VISIBLE);
                                        } else {
                                            hasWorks = true;
                                            errorBackground.setVisibility(View.GONE);
                                        }
                                        firstWorksLoad = false;
                                    } else {
                                        if (worksData.getCount() == 0) {
                                            hasWorks = false;
                                            errorBackground.setVisibility(View.VISIBLE);
                                        } else {
                                            hasWorks = true;
                                            errorBackground.setVisibility(View.GONE);
                                        }
                                    }
                                    // A full page of 20 means another may follow. For example, 20
                                    // results call setHasMore(true), while 7 results call
                                    // setHasMore(false); the footer bind then sets loadingDone,
                                    // and scrolling stops requesting pages.
                                    if (!worksList.isEmpty() && worksList.size() >= 20) {
                                        worksAdapter.setItems(worksItems);
                                        worksAdapter.setHasMore(true);
                                    } else {
                                        worksAdapter.setItems(worksItems);
                                        worksAdapter.setHasMore(false);
                                    }

                                    worksPage++;
                                    worksRefresh.setRefreshing(false);
                                } else {
                                    if (firstWorksLoad) {
                                        firstWorksLoad = false;
                                        hasWorks = false;
                                        errorBackground.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // The fragment may have been detached by the time the callback
                                // runs, so the toast needs a live activity.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                                }
                                worksRefresh.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<NxLikeVideoDataBean> call, Throwable throwable) {
                            worksLoading = false;
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            }
                            worksRefresh.setRefreshing(false);
                        }
                    });
        } else {
            // Reached when there is no network or no attached activity. No request is sent and
            // worksLoading stays false.
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            worksRefresh.setRefreshing(false);
        }
    }

    /**
     * Same paging flow as loadWorks, for the liked videos, with two differences: the spinner is
     * stopped when the request is sent, and the first load does not touch the empty background.
     */
    private void loadLikes(int page) {
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            likeList = new ArrayList<>();
            // Stops the swipe spinner as soon as the request is queued, not when the response
            // arrives.
            likeRefresh.setRefreshing(false);
            likesLoading = true;
            AppSession
                    .getInstance()
                    .getHttp()
                    .getLikeVideo(AppSession.getInstance().getToken(), page, 20, "id,asc")
                    .enqueue(new Callback<NxLikeVideoDataBean>() {
                        @Override
                        public void onResponse(Call<NxLikeVideoDataBean> call, Response<NxLikeVideoDataBean> response) {
                            likesLoading = false;
                            if (AppSession.isHttpSuccess(response.code())) {
                                likeData = response.body();
                                if (likeData != null) {
                                    likeList = likeData.getList();

                                    likeItems.addAll(likeList);
                                    likeTab.setText("喜欢(" + likeItems.size() + ")");
                                    // On the first load only hasLikes is recorded. The background
                                    // stays as the works list left it until the likes tab
                                    // animation ends and checks hasLikes.
                                    if (firstLikesLoad) {
                                        if (likeData.getCount() == 0) {
                                            hasLikes = false;
                                        } else {
                                            hasLikes = true;
                                        }
                                        firstLikesLoad = false;
                                    } else {
                                        if (likeData.getCount() == 0) {
                                            hasLikes = false;
                                            errorBackground.setVisibility(View.VISIBLE);
                                        } else {
                                            hasLikes = true;
                                            errorBackground.setVisibility(View.GONE);
                                        }
                                    }

                                    // The same full-page test as works: fewer than 20 results
                                    // marks the likes list as complete.
                                    if (!likeList.isEmpty() && likeList.size() >= 20) {
                                        likeAdapter.setItems(likeItems);
                                        likeAdapter.setHasMore(true);
                                    } else {
                                        likeAdapter.setItems(likeItems);
                                        likeAdapter.setHasMore(false);
                                    }

                                    likesPage++;
                                } else {
                                    // A successful response with no body on the first load records
                                    // that there are no likes. After that it changes nothing.
                                    if (firstLikesLoad) {
                                        hasLikes = false;
                                        firstLikesLoad = false;
                                    }
                                }
                            } else {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                                }
                                likeRefresh.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<NxLikeVideoDataBean> call, Throwable throwable) {
                            likesLoading = false;
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            }
                            likeRefresh.setRefreshing(false);
                        }
                    });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            likeRefresh.setRefreshing(false);
        }
    }

    /**
     * Deletes a work by id on the server. Without a network or an attached activity nothing is
     * sent and no toast appears.
     */
    private void deleteWork(long id, final int position) {
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            AppSession.getInstance().getHttp().deleteVideo(id, AppSession.getInstance().getToken()).enqueue(new Callback<ChangeInfoDataBean>() {
                @Override
                public void onResponse(Call<ChangeInfoDataBean> call, Response<ChangeInfoDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                        ChangeInfoDataBean deleteInfo = response.body();
                        if (deleteInfo != null) {
                            // Only a body code of "0" counts as deleted. Any other code changes
                            // nothing and shows no message.
                            if (deleteInfo.getCode().equals("0")) {
                                if (getActivity() != null) {
                                    ToastUtils.showToastResource(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT);
                                }

                                // position is the adapter index captured at bind time, which is an
                                // index into worksItems.
                                if (worksItems != null && worksItems.size() > 0) {
                                    worksItems.remove(position);
                                    worksAdapter.setItems(worksItems);
                                    // A full rebind is needed, not just a removal notice, because
                                    // each cell's click listeners captured their position at bind
                                    // time. After the removal, every later cell must be rebound
                                    // with its shifted index.
                                    worksAdapter.notifyDataSetChanged();
                                    worksTab.setText("作品(" + worksItems.size() + ")");
                                    // When the last work is removed, the empty background shows,
                                    // as it does when the server reports zero works.
                                    if (worksItems.size() == 0) {
                                        hasWorks = false;
                                        errorBackground.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            ToastUtils.showToast(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ChangeInfoDataBean> call, Throwable throwable) {
                    if (getActivity() != null) {
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.error_server), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the list whose player was closed (400 for likes, 401 for works) from page 0,
        // whatever the resultCode. The adapter list and the accumulated list are cleared first so
        // nothing is added twice.
        if (requestCode == 400) {
            likeAdapter.clearItems();
            likeItems.clear();
            likesPage = 0;
            loadLikes(0);
        } else if (requestCode == 401) {
            worksAdapter.clearItems();
            worksItems.clear();
            worksPage = 0;
            loadWorks(0);
        }
    }
}
