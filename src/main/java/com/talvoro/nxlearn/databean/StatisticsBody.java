package com.talvoro.nxlearn.databean;

import java.util.HashMap;

/**
 * watchTime is a boxed Long and may be null. reputation defaults to 0.
 */
public class StatisticsBody {
    private HashMap<Long, Long> userWatchVideoMap;
    private int reputation;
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
    /**
     * Returns the stored map itself, under a List-style name.
     */
    public HashMap<Long, Long> getUserWatchVideoList() {
        return userWatchVideoMap;
    }

    public void setUserWatchVideoList(HashMap<Long, Long> userWatchVideoMap) {
        this.userWatchVideoMap = userWatchVideoMap;
    }
}
