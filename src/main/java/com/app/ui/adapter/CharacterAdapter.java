/*
 * Renders each tag as a text cell, reusing recycled views. Whether a tag is checked lives in its
 * IdNamePair, so a cell shows a change the next time getView binds that position.
 */
package com.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.R;
import com.app.model.IdNamePair;

import java.util.List;

/** Grid of personality or hobby tags; a checked tag is shown activated (the grid resets selected). */
public class CharacterAdapter extends ListBaseAdapter<IdNamePair> {
	public CharacterAdapter(Context context, List<IdNamePair> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_character, parent, false));
		IdNamePair item = data.get(position);
		view.setText(item.getName());
		// Set on every bind, so a recycled cell never keeps the checked look of the tag it showed
		// before.
		view.setActivated(item.isCheck());
		return view;
	}
}
