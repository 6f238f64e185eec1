/*
 * Binds each Tag's text to a text cell, reusing a recycled view when one is given; rows follow the
 * base adapter's list order.
 */
package com.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.R;
import com.app.model.Tag;

import java.util.ArrayList;

/** The user's tags in the tag match grid. */
public class TagNewAdapter extends ListBaseAdapter<Tag> {
	public TagNewAdapter(Context context, ArrayList<Tag> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is and only its text changes, so the item layout must be a
		// bare TextView for the cast to hold.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_tag_new, parent, false));
		view.setText(data.get(position).getText());
		return view;
	}
}
