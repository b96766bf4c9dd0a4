/*
 * Represents a video that was posted as a comment on another video. It has its own id, playback
 * id, cover, counters, the viewer's like state and its author, so it can be played and liked like
 * a normal video. The id is the value a text comment on it sends as commentVideoId.
 */
package com.talvoro.nxlearn.databean;

/**
 * A video posted as a comment on another video.
 */
public class ParentCommentVideoBean {
    /**
     * The value that a comment on this video comment sends as commentVideoId.
     */
    private long id;
    private String name;
    /**
     * The video service's id used to play the comment video.
     */
    private String storePath;
    private String imageUrl;
    /**
     * An int, while likeCount beside it is a long, so widen the value before comparing the two
     * counts.
     */
    private int commentCount;
    private long likeCount;
    /**
     * The signed-in user's like state; keep likeCount in step when it changes locally.
     */
    private boolean loved;
    /**
     * The nested CreatorBean below, a type separate from the top-level one even though the fields
     * match.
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

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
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
     * Author of the video comment.
     */
    public static class CreatorBean {
        /**
         * The only identifier of the author here, since there is no numeric id.
         */
        private String login;
        private String name;
        private String imageUrl;

        public String getLogin() {
            return login;
        }

        public void setLogin(String login) {
            this.login = login;
        }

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
