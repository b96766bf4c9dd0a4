/*
 * Serializable pair of long counters, basic and second, both starting at zero.
 */
package com.talvoro.nxlearn.databean;

import java.io.Serializable;

public class NxVideoCounts implements Serializable{
    private long basicCount = 0;
    private long secondCount = 0;

    public long getBasicCount() {
        return basicCount;
    }

    public void setBasicCount(long basicCount) {
        this.basicCount = basicCount;
    }

    public long getSecondCount() {
        return secondCount;
    }

    public void setSecondCount(long secondCount) {
        this.secondCount = secondCount;
    }

    /**
     * Returns true only when both counters are exactly zero. A negative value in either counter
     * counts as not empty.
     */
    public boolean isEmpty() {
        if (basicCount==0&&secondCount==0){
            return true;
        }

        return false;
    }
}
