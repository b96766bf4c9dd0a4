/*
 * Called with one int per tick or event, and the int alone carries its meaning.
 */
package unnamed;

/**
 * Receives TickDispatcher's ints: countdown seconds and the app's event codes.
 */
public interface TickListener {
	void onTick(int value);
}
