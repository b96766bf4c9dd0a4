/*
 * Five fixed colors; AppSession.randomColorIndex returns indices into this array.
 */
package unnamed;

import android.graphics.Color;

public class ColorPalette {
	public static final int[] COLORS = new int[]{Color.YELLOW, Color.GREEN, Color.RED, Color.WHITE, Color.MAGENTA};
}
