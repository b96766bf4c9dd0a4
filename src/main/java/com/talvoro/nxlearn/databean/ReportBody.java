/*
 * Mutable request body for a report. It names the comment by id, the reporting user by
 * whistleblowerId, and a free-text reason.
 */
package com.talvoro.nxlearn.databean;

public class ReportBody {
    /**
     * Both ids are long primitives, so an unset id is sent as 0 rather than being absent.
     */
    private long commentId;
    private long whistleblowerId;
    private String reason;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getWhistleblowerId() {
        return whistleblowerId;
    }

    public void setWhistleblowerId(long whistleblowerId) {
        this.whistleblowerId = whistleblowerId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
