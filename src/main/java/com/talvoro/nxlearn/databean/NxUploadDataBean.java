/*
 * Request body for publishing a video after it has been uploaded to the video service. The caller
 * fills name, storePath, cover and visibility, sets creatorId from the signed-in user, and
 * attaches subject and stage beans.
 */
package com.talvoro.nxlearn.databean;

/**
 * A new video: name, the video service's id (storePath), cover, visibility, author, subject and
 * stage. The boolean field isPublic gives accessors isPublic() and setPublic().
 */
public class NxUploadDataBean {
    private String name;
    /**
     * Must be the id returned by the video service upload, so the upload has to finish before this
     * body is sent.
     */
    private String storePath;
    private String imageUrl;
    /**
     * Mappers that read fields send the key isPublic, while mappers that read accessors would
     * derive public from them.
     */
    private boolean isPublic;
    /**
     * A primitive long, so an unset creator goes out as 0.
     */
    private long creatorId;
    private SubjectBean subject;
    private StageBean stage;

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

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public SubjectBean getSubject() {
        return subject;
    }

    public void setSubject(SubjectBean subject) {
        this.subject = subject;
    }

    public StageBean getStage() {
        return stage;
    }

    public void setStage(StageBean stage) {
        this.stage = stage;
    }
}
