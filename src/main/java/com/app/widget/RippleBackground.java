package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that draws three rings growing out of its centre and fading, behind its children,
 * between startRippleAnimation() and stopRippleAnimation().
 */
public class RippleBackground extends RelativeLayout {
	private static final int RINGS = 3;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean running;
	/** 0..1: how far the first ring has grown; the others follow a third apart. */
	private float progress;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			progress = (progress + 0.01f) % 1f;
			invalidate();
			postDelayed(this, 30);
		}
	};

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paint.setColor(Color.parseColor("#ff7fa6"));
	}

	public void startRippleAnimation() {
		running = true;
		removeCallbacks(tick);
		post(tick);
	}

	public void stopRippleAnimation() {
		running = false;
		removeCallbacks(tick);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!running) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float max = Math.min(cx, cy);
		for (int i = 0; i < RINGS; i++) {
			float p = (progress + (float) i / RINGS) % 1f;
			paint.setAlpha((int) (200 * (1 - p)));
			canvas.drawCircle(cx, cy, max * p, paint);
		}
	}
}
