// Stand-in for the banner 1.x view library (com.youth.banner), which no registry serves: the indicator
// styles and positions the banner takes.
package com.youth.banner;

public class BannerConfig {

    /** No indicator. */
    public static final int NOT_INDICATOR = 0;
    /** A row of dots, one per image. */
    public static final int CIRCLE_INDICATOR = 1;
    /** The dots, with the current image's title. */
    public static final int CIRCLE_INDICATOR_TITLE = 4;

    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;
}
