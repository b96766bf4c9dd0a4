package com.talvoro.nxlearn.databean;

/**
 * Comment summary; the accessors are spelled getConnent/setConnent but read and write the content
 * field.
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

    public String getConnent() {
        return content;
    }

    public void setConnent(String content) {
        this.content = content;
    }

    public VideoInfoDataBean getParent() {
        return parent;
    }

    public void setParent(VideoInfoDataBean parent) {
        this.parent = parent;
    }
}
