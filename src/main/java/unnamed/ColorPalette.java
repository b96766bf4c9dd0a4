package unnamed;

public class ColorPalette {
	/**
	 * randomColorIndex draws from this array's length, so entries can be added or removed without
	 * other changes.
	 */
	public static final int[] COLORS = new int[]{-256, -16711936, -65536, -1, -65281};
}
