package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A radar: three rings and a sweeping beam that turns 4 degrees every 30 ms between start() and
 * stop(). Direction 1 turns clockwise, any other value counter-clockwise.
 */
public class RadarView extends View {
	private static final int BEAM_COLOR = Color.parseColor("#9934c759");
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int direction = 1;
	private float angle;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			angle = (angle + 4 * direction) % 360;
			invalidate();
			postDelayed(this, 30);
		}
	};

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(2);
	}

	public void setDirection(int direction) {
		this.direction = direction == 1 ? 1 : -1;
	}

	public void start() {
		removeCallbacks(tick);
		post(tick);
	}

	public void stop() {
		removeCallbacks(tick);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(BEAM_COLOR);
		for (int i = 1; i <= 3; i++) {
			canvas.drawCircle(cx, cy, r * i / 3 - 1, paint);
		}
		// The beam is one solid 45 degree wedge behind its leading edge.
		paint.setStyle(Paint.Style.FILL);
		canvas.save();
		canvas.rotate(angle, cx, cy);
		if (direction < 0) {
			canvas.scale(-1, 1, cx, cy);
		}
		canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -45, 45, true, paint);
		canvas.restore();
	}
}
