// Stand-in for the Aliyun short-video recorder SDK, which no registry serves: the recorded parts of one
// recording and their length limits (all in milliseconds).
package com.aliyun.recorder.supply;

public interface AliyunIClipManager {

    void setMaxDuration(int maxDuration);

    void setMinDuration(int minDuration);

    /**
     * The total length of the finished parts.
     */
    int getDuration();

    void deleteAllPart();
}
