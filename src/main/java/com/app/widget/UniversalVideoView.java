package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that keeps the video's aspect ratio, or with setFitXY(true) stretches it over the
 * whole space its layout gives it.
 */
public class UniversalVideoView extends VideoView {
	private boolean fitXY;

	public UniversalVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFitXY(boolean fitXY) {
		this.fitXY = fitXY;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (fitXY) {
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
