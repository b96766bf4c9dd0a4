/*
 * Represents one feed video with playback id, cover, counters, the viewer's like state, the author
 * and three neighbour strings. All fields but imageUrl are private behind accessors.
 */
package com.talvoro.nxlearn.databean;

/**
 * One video of the feed. imageUrl is also read directly as a field.
 */
public class NxShortVideo {
    /**
     * The video id used in like and comment requests for this item.
     */
    private long id;
    private String name;
    /**
     * The video service's id that the player resolves, not a direct URL.
     */
    private String storePath;
    /**
     * Public: BeCommentListAdapter reads the cover URL straight from the field.
     */
    public String imageUrl;
    /**
     * Stored as an int, so keep it in step with loved when a like is toggled locally.
     */
    private int likeCount;
    private int commentCount;
    /**
     * The signed-in user's like state for this video as of the fetch.
     */
    private boolean loved;
    /**
     * Uses the top-level CreatorBean, unlike the nested author types in other video beans.
     */
    private CreatorBean creator;
    /**
     * Kept as the text the server sent; nothing in this class parses previous, next or similar.
     */
    private String previous;
    private String next;
    private String similar;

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

    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getSimilar() {
        return similar;
    }

    public void setSimilar(String similar) {
        this.similar = similar;
    }

    public String getImageUrl() {
        // Returns the same public field that is read directly, so both paths always see the same
        // value.
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
