package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TickDispatcher {
	private static TickDispatcher instance;
	private List<TickListener> listeners;

	public TickDispatcher() {
		this.listeners = new ArrayList<>();
	}

	public static TickDispatcher getInstance() {
		// Double-checked so that concurrent first calls build only one instance.
		if (instance == null) {
			synchronized(TickDispatcher.class) {
				if (instance == null) {
					instance = new TickDispatcher();
				}
			}
		}

		return instance;
	}

	public void addListener(TickListener listener) {
		this.listeners.add(listener);
	}

	public void notifyTick(int remainingSeconds) {
		// A copy is walked, so listeners added during a tick are first called on the next tick and
		// a listener may remove itself from its own callback.
		List<TickListener> current = new ArrayList<>(this.listeners);
		int size = current.size();

		for(int i = 0; i < size; ++i) {
			current.get(i).onTick(remainingSeconds);
		}

	}

	/**
	 * addListener allows duplicates, and this removes only the first occurrence.
	 */
	public void removeListener(TickListener listener) {
		if (this.listeners.contains(listener)) {
			this.listeners.remove(listener);
		}

	}
}
