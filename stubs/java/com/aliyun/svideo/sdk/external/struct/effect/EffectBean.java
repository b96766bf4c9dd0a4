// Stand-in for the Aliyun short-video recorder SDK, which no registry serves: an effect resource (filter,
// MV or music) given by its path, with a start time and duration for music.
package com.aliyun.svideo.sdk.external.struct.effect;

public class EffectBean {

    private String path;
    private long startTime;
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
