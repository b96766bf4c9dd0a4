/*
 * Plays a vertical feed of short videos, one full-height item per video plus a trailing footer, in
 * a RecyclerView that snaps to one item at a time. The static videoList is shared by the fragment,
 * the adapter, each MyHolder and the VodPlayerController. loadVideos fetches pages of 20 through
 * AppSession's HTTP client, appends them to videoList and advances page. The scroll listener
 * requests the next page when the footer comes into view, and when a fling settles it moves the
 * adapter's currentPosition so that rebinding that item starts playback. refreshAdapter and the
 * keyword taps (previous, next, similar-word popup) reset the same state and reload from page 0.
 */
package com.talvoro.nxlearn.player.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.CreatorBean;
import com.talvoro.nxlearn.databean.LikeDataBean;
import com.talvoro.nxlearn.databean.NxShortVideo;
import com.talvoro.nxlearn.databean.TagsDataBean;
import com.talvoro.nxlearn.personinfo.control.FollowListActivity;
import com.talvoro.nxlearn.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.AppSession;
import unnamed.WordTagsAdapter;
import com.bumptech.glide.Glide;
import unnamed.ClickUtils;
import unnamed.NetworkUtil;
import unnamed.TickDispatcher;
import unnamed.TickListener;
import unnamed.ToastUtils;
import unnamed.VodPlayerController;

public class NxPlayerFragment extends Fragment implements TickListener {

    private RecyclerView recyclerView; // 流水视频控件
    private LinearLayoutManager layoutManager;
    /**
     * Static, so the latest adapter is shared across instances; each reset replaces it, and the
     * scroll listener always reads the current one.
     */
    private static VideoAdapter adapter; // 流水视频适配器
    private VodPlayerController playerManager;

    private TextView anchorView;  // popupwindow的锚点
    private TextView noVideoView;
    private TextView videoNameView; // 显示当前无视频时的关键字

    /**
     * Static copy of the host activity, set in initPlayer; the like and dislike callbacks use it
     * as the context for their toasts.
     */
    private static Context activity;

    /* 记录滑动当前位置 */
    private int currentPosition = 0;
    /* 正在播放的视频的位置 */
    private int firstVisiblePos; // 正在播放的视频的位置
    /**
     * Refreshed on every onScrolled callback and compared with the item count at idle to detect
     * that the footer is visible.
     */
    private int lastVisiblePos = 0; // 当前最后一个可见的视频
    /**
     * Holds the last non-idle state seen, DRAGGING or SETTLING; it is never set back to IDLE, so
     * at idle it tells whether the gesture ended in a fling.
     */
    private int scrollState; // 判断是否滑动
    /**
     * Static and never reassigned; the same list object is handed to the player controller and to
     * each MyHolder, so clear() and addAll() here are seen by all of them.
     */
    private static List<NxShortVideo> videoList = new ArrayList<>();// 视频集合
    /**
     * Replaced with the body of the most recent response; only used inside loadVideos.
     */
    private static List<NxShortVideo> latestVideos;

    /**
     * While true, the next successful non-empty response calls notifyDataSetChanged instead of
     * updating hasMore.
     */
    private boolean isFirstPage = true; // 是否是首次加载，即请求数据是否是第一页
    /**
     * Set before a request is enqueued and cleared in both callbacks, so the scroll listener
     * cannot start a second page request while one is pending.
     */
    private boolean isLoading = false; // 是否有一页视频正在请求中

    /**
     * Zero-based page index for the next request; it only grows after a non-empty page arrives, so
     * an empty or failed response leaves it unchanged and the same page is asked for again.
     */
    private int page = 0;// 记录请求视频接口的页数

    /**
     * Public and static; set by onTick after it resumes playback and consumed by the next
     * onResume.
     */
    public static boolean resumeSkipped = false;

    private Handler handler = new Handler();
    private List<TagsDataBean> tagsList = new ArrayList<>();

    private List<TagsDataBean> similarTags;
    private List<String> similarWords;

    private PopupWindow popupWindow;

    public NxPlayerFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 重新创建视频列表适配器，并从第一页重新加载
     */
    public void refreshAdapter() {
        // A fresh adapter starts with currentPosition 0, hasMore true and noMoreData false, so
        // footer state from the previous list does not carry over.
        adapter = new VideoAdapter(playerManager, this.getLayoutInflater(), this.getActivity());
        recyclerView.setAdapter(adapter);
        isFirstPage = true;
        page = 0;
        currentPosition = 0;
        // Playback is stopped before the shared list is emptied. Then page 0 is requested with
        // isFirstPage true, so the first response triggers a full notifyDataSetChanged.
        playerManager.stop();
        videoList.clear();
        loadVideos(page, AppSession.getInstance().getSearchMode(), AppSession.getSearchKeyword());
    }

    /**
     * 注意setUserVisibleHint（）并非是fragment生命周期中的方法，用于开启和关闭懒加载
     * 供ViewPager+Fragment模式使用，该方法与生命周期不相关，当Fragment隐藏或显示时都会被回调，并在onCreateView方法前执行
     * 与之相对应的方法为onHiddenChanged()
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // The first load happens only once per AppSession: feedLoaded is set after the request
            // is started and forces search mode 1. If loadVideos throws, the flag stays false and
            // the next visibility change tries again.
            if (getUserVisibleHint() && !AppSession.getInstance().isFeedLoaded()) {
                AppSession.getInstance().setSearchMode(1);
                loadVideos( 0, AppSession.getInstance().getSearchMode(),AppSession.getSearchKeyword());
                AppSession.getInstance().setFeedLoaded(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_nx_player, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // bindViews must run first because initPlayer uses recyclerView.
        bindViews();

        initPlayer();
    }

    private void bindViews(){
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        recyclerView = (RecyclerView) getView().findViewById(R.id.player_layout);

        noVideoView = (TextView) getView().findViewById(R.id.have_no_video);
        videoNameView = (TextView) getView().findViewById(R.id.video_name);
        anchorView = (TextView) getView().findViewById(R.id.text); //弹出popupwindow时做为锚点

    }

    private void initPlayer() {
        activity = this.getActivity();

        // This registers the fragment for ticks, which arrive in onTick.
        TickDispatcher.getInstance().addListener(this);

        layoutManager = new LinearLayoutManager(this.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.findFirstVisibleItemPosition();
        recyclerView.setLayoutManager(layoutManager);

        // The snap helper makes every fling come to rest on exactly one item, so one video fills
        // the screen at a time.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity(), DividerItemDecoration.HORIZONTAL)); // 分割线

        // The controller gets the application context and the same static videoList reference that
        // loadVideos later fills.
        playerManager = new VodPlayerController(this.getActivity().getApplicationContext(), new AliyunVodPlayer(this.getActivity()), videoList);

        // 初始化适配器
        adapter = new VideoAdapter(playerManager, this.getLayoutInflater(), this.getActivity());
        // 设置适配器
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                lastVisiblePos = layoutManager.findLastVisibleItemPosition();
            }
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Read at every state change, but only used once the list reaches IDLE.
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                // The footer is always the last item, at index videoList.size(). For example, with
                // 20 videos the item count is 21, so coming to rest with position 20 in view
                // requests the next page, unless a page is still on its way or the last one has
                // been shown.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading && !adapter.isNoMoreData() && lastVisiblePos + 1 == adapter.getItemCount()) {
                    // This uses the current page counter; page is only advanced in onResponse, so
                    // the request stays the same until a non-empty page is received.
                    loadVideos(page, AppSession.getInstance().getSearchMode(),AppSession.getSearchKeyword());
                }
                playerManager.getCurrentIndex();
                //当滑动停止时加一个滑动判断,防止不该触发的时候触发
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // Example: a fling from item 3 to item 4 passes DRAGGING, SETTLING, IDLE;
                    // firstVisiblePos is 4 and currentPosition is 3, so playback stops and item 4
                    // is rebound as the adapter's current position, which starts it. If the fling
                    // returns to item 3, only the log line runs. A slow drag that stops without
                    // settling leaves scrollState at DRAGGING, so this block is skipped.
                    if (currentPosition == firstVisiblePos) {
                        Log.e("啥也不执行","0");
                    } else {
                        playerManager.stop();
                        if (firstVisiblePos == 0) {
                            adapter.setCurrentPosition(firstVisiblePos);
                            currentPosition = 0;
                        } else {
                            // With the snap helper only one item is normally visible at rest, so
                            // the last visible position equals firstVisiblePos; the position 0
                            // branch sets 0 directly.
                            currentPosition = layoutManager.findLastVisibleItemPosition();
                            adapter.setCurrentPosition(firstVisiblePos);
                        }
                    }
                }

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollState = RecyclerView.SCROLL_STATE_DRAGGING;
                }

                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    scrollState = RecyclerView.SCROLL_STATE_SETTLING;
                }

            }
        });
    }

    /**
     * 按页请求短视频数据
     */
    private void loadVideos(int pageFrom, int searchMode, String keyWord) {

        // When the fragment is detached or the network is down, it shows a toast and returns
        // before isLoading is set, so a later scroll can try again.
        if (getActivity() == null || !NetworkUtil.isNetworkAvailable(getContext())) {
            ToastUtils.showToastResource(getContext(), R.string.bad_net, Toast.LENGTH_SHORT);
            return;
        }

        latestVideos = new ArrayList<>();
        isLoading = true;

        // Requests a page of 20 videos sorted by id ascending, using the session token, search
        // mode and keyword; Retrofit delivers the callbacks on the main thread.
        Call<List<NxShortVideo>> call = AppSession.getInstance().getHttp()
                .getShortVideos(AppSession.getInstance().getToken(), pageFrom, searchMode, keyWord, 20, "id,asc");
        call.enqueue(new Callback<List<NxShortVideo>>() {
            @Override
            public void onResponse(Call<List<NxShortVideo>> call, Response<List<NxShortVideo>> response) {
                isLoading = false;
                // Whether a status code counts as success is decided by AppSession.isHttpSuccess,
                // unlike the like calls, which require exactly 200.
                if (AppSession.isHttpSuccess(response.code())) {
                    latestVideos = response.body();
                    if (latestVideos != null && latestVideos.size() > 0) {
                        videoList.addAll(latestVideos);
                        noVideoView.setVisibility(View.GONE);
                        videoNameView.setVisibility(View.GONE); //当有视频时，无视频的文字不显示
                        // The first page only refreshes the whole list, leaving hasMore at its
                        // initial true.
                        if (isFirstPage) {
                            isFirstPage = false;
                            playerManager.setVideoList(videoList);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // For later pages, a page shorter than 20 means the server has run
                            // out. For example, pages of 20, 20 and 7 leave 47 videos; the footer
                            // rebind then hides the footer and sets noMoreData, which stops
                            // further page requests.
                            if (latestVideos.size() < 20) {
                                playerManager.setVideoList(videoList);
                                adapter.setHasMore(false);
                            } else {
                                playerManager.setVideoList(videoList);
                                adapter.setHasMore(true);
                            }
                        }
                        // The page counter is only advanced after a non-empty page.
                        page++;
                    } else {
                        // An empty first page shows the search keyword and the no-video text. An
                        // empty later page only shows a toast and leaves noMoreData unchanged, so
                        // reaching the footer again requests the same page.
                        if (isFirstPage) {
                            videoNameView.setText(AppSession.getSearchKeyword());
                            videoNameView.setVisibility(View.VISIBLE); //显示无视频时的关键字
                            noVideoView.setVisibility(View.VISIBLE); //显示无视频
                        } else {
                            ToastUtils.showToastResource(getActivity(), R.string.not_message, Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<List<NxShortVideo>> call, Throwable t) {
                isLoading = false;
                ToastUtils.showToastResource(getActivity(), R.string.error_server, Toast.LENGTH_SHORT);
            }


        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released and the fragment unregistered from TickDispatcher so no further
        // ticks reach a destroyed fragment.
        playerManager.release();
        TickDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is done until the adapter exists and at least one page has arrived, because
        // showControls relies on a holder having been created.
        if (adapter == null || isFirstPage)
            return;

        // onTick sets resumeSkipped after it resumes playback. The next onResume consumes
        // the flag without showing the pause button. Both branches leave the flag false.
        if (resumeSkipped) {
            resumeSkipped = false;
        } else {
            // showControls makes the pause button of the most recently created MyHolder visible.
            adapter.showControls();
            resumeSkipped = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the fragment leaves the foreground; resuming is left to
        // resumePlayer or onTick.
        playerManager.pause();
    }

    /**
     * 暂停播放器
     */
    public void pausePlayer() {
        playerManager.pause();
    }

    /**
     * 重新开始播放
     */
    public void resumePlayer() {
        playerManager.resume();
        // The session timer is restarted together with playback.
        AppSession.getInstance().startTimer();
    }

    /**
     * 释放播放器
     */
    public void releasePlayer() {
        playerManager.release();
    }


    @Override
    public void onTick(int tick) {
        // Only tick value 102 is acted on; all other ticks are ignored.
        if (tick == 102) {
            // A negative current index means nothing is loaded in the player, so nothing is
            // resumed.
            if (playerManager.getCurrentIndex() >= 0) {
                playerManager.attachTextureView();
                playerManager.resume();
                // Setting this flag makes the following onResume skip showControls, so the pause
                // button does not reappear right after the automatic resume.
                resumeSkipped = true;
                AppSession.getInstance().startTimer();
            }
        }
    }


    /**
     * 点赞接口
     */
    private void likeVideo(long videoId, final int position){

        // Offline or detached: a toast is shown and no request is sent.
        if(getActivity() == null || !NetworkUtil.isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(), this.getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            return;
        }
        final Call<LikeDataBean> call = AppSession.getInstance().getHttp()
                .likeVideo(AppSession.getInstance().getToken(), videoId);
        call.enqueue(new Callback<LikeDataBean>() {
            @Override
            public void onResponse(Call<LikeDataBean> call, Response<LikeDataBean> response) {
                LikeDataBean result = response.body();

                // On exactly 200 with a body, the local copy is updated instead of being reloaded.
                // The like count goes up by one, the video is marked loved, and a non-empty
                // payload routes the rebind to the partial onBindViewHolder, which redraws only
                // the count and the heart icon.
                if(response.code() == 200 && result != null){
                    Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();

                    // position is the adapter position captured when the item was bound; it
                    // indexes videoList directly because video items come before the footer.
                    int n = videoList.get(position).getLikeCount();
                    videoList.get(position).setLikeCount(n + 1);
                    videoList.get(position).setLoved(true);
                    adapter.notifyItemChanged(position, "aaaa");
                }else {
                    Toast.makeText(activity, R.string.error_server, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LikeDataBean> call, Throwable t) {
                Toast.makeText(activity, R.string.error_server, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 取消赞
     */
    private void dislikeVideo(long videoId, final int position){
        if(getActivity() == null || !NetworkUtil.isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(), this.getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
            return;
        }
        final Call<LikeDataBean> call = AppSession.getInstance().getHttp()
                .disLikeVideo(AppSession.getInstance().getToken(), videoId);
        call.enqueue(new Callback<LikeDataBean>() {
            @Override
            public void onResponse(Call<LikeDataBean> call, Response<LikeDataBean> response) {
                LikeDataBean result = response.body();

                // This mirrors likeVideo: the count goes down by one and the loved flag is
                // cleared.
                if(response.code() == 200 && result != null){
                    Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();

                    int n = videoList.get(position).getLikeCount();
                    videoList.get(position).setLikeCount(n - 1);
                    videoList.get(position).setLoved(false);
                    adapter.notifyItemChanged(position, "aaaa");
                }else {
                    Toast.makeText(activity, R.string.error_server, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LikeDataBean> call, Throwable t) {
                Toast.makeText(activity, R.string.error_server, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 相关词标签流水展示
     */
    private void showSimilarPopup(List<String> similarWords) {
        // 将布局文件转换为View对象，以便传给popupWindow
        View popupView = LayoutInflater.from(this.getActivity()).inflate(R.layout.pop_similar_hotwords, null, false);
        // 创建popupWindow对象
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置popupWindow的动画效果
        popupWindow.setAnimationStyle(R.style.popwin3_anim_style);
        //点击外面的控件也可以使得PopUpWindow dimiss
        popupWindow.setOutsideTouchable(true);
        //设置PopupWindow可以接收触屏事件
        popupWindow.setTouchable(true);
        //在anchorView所在窗口的左上角(0,0)处显示
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        // Dismissing the popup has no extra effect; the reset happens only in the tag click
        // handler below.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        TagCloudView tagCloudView = popupView.findViewById(R.id.tag_layout);
        RelativeLayout tagWindow = popupView.findViewById(R.id.tag_window);
        // Each comma-separated word becomes one tag in the cloud.
        WordTagsAdapter tagAdapter = new WordTagsAdapter(this.getActivity(),similarWords);
        tagCloudView.setAdapter(tagAdapter);
        tagAdapter.setOnItemClickListener(new WordTagsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String content) {
                // Picking a word does the same reset as refreshAdapter, but stores the word as the
                // session search keyword before the reload. The search mode is left as it is.
                popupWindow.dismiss();
                adapter = new VideoAdapter(playerManager, getLayoutInflater(), getActivity());
                recyclerView.setAdapter(adapter);
                isFirstPage = true;
                //此功能是类似于刷新，需要将播放状态停止，将任何已经添加的视频从滑动的集合中去除。此时已经有可能添加尾部无跟多数据，所以需要将标志位置为true
                playerManager.stop();
                videoList.clear();
                page = 0;
                currentPosition = 0;
                AppSession.setSearchKeyword(content);
                loadVideos(page, AppSession.getInstance().getSearchMode(), AppSession.getSearchKeyword());

            }
        });
        ImageView close = popupView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Binds one item per video plus a footer at index videoList.size(). Only the item at
     * currentPosition starts playback when it is bound. The footer records whether more pages may
     * follow in noMoreData.
     */
    class VideoAdapter extends RecyclerView.Adapter {
        private VodPlayerController controller;
        private LayoutInflater inflater;
        private Context context;
        /**
         * Index of the item that should play; it is separate from the fragment's own
         * currentPosition and is changed only through setCurrentPosition.
         */
        private int currentPosition = 0;
        /**
         * Set only when the footer is bound; the scroll listener reads it to stop requesting
         * pages.
         */
        private boolean noMoreData = false;
        /**
         * The most recently created video holder, used by showControls; it is not necessarily the
         * holder of the playing item.
         */
        private MyHolder holder;
        private int holderType = 0;
        private int footerType = 1;
        /**
         * Set by loadVideos after a later page arrives; true until a page shorter than 20 is
         * received.
         */
        private boolean hasMore = true;

        public VideoAdapter(VodPlayerController controller, LayoutInflater layoutInflater, Context context) {
            this.controller = controller;
            this.inflater = layoutInflater;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder rHolder;
            if (viewType == holderType) {
                View view = inflater.inflate(R.layout.item_player, parent, false);
                holder = new MyHolder(view, controller, context, videoList);
                rHolder = holder;
            } else {
                // The footer is inflated without a parent, so its layout params come from the
                // RecyclerView's defaults.
                View footView = LayoutInflater.from(context).inflate(R.layout.foot_layout, null);
                rHolder = new FooterViewHolder(footView);
            }

            return rHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            // An empty payload list means a full rebind. Any payload comes from likeVideo or
            // dislikeVideo, and then only the like count and the heart icon are redrawn.
            if (payloads.isEmpty()) {
                this.onBindViewHolder(holder, position);
            } else {
                String likeCount = Integer.toString(videoList.get(position).getLikeCount());
                ((MyHolder) holder).getLikeCount().setText(likeCount);
                if (videoList.get(position).isLoved()) {
                    ((MyHolder) holder).getLikeButton().setImageResource(R.drawable.like1);
                } else {
                    ((MyHolder) holder).getLikeButton().setImageResource(R.drawable.like);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder instanceof MyHolder) {
                if (videoList != null && videoList.size() > 0) {
                    //用封面图的网址填充
                    if (videoList.get(position).getImageUrl() != null) {
                        // A missing cover URL falls back to a bundled image.
                        Glide.with(context).load(videoList.get(position).getImageUrl()).into(((MyHolder) viewHolder).getCoverImage());
                    } else {
                        Glide.with(context).load(R.drawable.error_head_image).apply(AppSession.defaultImageOptions()).into(((MyHolder) viewHolder).getCoverImage());
                    }
                    final String previous = videoList.get(position).getPrevious();
                    // A null or empty neighbouring keyword hides its label; otherwise the label
                    // shows the keyword and tapping it searches for it.
                    if (previous == null || previous.equals("")) {
                        ((MyHolder) viewHolder).getBeforeLayout().setVisibility(View.GONE);
                    } else {
                        ((MyHolder) viewHolder).getBeforeLayout().setVisibility(View.VISIBLE);
                        ((MyHolder) viewHolder).getBeforeText().setText(previous);
                    }
                    final String next = videoList.get(position).getNext();
                    if (next == null || next.equals("")) {
                        ((MyHolder) viewHolder).getNextLayout().setVisibility(View.GONE);
                    } else {
                        ((MyHolder) viewHolder).getNextLayout().setVisibility(View.VISIBLE);
                        ((MyHolder) viewHolder).getNextText().setText(next);
                    }
                    //给关键字设置点击事件
                    ((MyHolder) viewHolder).getBeforeLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This runs the same reset as refreshAdapter, with this keyword stored
                            // first. The outer class's currentPosition is qualified because the
                            // adapter has its own field of that name.
                            AppSession.setSearchKeyword(previous);
                            adapter = new VideoAdapter(playerManager, getLayoutInflater(), getActivity());
                            recyclerView.setAdapter(adapter);
                            isFirstPage = true;
                            page = 0;
                            NxPlayerFragment.this.currentPosition = 0;
                            //此功能是类似于刷新，需要将播放状态停止，将任何已经添加的视频从滑动的集合中去除。此时已经有可能添加尾部无跟多数据，所以需要将标志位置为true
                            playerManager.stop();
                            videoList.clear();
                            loadVideos(page, AppSession.getInstance().getSearchMode(), AppSession.getSearchKeyword());
                        }
                    });
                    ((MyHolder) viewHolder).getNextLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击关键字之后，此时需要重新初始化，需要将adapter数据清空，初始化播放器，需要将播放状态停止，将任何已经添加的视频从滑动的集合中去除。此时已经有可能添加尾部无跟多数据，所以需要将标志位置为true
                            AppSession.setSearchKeyword(next);
                            adapter = new VideoAdapter(playerManager, getLayoutInflater(), getActivity());
                            recyclerView.setAdapter(adapter);
                            isFirstPage = true;
                            page = 0;
                            NxPlayerFragment.this.currentPosition = 0;
                            playerManager.stop();
                            videoList.clear();
                            loadVideos(page, AppSession.getInstance().getSearchMode(), AppSession.getSearchKeyword());
                        }
                    });
                    String likeCount = Integer.toString(videoList.get(position).getLikeCount());
                    ((MyHolder) viewHolder).getLikeCount().setText(likeCount);
                    String commentCount = Integer.toString(videoList.get(position).getCommentCount());
                    ((MyHolder) viewHolder).getCommentCount().setText(commentCount);
                    // If the creator is null, the avatar and name views keep whatever a recycled
                    // holder last showed.
                    CreatorBean creator = videoList.get(position).getCreator();
                    if (creator != null) {
                        //作者头像
                        if (creator.getImageUrl() != null) {
                            Glide.with(context).load(creator.getImageUrl()).apply(AppSession.defaultImageOptions()).into(((MyHolder) viewHolder).getAuthorImage());
                        } else {
                            Glide.with(context).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions()).into(((MyHolder) viewHolder).getAuthorImage());
                        }
                        ((MyHolder) viewHolder).getAuthorName().setText(creator.getName());
                    }
                    ((MyHolder) viewHolder).getVideoTitle().setText(videoList.get(position).getName());
                    // The filled or empty heart reflects the loved flag, which the like and
                    // dislike callbacks also toggle.
                    if (videoList.get(position).isLoved()) {
                        ((MyHolder) viewHolder).getLikeButton().setImageResource(R.drawable.like1);
                    } else {
                        ((MyHolder) viewHolder).getLikeButton().setImageResource(R.drawable.like);
                    }

                    ((MyHolder) viewHolder).getLikeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The like request is sent only when ClickUtils allows the click.
                            if (ClickUtils.isValidClick()) {
                                // The request depends on the current loved state: a loved video is
                                // unliked, any other video is liked.
                                if (videoList.get(position).isLoved()) {
                                    dislikeVideo(videoList.get(position).getId(), position);
                                } else {
                                    likeVideo(videoList.get(position).getId(), position);
                                }
                            }
                        }
                    });
                    //相关词点击事件
                    ((MyHolder) viewHolder).getCorrelationImage().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The similar field is split on commas without trimming the parts; for
                            // example "a,b" gives two tags, while a null or blank value only shows
                            // a toast.
                            similarTags = new ArrayList<TagsDataBean>();
                            similarWords = new ArrayList<String>();
                            String similar = videoList.get(position).getSimilar();
                            if( similar!=null && !similar.trim().equals("")){
                                String similars[] = similar.split(",");
                                for(int i=0; i<similars.length; i++){
                                    similarWords.add(similars[i]);
                                }
                                //获取包含热词的list，开始将其放入流水中
                                showSimilarPopup(similarWords);
                            }else{
                                Toast.makeText(getActivity(), "该视频暂无相关知识点", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    //关注点击事件
                    ((MyHolder) viewHolder).getFollowImage().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The follow list opens only while AppSession reports isNavigationEnabled. It
                            // passes style 2 and the tapped video's id.
                            if (AppSession.getInstance().isNavigationEnabled()) {
                                //传入当前视频ID
                                Intent intent = new Intent(getActivity(), FollowListActivity.class);
                                intent.putExtra("style",2);
                                intent.putExtra("videoId",videoList.get(position).getId());
                                startActivity(intent);
                            }
                        }
                    });

                    // Only the current item is bound to the player and started. setCurrentPosition
                    // rebinds the newly settled item through notifyItemChanged, and that rebind
                    // triggers playback.
                    if (position == currentPosition) {
                        ((MyHolder) viewHolder).bindPosition(position);
                        ((MyHolder) viewHolder).playVideo();
                    }
                }
            } else {

                    // Any item that is not a MyHolder is the footer, since getItemViewType only
                    // returns two types.
                    FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
                    footerViewHolder.footText.setVisibility(View.VISIBLE);
                    if (hasMore == true) {
                        noMoreData = false;
                        // The load-more text is set only after more than 20 videos have arrived,
                        // that is from the second page on; with 20 or fewer the layout's default
                        // text stays.
                        if (videoList.size() > 20) {
                            footerViewHolder.footText.setText(R.string.load_more);
                        }
                    } else {
                        // Once the last page is in, the footer is hidden and noMoreData is raised,
                        // so the scroll listener no longer requests pages.
                        if (videoList.size() > 0) {
                            footerViewHolder.footText.setText(R.string.not_data);
                            footerViewHolder.footText.setVisibility(View.GONE);
                            noMoreData = true;
                        }

                    }
            }
        }

        @Override
        public int getItemCount() {
            // There is always one more item than there are videos; with an empty list only the
            // footer is shown.
            return videoList != null ? videoList.size() + 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is always the footer, for example position 20 when 20 videos are
            // loaded.
            if (position == getItemCount() - 1) {
                return footerType;
            }
            return holderType;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
            //刷新RecyclerView
            notifyDataSetChanged();
        }

        public boolean isNoMoreData() {
            return this.noMoreData;
        }

        public void setCurrentPosition(int position) {
            this.currentPosition = position;
            // Only the new position is rebound; stopping the previously playing item is done by
            // the fragment before this call.
            notifyItemChanged(position);
        }

        public void showControls() {
            holder.getPauseButton().setVisibility(View.VISIBLE);
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {
            private TextView footText;

            public FooterViewHolder(View itemView) {
                super(itemView);
                footText =  itemView.findViewById(R.id.foot_text);
            }
        }


    }
}
