/*
 * Request body of NxHttp.postVideoComment; the new video's name, imageUrl, visibility and
 * creatorId travel together with the id of the video being commented on.
 */
package com.talvoro.nxlearn.databean;

/**
 * A video posted as a comment: id is the video being commented on, storePath the video
 * service's id of the new video. The is-prefixed field name yields isIsPublic/setIsPublic.
 */
public class VCommentBody {
    private long id;
    private String name;
    private String storePath;
    private String imageUrl;
    /**
     * Defaults to false, so the body sends false unless setIsPublic(true) is called.
     */
    private boolean isPublic;
    /**
     * A long that defaults to 0 when it is not set.
     */
    private long creatorId;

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

    /**
     * Bean introspection strips the is prefix from this getter, so tools see a boolean property
     * named isPublic here.
     */
    public boolean isIsPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }
}
