/*
 * Runs a listener over and over on a background thread, sleeping timeGap milliseconds (50 by
 * default) between calls. start launches the loop thread. pause and resume only skip or allow the
 * calls while the loop keeps sleeping. stop ends the loop and clears the pause. The flags and the
 * thread reference are volatile because the loop thread reads what the caller's thread writes.
 */
package com.quavavo.views.starfield;

import android.util.Log;

public class RepeatTimer {
	private static final int DEFAULT_TIME_GAP = 50;

	public interface RepetitionListener {

		public void onRepeat();

	}

	public RepeatTimer() {
	}

	public RepeatTimer(int timeGap) {
		this.timeGap = timeGap;
	}

	public void start(final RepetitionListener listener) {
		if (isRunning) {
			// A second start while running is refused, so one timer never drives two loops.
			Log.wtf("", "Repeat Timer already running. Cannot start it again.");
			return;
		}

		isRunning = true;
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The loop checks once per pass, so after stop() at most one more onRepeat call
				// can happen; a thread that a later start() replaced ends too.
				while (isRunning && thread == Thread.currentThread()) {
					if (!isPaused) {
						if (listener != null) {
							listener.onRepeat();
						}
					}
					try {
						Thread.sleep(timeGap);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});

		thread.start();
	}

	public void stop() {
		isRunning = false;
		if (thread != null) {
			thread = null;
		}
		isPaused = false;
	}

	public void pause() {
		isPaused = true;
	}

	public void resume() {
		isPaused = false;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setTimeGap(int timeGap) {
		this.timeGap = timeGap;
	}
	
	public int getTimeGap(){
		return timeGap;
	}

	volatile boolean isRunning = false;
	volatile boolean isPaused = false;
	int timeGap = DEFAULT_TIME_GAP;

	private volatile Thread thread;
}
