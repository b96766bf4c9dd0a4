/*
 * Drives one AliyunVodPlayer across a list of short videos, each shown in a MyHolder. play(holder)
 * stops the current video, which records its watch time in AppSession and recycles its holder. It
 * then builds STS credentials from AppSession for the new item and prepares it asynchronously. On
 * the first frame the holder's cover is hidden and AppSession is marked as playing, and its timer
 * starts. attachTextureView puts a new TextureView into the current holder and gives the player
 * its surface once the surface is available. currentIndex is -1 whenever nothing is playing, and
 * the stop, pause and play guards depend on that.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.talvoro.nxlearn.databean.NxShortVideo;
import com.talvoro.nxlearn.databean.NxVodCredential;
import com.talvoro.nxlearn.player.control.MyHolder;

import java.util.List;

/**
 * @描述 短视频播放器控制
 */

public class VodPlayerController {

    private AliyunVodPlayer player;
    private MyHolder currentHolder;
    private SurfaceTexture surfaceTexture;
    private int currentIndex = -1;
    private Context context;
    private List<NxShortVideo> videoList;
    public VodPlayerController(Context context, AliyunVodPlayer player, List<NxShortVideo> videoList) {
        this.player = player;
        this.player.enableNativeLog();
        this.player.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        // Looping and autoplay are on, so a prepared video starts by itself and repeats until
        // stopped.
        this.player.setCirclePlay(true);
        this.player.setAutoPlay(true);
        this.player.setPlayingCache(true, Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/test_save_cache", 120, 10L);
        this.player.setReferer("http://aliyun.com");

        // A player error shows its message and runs stop, so the watch time is recorded and the
        // holder recycled.
        this.player.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {

            @Override
            public void onError(int errorCode, int extra, String msg) {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                stop();
            }

        });
        this.context = context;
        this.videoList = videoList;
    }

    public void play(final MyHolder holder) {
        // Playing the item already at currentIndex does nothing, so scrolling back onto the same
        // cell does not restart it.
        if (holder.getPosition()==currentIndex) return;
        // stop runs before currentIndex changes, so the duration is recorded under the old video's
        // id.
        stop();
        // The video-playing flag stays off until the first frame of the new video arrives.
        AppSession.getInstance().setVideoPlaying(false);
        currentHolder = holder;
        currentIndex = holder.getPosition();
        AliyunVidSts vid = new AliyunVidSts();
        NxVodCredential credential = AppSession.getInstance().getPlayCredential();
        vid.setVid(videoList.get(currentIndex).getStorePath());
        vid.setAcId(credential.getAccessKeyId());
        vid.setAkSceret(credential.getAccessKeySecret());
        vid.setSecurityToken(credential.getSecurityToken());

        // reset clears the previous source before the new credentials are prepared.
        player.reset();
        player.prepareAsync(vid);
        player.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                holder.hideCover();
                AppSession.getInstance().setVideoPlaying(true);
                AppSession.getInstance().startTimer();
            }
        });
    }
    /**
     * Needs play to have set currentHolder first; any earlier TextureView in the holder is removed
     * so only one surface is bound.
     */
    public void attachTextureView(){
        if (currentHolder != null) {
            currentHolder.removeTextureView();
            TextureView textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    bindSurface(surface);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            textureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap pauses only a started player and shows the pause button, which resume
                    // hides again.
                    if (isStarted()) {
                        VodPlayerController.this.pause();
                        currentHolder.pauseButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            currentHolder.addTextureView(textureView);
        }
    }
    public void bindSurface(SurfaceTexture surface) {
        surfaceTexture = surface;
        Surface sur = new Surface(surface);
        player.setSurface(sur);
    }

    public boolean isStarted(){
        return player.getPlayerState() == IAliyunVodPlayer.PlayerState.Started;
    }
    public void resume() {
        if(currentHolder!=null){
            currentHolder.pauseButton.setVisibility(View.GONE);
        }
        player.resume();
    }

    public void pause(){
        // The state checks keep a second pause from recording the same stretch twice.
        if(player.isPlaying() && player.getPlayerState() != IAliyunVodPlayer.PlayerState.Paused) {
            player.pause();
            AppSession.getInstance().recordDuration(videoList.get(currentIndex).getId());
        }
    }

    public void stop() {
        // Nothing is recorded or stopped when no video is current.
        if(currentIndex<0) return;
        AppSession.getInstance().recordDuration(videoList.get(currentIndex).getId());
        currentIndex = -1;
        player.stop();
        if (currentHolder != null) {
            currentHolder.recycle();
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void release() {
        stop();
        player.release();
    }

    /**
     * currentIndex is used with whatever list is set here, so the playing video must stay at the
     * same position in the new list.
     */
    public void setVideoList(List<NxShortVideo> videoList) {
        this.videoList = videoList;
    }

}
