/*
 * Item of NxHttp.getMessageList; login names the other party, and the same login is what
 * getMessageDetailList takes in its path to open that conversation.
 */
package com.talvoro.nxlearn.databean;

/**
 * One conversation in the message list, with its unread count.
 */
public class TotalMessageDataBean {
    private String login;
    private String name;
    private String imageUrl;
    /**
     * An int that defaults to 0, so a count missing from the reply reads as no unread messages.
     */
    private int unReadCount;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
