/*
 * Data holder for one watch record, linking three ids to a watch time, a creation time and an end
 * flag. Each field has a plain getter and setter with no checks.
 */
package com.talvoro.nxlearn.databean;

public class WatchBody {
    private long ownerId;
    private long videoId;
    private long viewerId;
    private long watchTime;
    private long createTime;
    /**
     * The accessors are isEnd and setEnd, so JavaBeans introspection sees a property named end
     * rather than isEnd.
     */
    private boolean isEnd;

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public long getViewerId() {
        return viewerId;
    }

    public void setViewerId(long viewerId) {
        this.viewerId = viewerId;
    }

    public long getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(long watchTime) {
        this.watchTime = watchTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
