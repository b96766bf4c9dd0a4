/*
 * Plays a vertical feed of liked videos, one video per page, with a single shared PlayerController
 * driving whichever row is current. The starting list, page number and position come from
 * AppSession. A scroll listener records the first and last visible rows. When a fling settles on a
 * new row, the listener stops the player and moves the adapter's playing position, and the rebind
 * of that row starts its video. Reaching the footer row fetches the next page of 20, which is
 * appended to the same list that the adapter, the view holders and the player controller read.
 * Like and unlike calls update the list entry and rebind the row with a payload, so only its count
 * and icon change. Lifecycle callbacks pause the player, show the pause icon on return and release
 * the player on destroy, while a tick event can resume playback instead.
 */
package com.talvoro.nxlearn.love.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.bumptech.glide.Glide;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.LikeDataBean;
import com.talvoro.nxlearn.databean.NxLikeVideoDataBean;
import com.talvoro.nxlearn.personinfo.control.FollowListActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppSession;
import unnamed.ClickUtils;
import unnamed.NetworkUtil;
import unnamed.PlayerController;
import unnamed.TickDispatcher;
import unnamed.TickListener;
import unnamed.ToastUtils;

public class LovePlayersActivity extends Activity implements TickListener {

    private RecyclerView recyclerView;
    private LovePlayersAdapter adapter;
    /**
     * The empty list is replaced in initPlayers by the list from AppSession. From then on this one
     * instance is what the adapter, each view holder and the player controller read, and
     * loadVideos appends to it.
     */
    private List<NxLikeVideoDataBean.ListBean> videoList=new ArrayList<>();
    private PlayerController playerManager;
    private LinearLayoutManager layoutManager;
    /**
     * The row the activity treats as playing. After a settle it is compared with the first visible
     * row to tell whether the page changed.
     */
    private int playingPosition=0;
    private int firstVisiblePosition;
    /**
     * Refreshed on every scroll frame. The footer check compares it with the adapter's item count.
     */
    private int lastVisiblePosition=0;
    private int startPosition;
    /**
     * Cleared by the first bind of any row. While it is true, onResume skips showPauseIcon, which
     * reads currentHolder and would find it still null.
     */
    private boolean nothingBoundYet =true;
    /**
     * Static, so it is shared across instances. onTick sets it and the next onResume consumes it.
     */
    public static boolean skipNextResume;
    /**
     * The last non-idle scroll state seen. IDLE counts as a page change only when the state before
     * it was SETTLING, so a drag released without a fling keeps the same video.
     */
    private int scrollState;
    private RelativeLayout backLayout;
    private NxLikeVideoDataBean pageData;
    private List<NxLikeVideoDataBean.ListBean> newItems;
    /**
     * The next page number to request. It starts from AppSession's value and goes up by one after
     * each non-empty page.
     */
    private int page;
    /**
     * True while a page request is out, so the footer asks for a page only once.
     */
    private boolean loadingVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_players);
        // This must run before initPlayers, which uses recyclerView.
        initViews();
        initPlayers();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.video_recycler);
        backLayout=(RelativeLayout)findViewById(R.id.back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initPlayers() {
        //获取传过来的视频列表数据
        videoList= AppSession.getInstance().getLikeVideos();
        page=AppSession.getInstance().getLikePage();
        startPosition=AppSession.getInstance().getLikePosition();
        // Starting playingPosition at startPosition makes the first settle compare against the row
        // the screen opened on.
        playingPosition=startPosition;

        // Registers for onTick. The matching removal is in onDestroy.
        TickDispatcher.getInstance().addListener(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The snap helper makes each fling settle on a single whole row, so the first visible
        // position after settling is the row on screen.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.HORIZONTAL));
        // The controller is given the same list instance, and setItems passes it again after each
        // appended page.
        playerManager = new PlayerController(getApplicationContext(), new AliyunVodPlayer(this), videoList);
        adapter = new LovePlayersAdapter(playerManager,getLayoutInflater(),this);
        recyclerView.setAdapter(adapter);
        // Scroll first, then set the playing position. For a start position of 5, row 5 is
        // notified, and its bind makes it currentHolder and calls startVideoView.
        recyclerView.scrollToPosition(startPosition);
        adapter.setPlayingPosition(startPosition);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Recorded on every frame, so it is current when the scroll state changes.
                lastVisiblePosition= layoutManager.findLastVisibleItemPosition();
            }

            /**
             * 滚动状态变化时进行事件处理
             * @param newState
             */
            @Override
            public void onScrollStateChanged( @NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //获取第一个可见的位置
                firstVisiblePosition=layoutManager.findFirstVisibleItemPosition();

                // The footer sits at index videoList.size(), so reaching it triggers a fetch. With
                // 20 videos the item count is 21, and a last visible index of 20 gives 20 + 1 ==
                // 21. The check runs on every state change while the footer is visible, and
                // asks nothing while a page request is still out.
                if(!adapter.isNoMoreData()&&!loadingVideos){
                    //加载更多
                    if(lastVisiblePosition+1==adapter.getItemCount()){
                        loadVideos(page);
                    }
                }
                playerManager.getCurrentIndex();
                //判断是否产生了滑动
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    if(scrollState==RecyclerView.SCROLL_STATE_SETTLING){
                        if(playingPosition!=firstVisiblePosition){
                            //滑动了，停掉之前的视频
                            playerManager.stop();
                            if(firstVisiblePosition==0){
                                adapter.setPlayingPosition(firstVisiblePosition);
                                playingPosition=0;
                            }else{
                                playingPosition=firstVisiblePosition;
                                adapter.setPlayingPosition(firstVisiblePosition);
                            }
                        }
                    }
                }else if (newState==RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Remembered so that the next IDLE can tell a drag from a fling.
                    scrollState=RecyclerView.SCROLL_STATE_DRAGGING;
                }else  if(newState==RecyclerView.SCROLL_STATE_SETTLING){
                    scrollState=RecyclerView.SCROLL_STATE_SETTLING;
                }
            }
        });
    }

    /**
     * Has two row types: a video row for each index below videoList.size(), and one footer at the
     * last index. The list is read from the enclosing activity's videoList field rather than a
     * copy.
     */
    class LovePlayersAdapter extends RecyclerView.Adapter {

        private Context context;
        private PlayerController playerManager;
        private LayoutInflater inflater;
        /**
         * The holder bound last at playingPosition, the one whose video plays. showPauseIcon acts
         * on it.
         */
        private LovePlayersViewHolder currentHolder;
        /**
         * The adapter's own playing index, separate from the activity's field. Only the row bound
         * at this index starts playback.
         */
        private int playingPosition=0;
        /**
         * Set to true by the footer bind once hasMore is false and the list is non-empty. After
         * that the activity stops asking for pages.
         */
        private boolean noMoreData=false;
        private int itemViewType=0;
        private int footViewType=1;
        /**
         * Written only by setHasMore from loadVideos, and read when the footer binds.
         */
        private boolean hasMore=true;

        public LovePlayersAdapter(PlayerController playerManager, LayoutInflater inflater,Context context) {
            this.playerManager = playerManager;
            this.inflater = inflater;
            this.context=context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 builds a video row that shares the controller and the list. Any other
            // type builds the footer.
            if(viewType==itemViewType){
                View view = inflater.inflate(R.layout.item_player, parent, false);
                return new LovePlayersViewHolder(view, playerManager,context,videoList);
            }else{
                View footView = LayoutInflater.from(context).inflate(R.layout.foot_layout, null);
                return new FootViewHolder(footView);
            }
        }

        /**
         * A non-empty payload, as sent by likeVideo and unlikeVideo, refreshes only the like count
         * and icon, so the row's video and texture are left alone. The holder is cast to a video
         * row, so payloads must only target video indexes.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            if(payloads.isEmpty()){
                 onBindViewHolder(holder, position);
            }else{
                String message = Integer.toString(videoList.get(position).getLikeCount());
                ((LovePlayersViewHolder) holder).getLikeCount().setText(message);
                if(videoList.get(position).isLoved()){
                    ((LovePlayersViewHolder) holder).getLikeIcon().setImageResource(R.drawable.like1);
                }else{
                    ((LovePlayersViewHolder) holder).getLikeIcon().setImageResource(R.drawable.like);
                }
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Cleared on any bind, including the footer's.
            nothingBoundYet =false;
            if(holder instanceof LovePlayersViewHolder){
                LovePlayersViewHolder playersViewHolder=(LovePlayersViewHolder)holder;
                // Both views are hidden on every bind, so a recycled row gets the same state.
                playersViewHolder.getChangeHotwordLayout().setVisibility(View.GONE);
                playersViewHolder.getCorrelationImage().setVisibility(View.GONE);
                if(videoList!=null&&videoList.size()>0){
                    // A null image URL falls back to a bundled drawable with the default image
                    // options.
                    if(videoList.get(position).getImageUrl() != null) {
                        Glide.with(context).load(videoList.get(position).getImageUrl())
                                .into(playersViewHolder.getPicView());
                    }else{
                        Glide.with(context).load(R.drawable.error_head_image)
                                .apply(AppSession.defaultImageOptions())
                                .into(playersViewHolder.getPicView());
                    }
                    String message = Integer.toString(videoList.get(position).getLikeCount());
                    playersViewHolder.getLikeCount().setText(message);
                    message = Integer.toString(videoList.get(position).getCommentCount());
                    playersViewHolder.getCommentCount().setText(message);
                    NxLikeVideoDataBean.ListBean.CreatorBean creatorBean=videoList.get(position).getCreator();
                    // A null creator skips these updates, so the author image and name keep
                    // whatever the recycled row last showed.
                    if(creatorBean!=null){
                        if(creatorBean.getImageUrl()!= null) {
                            Glide.with(context).load(creatorBean.getImageUrl())
                                    .apply(AppSession.defaultImageOptions())
                                    .into(playersViewHolder.getAuthorImage());
                        }else{
                            Glide.with(context).load(R.drawable.test_head_image)
                                    .apply(AppSession.defaultImageOptions())
                                    .into(playersViewHolder.getAuthorImage());
                        }
                        playersViewHolder.getAuthorName().setText(creatorBean.getName());
                    }
                    playersViewHolder.getVideoTitle().setText(videoList.get(position).getName());
                    if(videoList.get(position).isLoved()){
                        playersViewHolder.getLikeIcon().setImageResource(R.drawable.like1);
                    }else{
                        playersViewHolder.getLikeIcon().setImageResource(R.drawable.like);
                    }

                    // The listener captures the bind-time position. Each click picks like or
                    // unlike from the entry's current loved flag.
                    playersViewHolder.getLikeIcon().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //确保短时间内只响应一次点击
                            if(ClickUtils.isValidClick()){
                            if(videoList.get(position).isLoved()){
                                unlikeVideo(videoList.get(position).getId(),position);
                            }else{
                                likeVideo(videoList.get(position).getId(),position);
                            }
                        }
                        }
                    });

                    playersViewHolder.getFollowImage().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the follow list only when AppSession.isNavigationEnabled() is true.
                            // Style 3 and the video id go with the intent.
                            if(AppSession.getInstance().isNavigationEnabled()){
                                // Style 3 and the video id travel as extras.
                                Intent intent=new Intent(LovePlayersActivity.this, FollowListActivity.class);
                                intent.putExtra("style",3);
                                intent.putExtra("videoId",videoList.get(position).getId());
                                startActivity(intent);
                            }
                        }
                    });
                    // Only the row at playingPosition becomes currentHolder and starts playback.
                    // Each rebind of that row calls startVideoView again, and startVideoView
                    // creates and adds a new TextureView.
                    if(position==playingPosition){
                        currentHolder=playersViewHolder;
                        playersViewHolder.setPosition(position);
                        playersViewHolder.startVideoView();
                    }
                }
            }else{
                    // Any row that is not a video row is the footer.
                    FootViewHolder footViewHolder=(FootViewHolder)holder;
                    footViewHolder.footText.setVisibility(View.VISIBLE);
                    if(hasMore){
                        noMoreData=false;
                        // The load_more text is set only above 20 items, for example 21 after an
                        // append. At 20 or fewer the footer keeps the text it already has.
                        if(videoList.size()>20) {
                            footViewHolder.footText.setText(R.string.load_more);
                        }
                    }else{
                        // With an empty list, noMoreData keeps its old value and the footer stays
                        // visible.
                        if(videoList.size()>0) {
                            footViewHolder.footText.setText(R.string.not_data);
                            footViewHolder.footText.setVisibility(View.GONE);
                            noMoreData = true;
                        }
                    }
            }
        }

        @Override
        public int getItemCount() {
            if(videoList!=null){
                // One extra row for the footer. For example, 20 videos give 21 rows, and a null
                // list gives 0.
                return videoList.size()+1;
            }else{
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The last index is always the footer, and every other index is a video.
            if(position==getItemCount()-1){
                return footViewType;
            }else{
                return itemViewType;
            }
        }

        /**
         * Rebinds only the footer. A full rebind would run startVideoView again for the item at
         * playingPosition; the appended items are announced by loadVideos.
         */
        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
            notifyItemChanged(getItemCount()-1);
        }

        public boolean isNoMoreData() {
            return noMoreData;
        }

        public void setPlayingPosition(int playingPosition) {
            this.playingPosition = playingPosition;
            // Only the new index is notified. The row that played before is not rebound here.
            notifyItemChanged(playingPosition);
        }

        public void showPauseIcon() {
            // This expects a video row to have been bound at playingPosition already.
            currentHolder.getPauseIcon().setVisibility(View.VISIBLE);
        }

        class FootViewHolder extends RecyclerView.ViewHolder{
            private TextView footText;
            public FootViewHolder(View itemView) {
                super(itemView);
                footText=itemView.findViewById(R.id.foot_text);
            }
        }
    }

    //加载更多视频
    private void loadVideos(int page) {
        // When offline, only the bad_net toast is shown and loadingVideos stays false, so a later
        // scroll state change can try again.
        if(NetworkUtil.isNetworkAvailable(this)){
            newItems=new ArrayList<>();
            // Set before the request is queued. Both callbacks clear it first.
            loadingVideos=true;
            Call<NxLikeVideoDataBean> loadVideoCall=AppSession.getInstance()
                    .getHttp().getLikeVideo(AppSession.getInstance().getToken(),page,20,"id,asc");
            loadVideoCall.enqueue(new Callback<NxLikeVideoDataBean>() {
                @Override
                public void onResponse(Call<NxLikeVideoDataBean> call, Response<NxLikeVideoDataBean> response) {
                    loadingVideos=false;
                    if(AppSession.isHttpSuccess(response.code())){
                        pageData= response.body();
                        // A null body ends the handling with no toast and no change.
                        if(pageData!=null){
                            newItems=pageData.getList();
                            if(newItems!=null&&newItems.size()>0){
                                // Fewer than 20 items marks the last page. For example, 7 new
                                // items after 20 make the list 27 long, and hasMore becomes false.
                                if (newItems.size() < 20) {
                                    videoList.addAll(newItems);
                                    // The start index is computed after addAll, so 27 − 7 = 20 is
                                    // the old footer index and the footer moves to 27.
                                    adapter.notifyItemRangeInserted(videoList.size()-newItems.size(),newItems.size());
                                    // The controller is handed the grown list so its indexes cover
                                    // the new rows.
                                    playerManager.setItems(videoList);
                                    //直接设置没有更多数据了
                                    adapter.setHasMore(false);
                                } else {
                                    videoList.addAll(newItems);
                                    adapter.notifyItemRangeInserted(videoList.size()-newItems.size(),newItems.size());
                                    playerManager.setItems(videoList);
                                    adapter.setHasMore(true);
                                }
                                // The page number advances only after a non-empty page. An empty
                                // page shows the not_message toast and leaves both page and
                                // hasMore unchanged, so the next fetch asks for the same page.
                                LovePlayersActivity.this.page++;
                            }else{
                                //未拿到数据
                                ToastUtils.showToastResource(LovePlayersActivity.this, R.string.not_message,Toast.LENGTH_SHORT);
                            }
                        }
                    }else{
                        // Any code that AppSession.isHttpSuccess rejects only shows the error
                        // toast.
                        Toast.makeText(LovePlayersActivity.this,getResources().getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<NxLikeVideoDataBean> call, Throwable t) {
                    loadingVideos=false;
                    Toast.makeText(LovePlayersActivity.this,getResources().getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Toast.makeText(LovePlayersActivity.this,getResources().getString(R.string.bad_net),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The position is captured when the click happens. On exactly 200 with a body, the count rises
     * by one and loved becomes true, and the payload makes the row refresh only its count and
     * icon. Any other code or a failure shows the error toast and leaves the list as it was.
     */
    private void likeVideo(long videoId, final int position) {
        if(NetworkUtil.isNetworkAvailable(this)){
            Call<LikeDataBean> likeCall=AppSession.getInstance().getHttp()
                    .likeVideo(AppSession.getInstance().getToken(),
                            videoId);
            likeCall.enqueue(new Callback<LikeDataBean>() {
                @Override
                public void onResponse(Call<LikeDataBean> call, Response<LikeDataBean> response) {
                    LikeDataBean data= response.body();
                    // This checks for exactly 200, not AppSession.isHttpSuccess as loadVideos
                    // does.
                    if(response.code()==200&&data!=null){
                        int likeCount=videoList.get(position).getLikeCount();
                        videoList.get(position).setLikeCount(likeCount+1);
                        videoList.get(position).setLoved(true);
                        adapter.notifyItemChanged(position,"bbbb");
                        Toast.makeText(LovePlayersActivity.this,getResources().getString(R.string.like_success),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(LovePlayersActivity.this,getResources().getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<LikeDataBean> call, Throwable t) {
                    Toast.makeText(LovePlayersActivity.this,getResources().getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Toast.makeText(LovePlayersActivity.this,getResources().getString(R.string.bad_net),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirror of likeVideo: on success the count drops by one and loved becomes false.
     */
    private void unlikeVideo(long videoId, final int position) {
        if(NetworkUtil.isNetworkAvailable(this)){
            Call<LikeDataBean> unLikeCall=AppSession.getInstance().getHttp()
                    .disLikeVideo(AppSession.getInstance().getToken(),
                            videoId);
            unLikeCall.enqueue(new Callback<LikeDataBean>() {
                @Override
                public void onResponse(Call<LikeDataBean> call, Response<LikeDataBean> response) {
                    LikeDataBean data= response.body();
                    // Uses the same exactly-200 check as likeVideo. For example, a count of 5
                    // becomes 4.
                    if(response.code()==200&&data!=null){
                        int likeCount=videoList.get(position).getLikeCount();
                        videoList.get(position).setLikeCount(likeCount-1);
                        videoList.get(position).setLoved(false);
                        adapter.notifyItemChanged(position,"bbbb");
                        Toast.makeText(LovePlayersActivity.this,getResources().getString(R.string.dislike_success),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(LovePlayersActivity.this,getResources().getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<LikeDataBean> call, Throwable t) {
                    Toast.makeText(LovePlayersActivity.this,getResources().getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Toast.makeText(LovePlayersActivity.this,getResources().getString(R.string.bad_net),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen shows the pause icon, since onPause paused the player. The
        // exception is when onTick already resumed playback and set skipNextResume.
        if (adapter != null && !nothingBoundYet) {
            if(skipNextResume){
                skipNextResume =false;
            }else{
                adapter.showPauseIcon();
                skipNextResume =false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared player, then drops the tick registration made in initPlayers.
        playerManager.release();
        TickDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only. The pause icon appears when onResume runs later.
        playerManager.pause();
    }

    @Override
    public void onTick(int event) {

        // Only event 103 is handled. Playback resumes only when the controller reports a current
        // index of 0 or more. The texture is reattached before resume, and skipNextResume tells
        // the following onResume not to show the pause icon.
        if(event==103){
            //首先播放之前的视频
            if(playerManager.getCurrentIndex()>=0){
                playerManager.attachTextureView();
                playerManager.resume();
                skipNextResume =true;
                AppSession.getInstance().startTimer();
            }
        }
    }
}
