/*
 * Carries two CommentDto values, reportMessage and beReportMessage, behind plain getters and
 * setters with no other logic or checks.
 */
package com.talvoro.nxlearn.databean;

public class CommentReportBody {
    private CommentDto reportMessage;
    private CommentDto beReportMessage;

    public CommentDto getReportMessage() {
        return reportMessage;
    }

    public void setReportMessage(CommentDto reportMessage) {
        this.reportMessage = reportMessage;
    }

    public CommentDto getBeReportMessage() {
        return beReportMessage;
    }

    public void setBeReportMessage(CommentDto beReportMessage) {
        this.beReportMessage = beReportMessage;
    }
}
