/*
 * Request body that addFriend, agreeAddFriend and sendPushMessage send; every field is a String,
 * so ids or counts must be turned into text by the caller before they are set.
 */
package com.talvoro.nxlearn.databean;

/**
 * A message pushed to the accounts in targetValue: title is the kind (Contants), body
 * its payload.
 */
public class PushMessageBody {
    private String title;
    private String target;
    private String targetValue;
    /**
     * body is a String, so a structured payload must be serialized to text before setBody.
     */
    private String body;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
