/*
 * Picks a drawable resource id for a level by range, so every int maps to one of four marks. For
 * example, -1 gives level_0 and 7 gives level_3.
 */
package unnamed;

import com.talvoro.nxlearn.R;

/**
 * Mark images of the member levels.
 */
public class LevelUtils {

    /**
     * The mark drawable of a level: level_1 .. level_3 for the three member levels, level_0 for
     * no level; levels above 3 share level_3's mark.
     */
    public static int getLevelMarkRes(int level) {
        if (level <= 0) {
            return R.drawable.level_0;
        } else if (level == 1) {
            return R.drawable.level_1;
        } else if (level == 2) {
            return R.drawable.level_2;
        } else {
            return R.drawable.level_3;
        }
    }
}
