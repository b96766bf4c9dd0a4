/*
 * Mutable body holding a map of Long keys to Long values, a reputation int and a watch time.
 */
package com.talvoro.nxlearn.databean;

import java.util.HashMap;

public class StatisticsBody {
    /**
     * Starts null until setUserWatchVideoMap is called. The getter returns the stored map itself,
     * so changes to it show up in this body.
     */
    private HashMap<Long, Long> userWatchVideoMap;
    private int reputation;
    /**
     * Boxed Long, so it stays null until set, and unboxing an unset value into a long throws
     * NullPointerException.
     */
    private Long watchTime;

    public int getReputation() {
        return reputation;
    }

    public void setReputation(int reputation) {
        this.reputation = reputation;
    }

    public Long getWatchTime() {
        return watchTime;
    }
    public void setWatchTime(Long watchTime) {
        this.watchTime = watchTime;
    }
    public HashMap<Long, Long> getUserWatchVideoMap() {
        return userWatchVideoMap;
    }

    public void setUserWatchVideoMap(HashMap<Long, Long> userWatchVideoMap) {
        this.userWatchVideoMap = userWatchVideoMap;
    }
}
