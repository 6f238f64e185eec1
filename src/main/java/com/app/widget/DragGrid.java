package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the user's tags on the tag match screen; its callers only give it an adapter, so it
 * is a plain GridView.
 */
public class DragGrid extends GridView {

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
