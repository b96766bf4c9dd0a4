/*
 * Counts down from 60 by reposting itself on the handler each second, sending 59 down to 0 through
 * TickDispatcher; the run after 0 ends the chain, and reset restores 60.
 */
package unnamed;

import android.os.Handler;

public class CountdownTimer implements Runnable {
	private int remainingSeconds = 60;
	private boolean finished = false;
	private Handler handler;

	public CountdownTimer(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		if (!this.finished) {
			--this.remainingSeconds;
			if (this.remainingSeconds == 0) {
				this.finished = true;
			}

			TickDispatcher.getInstance().notifyTick(this.remainingSeconds);
			this.handler.postDelayed(this, 1000L);
		}
	}

	public void reset(boolean finished) {
		this.remainingSeconds = 60;
		this.finished = finished;
	}
}
