/*
 * Plays one video full-screen and shows its like count, comment count and author details. Once the
 * TextureView's surface is ready, startPlayback reads the video id and vid from the intent,
 * requests the video info and prepares a looping, auto-playing player with the play credential
 * held in AppSession. The info reply fills currentVideo, which the like button then reads and
 * updates so the count and icon change without a refetch. Playback is paused in onPause and
 * resumed by a tick tagged 101. onDestroy stops and releases the player and removes the tick
 * listener.
 */
package com.talvoro.nxlearn.love.control;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.bumptech.glide.Glide;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.LikeDataBean;
import com.talvoro.nxlearn.databean.NxVodCredential;
import com.talvoro.nxlearn.databean.VideoInfoDataBean;
import com.talvoro.nxlearn.personinfo.control.FollowListActivity;
import com.talvoro.nxlearn.player.control.CommentActivity;
import com.talvoro.nxlearn.utility.ShapeImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppSession;
import unnamed.ClickUtils;
import unnamed.NetworkUtil;
import unnamed.TickDispatcher;
import unnamed.TickListener;

public class LovePlayerActivity extends Activity implements View.OnClickListener, TickListener {


    private TextureView playerSurface;
    private RelativeLayout backLayout;
    private ImageView likeIcon;
    private ImageView commentIcon;
    private ImageView coverImage;
    private ImageView followIcon;
    private TextView  likeCountText;
    private TextView commentCountText;
    private ShapeImageView authorImage;
    private TextView  authorNameText;
    private TextView  videoTitleText;

    /**
     * The info of this screen's video; null until it has loaded.
     */
    private VideoInfoDataBean  currentVideo;

    /**
     * Set from the listener just before startPlayback runs; startPlayback builds its Surface from
     * this field.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Created only in startPlayback, after the surface exists, so it is null before that; onPause
     * and onDestroy check for this.
     */
    private AliyunVodPlayer player;

    /**
     * Read from the "id" extra with 0 as the default, then used by the info request, the like and
     * dislike calls, and the comment and follow screens.
     */
    private long videoId;               //当前要播放的视频id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_player);
        initViews();
        initPlaceholder();

    }

    private void initViews() {
        playerSurface = findViewById(R.id.pleyer_surfaceview);
        backLayout = findViewById(R.id.back);
        likeIcon = findViewById(R.id.iv_like);
        commentIcon = findViewById(R.id.iv_comment);
        likeCountText  =  findViewById(R.id.tv_like);
        commentCountText  = findViewById(R.id.tv_comment);
        coverImage = findViewById(R.id.cover_image);
        authorImage = findViewById(R.id.author_image1);
        authorNameText = findViewById(R.id.auhor_name1);
        videoTitleText = findViewById(R.id.video_title1);
        followIcon = findViewById(R.id.follow_image);

        commentIcon.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        followIcon.setOnClickListener(this);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The player needs a Surface, so all player setup is driven from this callback rather than
        // from onCreate.
        playerSurface.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                surfaceTexture =surface;
                startPlayback(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the surface texture itself once it
                // is destroyed.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * Registers for ticks, starts the info request, then builds and configures the player on a
     * Surface made from the stored texture. The player is prepared from the vid in the "storePath"
     * extra, or a toast is shown if there is no vid.
     */
    public void startPlayback(SurfaceTexture surfaceTexture){

        // Registers for ticks so that onTick() can resume playback. Only tag 101 is acted on.
        TickDispatcher.getInstance().addListener(this);

        Intent intent = getIntent();

        // The literal text "null" in this extra means the video has no vid; in that case only the
        // error_video toast is shown and the player is never prepared.
        String path  = intent.getStringExtra("storePath");
        videoId = intent.getLongExtra("id",0);
        // The info request is asynchronous, so the player setup below goes on without waiting for
        // it; currentVideo may still be null while the video plays.
        loadVideoInfo(videoId);
        Surface surface = new Surface(this.surfaceTexture);
        player = new AliyunVodPlayer(this);

        player.setSurface(surface);


        player.enableNativeLog();
        player.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

        // Looping is on, and nothing in this class calls start(); the video relies on auto-play to
        // begin once preparation finishes.
        player.setCirclePlay(true);
        player.setAutoPlay(true);
        player.setReferer("http://aliyun.com");
        // On any player error the player is only stopped; no message is shown to the user.
        player.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int errorCode, int errorEvent, String errorMsg) {
                player.stop();
            }
        });
        if(!path.equals("null"))
        {
            AliyunVidSts vidSts = new AliyunVidSts();

            // The play credential comes from AppSession, where the login flow's
            // refreshPlayCredential call fills it.
            NxVodCredential credential  = AppSession.getInstance().getPlayCredential();
            vidSts.setVid(path);
            vidSts.setAcId(credential.getAccessKeyId());
            vidSts.setAkSceret(credential.getAccessKeySecret());
            vidSts.setSecurityToken(credential.getSecurityToken());

            // Reset before prepareAsync so the player prepares this vid from a clean state.
            player.reset();
            player.prepareAsync(vidSts);
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.error_video), Toast.LENGTH_SHORT).show();
        }
        player.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
            }
        });
        // The cover image covers the surface until the first frame is drawn, then is removed from
        // the layout so the video shows.
        player.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                coverImage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_comment:
                // Style 1 travels as an extra, but the video id goes through the static AppSession
                // field instead.
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("style",1);
                AppSession.setCommentVideoId(videoId);
                startActivity(intent);
                break;
            case R.id.iv_like:
                // Nothing happens until the video info has loaded, and ClickUtils limits how often
                // taps get through. The loved flag picks like or dislike.
                if (  currentVideo!=null && ClickUtils.isValidClick()) {
                    if (currentVideo.isLoved()) {
                        dislikeVideo(videoId);
                    } else {
                        likeVideo(videoId);
                    }
                }
                break;
            case R.id.follow_image:
                // Unlike the comment screen, the follow list receives the video id as an intent
                // extra.
                Intent followIntent = new Intent(this,FollowListActivity.class);
                followIntent.putExtra("style",1);
                followIntent.putExtra("videoId",videoId);
                startActivity(followIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paused only while playing. onResume does nothing, so playback resumes through
        // onTick().
        if(player!=null && player.isPlaying())
        {
            player.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped only if it is playing, but released whenever one exists; removing
        // the listener keeps later ticks away from this finished activity.
        if(player!=null && player.isPlaying())
        {
            player.stop();
        }
        if(player!=null)
        {
            player.release();
        }
        TickDispatcher.getInstance().removeListener(this);
    }

    /**
     * Fetches the video's details asynchronously with the session token. On success it fills the
     * like and comment counts, the cover, the like icon, the author image and the author name and
     * title. A missing network or a server failure only shows a toast.
     */
    private void loadVideoInfo(long id)
    {
        if (NetworkUtil.isNetworkAvailable(this)) {
            Call<VideoInfoDataBean> videoInfo = AppSession.getInstance().getHttp().getVideoInfo(id, AppSession.getInstance().getToken());
            videoInfo.enqueue(new Callback<VideoInfoDataBean>() {
                @Override
                public void onResponse(Call<VideoInfoDataBean> call, Response<VideoInfoDataBean> response) {
                    if (AppSession.isHttpSuccess(response.code())) {
                            // Stored even when the body is null, and a null currentVideo keeps the
                            // like button from doing anything.
                            currentVideo = response.body();
                            if (currentVideo != null) {
                                // Joined with an empty string so setText gets text; an int passed
                                // alone would be taken as a string resource id.
                                likeCountText.setText(""+currentVideo.getLikeCount());
                                commentCountText.setText(""+ currentVideo.getCommentCount());
                                // With no cover URL, the error_head_image drawable with the
                                // default options is shown instead.
                                if(currentVideo.getImageUrl()!=null){
                                    Glide.with(LovePlayerActivity.this).load(currentVideo.getImageUrl()).into(coverImage);
                                }else{
                                    Glide.with(LovePlayerActivity.this).load(R.drawable.error_head_image).apply(AppSession.defaultImageOptions()).into(coverImage);
                                }
                                // like1 marks a loved video and like an unloved one; likeVideo and
                                // dislikeVideo pick the icon by the same rule.
                                if (currentVideo.isLoved()){
                                    likeIcon.setImageResource(R.drawable.like1);
                                }
                                else{
                                    likeIcon.setImageResource(R.drawable.like);
                                }
                                VideoInfoDataBean.CreatorBean creator = currentVideo.getCreator();
                                String headImageUrl =null;
                                String authorName = null;
                                String videoTitle = null;
                                // The title is filled in only when a creator exists; without a
                                // creator, both the author name and the title show the not_setup
                                // text.
                                if(creator!=null)
                                {
                                    headImageUrl = creator.getImageUrl();
                                    authorName = creator.getName();
                                    videoTitle = currentVideo.getName();
                                    if(headImageUrl!=null){
                                        Glide.with(LovePlayerActivity.this).load(headImageUrl).apply(AppSession.defaultImageOptions()).into(authorImage);
                                    }else{
                                        Glide.with(LovePlayerActivity.this).load(R.drawable.test_head_image).apply(AppSession.defaultImageOptions()).into(authorImage);
                                    }
                                    // A null name or title leaves that text view as the layout set
                                    // it.
                                    if(authorName!=null)
                                    {
                                        authorNameText.setText(authorName);
                                    }
                                    if(videoTitle!=null)
                                    {
                                        videoTitleText.setText(videoTitle);
                                    }
                                }
                                else{
                                    authorNameText.setText(getResources().getString(R.string.not_setup));
                                    videoTitleText.setText(getResources().getString(R.string.not_setup));
                                }
                            }
                    } else {
                            Toast.makeText(LovePlayerActivity.this, LovePlayerActivity.this.getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<VideoInfoDataBean> call, Throwable t) {
                    Toast.makeText(LovePlayerActivity.this, LovePlayerActivity.this.getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server to like the video. Only an exact 200 with a body counts; the local count
     * then goes up by one and the loved flag is set, so the view updates without a refetch, for
     * example 7 likes becomes 8. Any other reply or a failure shows the server error toast.
     */
    private void likeVideo(long id)
    {
        if (NetworkUtil.isNetworkAvailable(this)) {
            Call<LikeDataBean> likeCall = AppSession.getInstance().getHttp().likeVideo(AppSession.getInstance().getToken(),id);
            likeCall.enqueue(new Callback<LikeDataBean>() {
                @Override
                public void onResponse(Call<LikeDataBean> call, Response<LikeDataBean> response) {
                    LikeDataBean dataBean = response.body();
                    if (response.code() == 200 && dataBean != null) {
                            int likeCount = currentVideo.getLikeCount();
                            currentVideo.setLikeCount(likeCount+1);
                            currentVideo.setLoved(true);
                            likeCountText.setText(""+currentVideo.getLikeCount());
                            if (currentVideo.isLoved()){
                                likeIcon.setImageResource(R.drawable.like1);
                            }
                            else{
                                likeIcon.setImageResource(R.drawable.like);
                            }
                            Toast.makeText(LovePlayerActivity.this, getResources().getString(R.string.like_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LovePlayerActivity.this, LovePlayerActivity.this.getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<LikeDataBean> call, Throwable t) {
                    Toast.makeText(LovePlayerActivity.this, LovePlayerActivity.this.getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Mirrors likeVideo against the dislike endpoint. On an exact 200 with a body, the local count
     * drops by one and the loved flag clears, for example 8 likes becomes 7, so the next tap on
     * the icon sends a like again.
     */
    private void  dislikeVideo(long id)
    {
        if (NetworkUtil.isNetworkAvailable(this)) {
            Call<LikeDataBean> dislike = AppSession.getInstance().getHttp().disLikeVideo(AppSession.getInstance().getToken(),id);
            dislike.enqueue(new Callback<LikeDataBean>() {
                @Override
                public void onResponse(Call<LikeDataBean> call, Response<LikeDataBean> response) {
                    LikeDataBean dataBean = response.body();
                    if (response.code() == 200 && dataBean != null) {
                            int likeCount = currentVideo.getLikeCount();
                            currentVideo.setLikeCount(likeCount-1);
                            currentVideo.setLoved(false);
                            likeCountText.setText(""+currentVideo.getLikeCount());
                            if (currentVideo.isLoved()){
                                likeIcon.setImageResource(R.drawable.like1);
                            }
                            else{
                                likeIcon.setImageResource(R.drawable.like);
                            }
                            Toast.makeText(LovePlayerActivity.this, getResources().getString(R.string.dislike_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LovePlayerActivity.this, LovePlayerActivity.this.getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<LikeDataBean> call, Throwable t) {
                    Toast.makeText(LovePlayerActivity.this, LovePlayerActivity.this.getResources().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
        }
    }

    //初始界面
    private void initPlaceholder() {

    }

    @Override
    public void onTick(int tag) {
        // This is the only place playback restarts after onPause pauses it.
        if (tag == 101) {
           player.resume();
        }
    }
}
