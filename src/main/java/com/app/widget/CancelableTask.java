package com.app.widget;

/**
 * A piece of pending work that can be called off.
 */
public abstract class CancelableTask {

	public abstract void cancel();
}
