/*
 * Plain data holder for a comment with its numeric id, its text and the VideoInfoDataBean it is
 * attached to, read and written through getters and setters.
 */
package com.talvoro.nxlearn.databean;

/**
 * Comment summary.
 */
public class CommentInfoDto {
    private int id;
    private String content;
    private VideoInfoDataBean parent;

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

    public VideoInfoDataBean getParent() {
        return parent;
    }

    public void setParent(VideoInfoDataBean parent) {
        this.parent = parent;
    }
}
