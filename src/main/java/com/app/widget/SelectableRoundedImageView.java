/*
 * Clips the ImageView's own drawing to a rounded rectangle covering the whole view, rebuilt on
 * every draw so the corners follow any size change.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with rounded corners (10dp).
 */
public class SelectableRoundedImageView extends ImageView {
	private final Path path = new Path();
	private final RectF rect = new RectF();
	private final float radius;

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Ten dp in pixels; on a screen of density 3 this is 30 px.
		radius = 10 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Saving before the clip and restoring after super draws keeps the clip off anything drawn
		// later on this canvas.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
