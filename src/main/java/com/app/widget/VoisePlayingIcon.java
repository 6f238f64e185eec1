/*
 * Draws four bars whose heights follow a sine wave; the tick advances the phase every 100 ms, and
 * onDraw reads running to pick the wave or the resting height.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A "voice playing" icon: four bars that rise and fall between start() and stop(); stopped, they
 * rest at a low height.
 */
public class VoisePlayingIcon extends View {
	private static final int BARS = 4;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float phase;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			phase += 0.4f;
			invalidate();
			postDelayed(this, 100);
		}
	};

	public VoisePlayingIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#ff5a7e"));
	}

	public void start() {
		running = true;
		// Removing first keeps repeated start calls from queuing a second tick that would double
		// the speed.
		removeCallbacks(tick);
		post(tick);
	}

	public void stop() {
		running = false;
		removeCallbacks(tick);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float slot = getWidth() / (float) BARS;
		int h = getHeight();
		for (int i = 0; i < BARS; i++) {
			// Each bar lags the one before it by 0.9 radians, and its level runs from 0.2 to 1 of
			// the view's height.
			float level = running ? 0.2f + 0.8f * Math.abs((float) Math.sin(phase + i * 0.9f)) : 0.2f;
			// Each bar fills the middle half of its slot: at width 40 the slot is 10 and bar 0
			// spans 2.5 to 7.5.
			canvas.drawRect(i * slot + slot / 4, h * (1 - level), (i + 1) * slot - slot / 4, h, paint);
		}
	}
}
