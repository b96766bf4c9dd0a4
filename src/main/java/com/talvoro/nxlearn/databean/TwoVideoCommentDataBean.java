/*
 * Holds one comment with a nested author and the video it belongs to; creator uses this class's
 * own nested CreatorBean, which carries only a name and an image URL, while video reuses
 * NxShortVideo.
 */
package com.talvoro.nxlearn.databean;

/**
 * A comment on one of the user's videos, with its author and the video.
 */
public class TwoVideoCommentDataBean {
    private String content;
    /**
     * Both nested objects are null until set, so callers must check before reading through creator
     * or video.
     */
    private CreatorBean creator;
    private NxShortVideo video;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CreatorBean getCreator() {
        return creator;
    }

    public void setCreator(CreatorBean creator) {
        this.creator = creator;
    }

    public NxShortVideo getVideo() {
        return video;
    }

    public void setVideo(NxShortVideo video) {
        this.video = video;
    }

    /**
     * Author of the comment.
     */
    public static class CreatorBean {
        /**
         * A separate type from VideoInfoDataBean.CreatorBean despite the same name and fields; the
         * two cannot be assigned to each other.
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
