/*
 * Parsed form of a share message's content: the sender's display data and the shared video's id
 * and cover. The two nested types carry only what a message row shows, so they are narrower than
 * the full user and video beans.
 */
package com.talvoro.nxlearn.databean;

/**
 * Content of a share message: who shared and which video.
 */
public class ContentDataBean {
    /**
     * Either part may be null if the content text lacks it, so check before reading names or
     * images.
     */
    private CreateUserBean sendUser;
    /**
     * Its id identifies the shared video, and its imageUrl is the cover to display.
     */
    private VideoInfoBean videoInfo;

    public CreateUserBean getSendUser() {
        return sendUser;
    }

    public void setSendUser(CreateUserBean sendUser) {
        this.sendUser = sendUser;
    }

    public VideoInfoBean getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfoBean videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * The user who shared.
     */
    public static class CreateUserBean {
        /**
         * Display name only; this type has no user id, so the sharer cannot be looked up from it.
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

    /**
     * The shared video.
     */
    public static class VideoInfoBean {
        /**
         * A primitive long, so a missing id reads 0 rather than null.
         */
        private long id;
        private String imageUrl;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
