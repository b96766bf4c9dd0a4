/*
 * Adds up per-video watch time in whole seconds: start() marks a start time and addPlayTime(id)
 * adds the seconds since then to that video's total. start must come first, or the null startTime
 * fails on unboxing.
 */
package unnamed;

import java.util.HashMap;

/**
 * @描述 短视频播放时间记录器（不是线程安全的）
 */

public class WatchTimeTracker {
    private HashMap<Long,Long> durations = new HashMap<>();
    private Long startTime;
    private Long endTime;

    public void addPlayTime(Long videoId){
        endTime = System.currentTimeMillis()/1000;
        // Each call measures from the last start(), so two calls without a new start count the
        // same seconds twice. Example: start at 10.9 s stores 10, and an end at 12.1 s gives 12 -
        // 10 = 2.
        Long duration = endTime - startTime;
        if(durations.containsKey(videoId)){
            durations.put(videoId,durations.get(videoId) + duration);
        }else {
            durations.put(videoId,duration);
        }
    }
    public void start(){
        startTime = System.currentTimeMillis()/1000;
    }
    public long getTotalTime(){
        long time = 0;
        for (Long duration : durations.values()) {
            time += duration;
        }
        return time;
    }
    /**
     * The live map is returned, so callers see and can change the tracker's totals.
     */
    public HashMap<Long,Long> getDurations(){
        return durations;
    }
}
