/*
 * Two callbacks, each passing a list position and a boolean.
 */
package unnamed;

public interface PlaybackCallback {
	void onItemChanged(int position, boolean selected);

	void onVisibilityChanged(boolean visible, int position);
}
