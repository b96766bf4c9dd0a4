/*
 * Holds three counters for friend requests, system messages and likes. BeCommentAndShareFragment
 * reads them to fill its badges and shows each count only when it is non-zero.
 */
package com.talvoro.nxlearn.databean;

public class SystemAndLikeMessageCountBean {
    private int addFriendMessageCount;
    private int systemMessageCount;
    private int likeMessageCount;

    public int getAddFriendMessageCount() {
        return addFriendMessageCount;
    }

    public void setAddFriendMessageCount(int addFriendMessageCount) {
        this.addFriendMessageCount = addFriendMessageCount;
    }

    public int getSystemMessageCount() {
        return systemMessageCount;
    }

    public void setSystemMessageCount(int systemMessageCount) {
        this.systemMessageCount = systemMessageCount;
    }

    public int getLikeMessageCount() {
        return likeMessageCount;
    }

    public void setLikeMessageCount(int likeMessageCount) {
        this.likeMessageCount = likeMessageCount;
    }

}
