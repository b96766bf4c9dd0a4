/*
 * Wraps one page of received comments as a list of comment beans.
 */
package com.talvoro.nxlearn.databean;

import java.util.List;

/**
 * One page of comments others left on the user's videos.
 */
public class BeCommentDataBean {
    /**
     * Stays null unless the reply fills it, so check it before iterating.
     */
    private List<TwoVideoCommentDataBean> content;

    public List<TwoVideoCommentDataBean> getContent() {
        return content;
    }

    public void setContent(List<TwoVideoCommentDataBean> content) {
        this.content = content;
    }
}
