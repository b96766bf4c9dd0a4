/*
 * Represents one text comment or reply with its id, text, time, like state and author.
 */
package com.talvoro.nxlearn.databean;

/**
 * One text comment or reply. createTime is in seconds.
 */
public class ParentCommentBean {
    /**
     * The id that replies reference as parentId.
     */
    private long id;
    private String content;
    /**
     * Seconds: multiply by 1000 before passing to java.util.Date or comparing with
     * currentTimeMillis.
     */
    private long createTime;
    /**
     * A long here, while the video beans use int for their like counts.
     */
    private long likeCount;
    private boolean loved;
    /**
     * The top-level CreatorBean, so the author has login, name and avatar but no numeric id.
     */
    private CreatorBean creator;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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
}
