/*
 * Request body for posting a text comment, where the combination of set ids decides the target. A
 * plain video comment sets only videoId. A reply sets videoId and parentId. A comment on a video
 * comment sets only commentVideoId.
 */
package com.talvoro.nxlearn.databean;

/**
 * A new text comment: videoId for a comment on a video, videoId and parentId for a reply,
 * commentVideoId for a comment on a video comment. Ids left unset stay null and are not sent.
 */
public class CommentBody {
    private String content;
    /**
     * This is the nested CreatorBean below, not the top-level class of the same name.
     */
    private CreatorBean creator;
    /**
     * Boxed Long rather than long, so an unset id stays null instead of defaulting to 0.
     */
    private Long videoId;
    /**
     * Example: replying to comment 5 on video 12 sets videoId 12 and parentId 5, and leaves
     * commentVideoId null.
     */
    private Long parentId;
    private Long commentVideoId;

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

    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getCommentVideoId() {
        return commentVideoId;
    }

    public void setCommentVideoId(Long commentVideoId) {
        this.commentVideoId = commentVideoId;
    }

    /**
     * The commenting user.
     */
    public static class CreatorBean {
        /**
         * A primitive long, so it reads 0 if never set.
         */
        private long id;
        private String name;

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
    }
}
