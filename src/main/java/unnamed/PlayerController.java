/*
 * Plays liked videos with one shared VOD player, one list position at a time, with -1 in
 * currentIndex meaning idle. play stops the old position, builds an STS source from the item's
 * store path and the session's play credential, and prepares it asynchronously with looping and
 * autoplay on. attachTextureView adds a new TextureView to the current holder; when its texture is
 * ready, attachSurface points the player at a new Surface and releases the one it replaces. Player
 * errors show a toast and stop playback.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.talvoro.nxlearn.databean.NxLikeVideoDataBean;
import com.talvoro.nxlearn.databean.NxVodCredential;
import com.talvoro.nxlearn.love.control.LovePlayersViewHolder;

import java.util.List;

public class PlayerController {
	private Context context;
	private LovePlayersViewHolder currentHolder;
	private int currentIndex;
	private List<NxLikeVideoDataBean.ListBean> items;
	private AliyunVodPlayer player;
	private SurfaceTexture surfaceTexture;
	/**
	 * The Surface the player currently draws to, kept so the next attachSurface can release it.
	 */
	private Surface surface;

	public PlayerController(Context context, AliyunVodPlayer player, List<NxLikeVideoDataBean.ListBean> items) {
		this.currentIndex = -1;
		this.context = context;
		this.items = items;
		this.player = player;
		this.player.enableNativeLog();
		this.player.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
		this.player.setCirclePlay(true);
		this.player.setAutoPlay(true);
		this.player.setReferer("http://aliyun.com");
		this.player.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
			@Override
			public void onError(int errorCode, int extra, String message) {
				Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				PlayerController.this.stop();
			}
		});
	}

	/**
	 * Skips the work when this position already plays. A play credential must already be set in
	 * AppSession, for example by refreshPlayCredential. Each switch replaces the first-frame
	 * listener, so only the new holder hides its picture.
	 */
	public void play(final LovePlayersViewHolder holder) {
		if (holder.getPosition() != this.currentIndex) {
			this.stop();
			this.currentHolder = holder;
			this.currentIndex = this.currentHolder.getPosition();
			AliyunVidSts sts = new AliyunVidSts();
			NxVodCredential credential = AppSession.getInstance().getPlayCredential();
			sts.setVid(this.items.get(this.currentIndex).getStorePath());
			sts.setAcId(credential.getAccessKeyId());
			sts.setAkSceret(credential.getAccessKeySecret());
			sts.setSecurityToken(credential.getSecurityToken());
			this.player.reset();
			this.player.prepareAsync(sts);
			this.player.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
				@Override
				public void onFirstFrameStart() {
					holder.hidePicView();
				}
			});
		}

	}

	public void attachTextureView() {
		if (this.currentHolder != null) {
			this.currentHolder.removeTextureView();
			TextureView textureView = new TextureView(this.context);
			textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
					PlayerController.this.attachSurface(texture);
				}

				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
					return true;
				}

				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
				}

				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture texture) {
				}
			});
			this.currentHolder.attachTextureView(textureView);
		}

	}

	/**
	 * The new Surface goes to the player before the old one is released, so the player never holds
	 * a released Surface.
	 */
	public void attachSurface(SurfaceTexture texture) {
		this.surfaceTexture = texture;
		Surface surface = new Surface(texture);
		this.player.setSurface(surface);
		// The surface of the previous texture is no longer drawn to.
		if (this.surface != null) {
			this.surface.release();
		}
		this.surface = surface;
	}

	public boolean isStarted() {
		return this.player.getPlayerState() == IAliyunVodPlayer.PlayerState.Started;
	}

	public void resume() {
		this.player.resume();
	}

	public void pause() {
		if (this.player.isPlaying()) {
			this.player.pause();
		}

	}

	/**
	 * currentIndex is cleared before the player stops, so a repeated call, such as from the error
	 * listener after a manual stop, does nothing; the holder's cover is reset.
	 */
	public void stop() {
		if (this.currentIndex >= 0) {
			this.currentIndex = -1;
			this.player.stop();
			if (this.currentHolder != null) {
				this.currentHolder.resetCover();
			}
		}

	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	public void release() {
		this.stop();
		this.player.release();
	}

	/**
	 * Replacing the list leaves playback and currentIndex unchanged.
	 */
	public void setItems(List<NxLikeVideoDataBean.ListBean> items) {
		this.items = items;
	}
}
