/*
 * Shows one full-size video surface for each short video and drives a single shared
 * AliyunVodPlayer from the rows. Each bind points the player's display at the bound row's surface,
 * then starts an asynchronous prepare of that row's video using the session's play credential. The
 * player's prepared callback starts playback, and its error callback stops it. Because one player
 * serves every row, each bind retargets it.
 */
package com.talvoro.nxlearn.player.control;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.NxShortVideo;
import com.talvoro.nxlearn.databean.NxVodCredential;

import java.util.List;

import unnamed.AppSession;

public class PlayerRecyclerAdapter extends RecyclerView.Adapter implements IAliyunVodPlayer.OnErrorListener, IAliyunVodPlayer.OnFirstFrameStartListener, IAliyunVodPlayer.OnPreparedListener {

    private Context context;
    private List<NxShortVideo> videos;
    private AliyunVodPlayer player;

    /**
     * The adapter takes the player's prepared, first-frame and error callbacks.
     */
    public PlayerRecyclerAdapter(Context context, AliyunVodPlayer player, List<NxShortVideo> videos) {
        this.context = context;
        this.player = player;
        this.videos = videos;
        player.setOnPreparedListener(this);
        player.setOnFirstFrameStartListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createPlayerHolder returns this adapter's ViewHolder.
        bindPlayerHolder((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPlayerHolder(parent, viewType);
    }

    public ViewHolder createPlayerHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_player, parent, false);
        return new PlayerRecyclerAdapter.ViewHolder(view);
    }

    public void bindPlayerHolder(@NonNull ViewHolder holder, int position) {
        // The display switches to this row's surface before the new prepare starts.
        player.setDisplay(holder.surfaceView.getHolder());
        prepareVideo(holder.surfaceView, position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private SurfaceView surfaceView;

        public ViewHolder(View view) {
            super(view);
            // The row's layout has no surface of its own: one is put under its other views.
            surfaceView = new SurfaceView(view.getContext());
            ((ViewGroup) view).addView(surfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public int getItemCount() {
        // The list is kept as passed and must not be null; the count follows its current size.
        return videos.size();
    }

    @Override
    public void onFirstFrameStart() {
    }

    @Override
    public void onPrepared() {
        // Playback starts as soon as each prepareAsync finishes, with no further check.
        player.start();
    }

    @Override
    public void onError(int errorCode, int errorEvent, String errorMsg) {
        // Any error stops the player, whatever its code, event or message.
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Builds an STS source. The video id is the item's store path, and the access key id, key
     * secret and security token come from the session credential, read again on each call.
     */
    private void prepareVideo(SurfaceView surfaceView, int position) {
        AliyunVidSts source = new AliyunVidSts();

        NxVodCredential credential = AppSession.getInstance().getPlayCredential();
        source.setVid(videos.get(position).getStorePath());
        source.setAcId(credential.getAccessKeyId());
        source.setAkSceret(credential.getAccessKeySecret());
        source.setSecurityToken(credential.getSecurityToken());

        player.prepareAsync(source);
    }
}
