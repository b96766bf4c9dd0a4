/*
 * Reply of NxHttp.getVideoInfo for one video id; loved and the two counts describe the state at
 * reply time, so after likeVideo or disLikeVideo they change only if the caller updates them or
 * fetches again.
 */
package com.talvoro.nxlearn.databean;

/**
 * Details of one video.
 */
public class VideoInfoDataBean {
    private long id;
    private String name;
    /**
     * Holds the video service's id, the same kind of value VCommentBody.storePath sends for a new
     * comment video.
     */
    private String storePath;
    private String imageUrl;
    /**
     * Counts are ints that default to 0, and setLikeCount leaves loved alone, so keep both in step
     * when toggling a like: likeCount 5 with loved false becomes 6 with loved true.
     */
    private int likeCount;
    private int commentCount;
    private boolean loved;
    /**
     * Uses this class's own CreatorBean, not the one in TwoVideoCommentDataBean.
     */
    private CreatorBean creator;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isLoved() {
        return loved;
    }

    public void setLoved(boolean loved) {
        this.loved = loved;
    }

    public CreatorBean getCreator() {
        return creator;
    }

    public void setCreator(CreatorBean creator) {
        this.creator = creator;
    }

    /**
     * Author of the video.
     */
    public static class CreatorBean {
        /**
         * Both fields are null until set; name and image URL are the only author details this
         * reply holds.
         */
        private String name;
        private String imageUrl;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
