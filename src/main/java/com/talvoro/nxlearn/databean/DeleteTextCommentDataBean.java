/*
 * Mutable data holder for a single text comment, bundling numeric counters and ids with two flags,
 * the creator, the video it belongs to and two untyped Object fields. Every member is a plain
 * getter or setter with no checks, so values are kept exactly as set.
 */
package com.talvoro.nxlearn.databean;

public class DeleteTextCommentDataBean {
    private int id;
    private String content;
    private int createTime;
    private int likeCount;
    private int version;
    /**
     * Typed as Object, so any value is stored without conversion and readers must cast it
     * themselves.
     */
    private Object toUid;
    private int parentCommentId;
    private boolean isDeleted;
    private boolean loved;
    private CreatorBean creator;
    private NxShortVideo video;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Object getToUid() {
        return toUid;
    }

    public void setToUid(Object toUid) {
        this.toUid = toUid;
    }

    public int getParentCommentId() {
        return parentCommentId;
    }

    public void setParentCommentId(int parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    /**
     * The field is called isDeleted, so the is-prefix doubles; JavaBeans introspection reads this
     * pair as a property named isDeleted.
     */
    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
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

    public NxShortVideo getVideo() {
        return video;
    }

    public void setVideo(NxShortVideo video) {
        this.video = video;
    }

    /**
     * Declared after the accessors but an ordinary member of the same object; like toUid, it is
     * held as an untyped Object.
     */
    private Object commentVideo;

    public Object getCommentVideo() {
        return commentVideo;
    }

    public void setCommentVideo(Object commentVideo) {
        this.commentVideo = commentVideo;
    }
}
