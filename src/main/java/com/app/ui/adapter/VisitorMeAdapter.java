/*
 * Lists visitors with a nickname and a greeted label, one row per item of the base adapter's list.
 */
package com.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.R;
import com.app.model.SeeMe;

import java.util.ArrayList;

/** Visitors: nickname and whether a hello was already said. */
public class VisitorMeAdapter extends ListBaseAdapter<SeeMe> {
	public VisitorMeAdapter(Context context) {
		// Starts with an empty list so it can be attached before data arrives; rows appear once
		// setData supplies visitors.
		super(context, new ArrayList<SeeMe>());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_visitor_me, parent, false);
		// Both texts are set on every bind, and an isSayHello other than 1 writes an empty label,
		// so a recycled row never keeps another visitor's label.
		SeeMe seeMe = data.get(position);
		((TextView) view.findViewById(R.id.visitor_nick_name)).setText(seeMe.getUserBase().getNickName());
		((TextView) view.findViewById(R.id.visitor_say_hello)).setText(seeMe.getIsSayHello() == 1 ? "已打招呼" : "");
		return view;
	}
}
