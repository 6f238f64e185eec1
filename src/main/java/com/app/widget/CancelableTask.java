package com.app.widget;

/**
 * A piece of pending work that does nothing once cancelled.
 */
public abstract class CancelableTask implements Runnable {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	@Override
	public final void run() {
		if (!cancelled) {
			doRun();
		}
	}

	protected abstract void doRun();
}
