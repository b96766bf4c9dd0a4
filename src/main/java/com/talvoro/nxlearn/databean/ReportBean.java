/*
 * Pairs a message with a boolean click flag that defaults to false.
 */
package com.talvoro.nxlearn.databean;

public class ReportBean {
    private boolean isClick;
    private String message;

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
