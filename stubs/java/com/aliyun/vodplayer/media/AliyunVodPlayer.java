// Stand-in for the Aliyun VOD player SDK, which no registry serves. It decodes no video; it keeps the
// player's state and calls the listeners the app sets, on the main looper: prepareAsync with a video id
// prepares (onPrepared), and with auto-play on then starts (state Started, onFirstFrameStart); without a
// video id it fails (state Error, onError). Output, log, scaling, cache and referer settings have no
// effect on it.
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

public class AliyunVodPlayer implements IAliyunVodPlayer {

    private static final int ERROR_NO_SOURCE = 4001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.Idle;
    private boolean autoPlay;
    private boolean firstFrameShown;
    private OnPreparedListener onPreparedListener;
    private OnFirstFrameStartListener onFirstFrameStartListener;
    private OnErrorListener onErrorListener;

    public AliyunVodPlayer(Context context) {
    }

    public void enableNativeLog() {
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
    }

    /**
     * Nothing is played to an end, so looping changes nothing.
     */
    public void setCirclePlay(boolean circlePlay) {
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setPlayingCache(boolean enable, String saveDir, int maxDuration, long maxSize) {
    }

    public void setReferer(String referer) {
    }

    public void setSurface(Surface surface) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
        this.onFirstFrameStartListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    /**
     * Listeners are read when the callback runs, so one set right after this call is still told.
     */
    public void prepareAsync(final AliyunVidSts source) {
        mainHandler.removeCallbacksAndMessages(null);
        state = PlayerState.Idle;
        firstFrameShown = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (source == null || source.getVid() == null || source.getVid().isEmpty()) {
                    state = PlayerState.Error;
                    if (onErrorListener != null) {
                        onErrorListener.onError(ERROR_NO_SOURCE, 0, "no video id to play");
                    }
                    return;
                }
                state = PlayerState.Prepared;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
                if (autoPlay && state == PlayerState.Prepared) {
                    start();
                }
            }
        });
    }

    public void start() {
        if (state != PlayerState.Prepared && state != PlayerState.Paused) {
            return;
        }
        state = PlayerState.Started;
        if (!firstFrameShown) {
            firstFrameShown = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == PlayerState.Started && onFirstFrameStartListener != null) {
                        onFirstFrameStartListener.onFirstFrameStart();
                    }
                }
            });
        }
    }

    public void resume() {
        start();
    }

    public void pause() {
        if (state == PlayerState.Started) {
            state = PlayerState.Paused;
        }
    }

    public void stop() {
        mainHandler.removeCallbacksAndMessages(null);
        if (state != PlayerState.Idle && state != PlayerState.Released) {
            state = PlayerState.Stopped;
        }
    }

    public void reset() {
        mainHandler.removeCallbacksAndMessages(null);
        state = PlayerState.Idle;
        firstFrameShown = false;
    }

    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        state = PlayerState.Released;
        onPreparedListener = null;
        onFirstFrameStartListener = null;
        onErrorListener = null;
    }

    public boolean isPlaying() {
        return state == PlayerState.Started;
    }

    public PlayerState getPlayerState() {
        return state;
    }
}
