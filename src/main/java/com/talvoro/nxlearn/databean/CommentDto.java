/*
 * Holds only a comment's text, with no ids or author.
 */
package com.talvoro.nxlearn.databean;

/**
 * A comment's text.
 */
public class CommentDto {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
