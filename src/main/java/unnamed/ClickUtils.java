/*
 * Throttles taps through one static timestamp shared by every caller in the process. A tap on any
 * button within the interval therefore also blocks a tap on any other button.
 */
package unnamed;

/**
 * @描述 防止快速重复点击
 */

public class ClickUtils {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private static long lastClickTime;

    /**
     * True when at least MIN_CLICK_INTERVAL ms have passed since the last accepted tap; only an
     * accepted tap restarts the interval.
     */
    public static boolean isValidClick(){
        long now = System.currentTimeMillis();
        if(now - lastClickTime < MIN_CLICK_INTERVAL){
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
