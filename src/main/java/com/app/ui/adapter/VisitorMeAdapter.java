package com.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.R;
import com.app.model.SeeMe;

import java.util.ArrayList;
import java.util.List;

/** Visitors: nickname and whether a hello was already said. */
public class VisitorMeAdapter extends BaseAdapter {
	private Context context;
	private List<SeeMe> data = new ArrayList<SeeMe>();

	public VisitorMeAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<SeeMe> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_visitor_me, parent, false);
		SeeMe seeMe = data.get(position);
		((TextView) view.findViewById(R.id.visitor_nick_name)).setText(seeMe.getUserBase().getNickName());
		((TextView) view.findViewById(R.id.visitor_say_hello)).setText(seeMe.getIsSayHello() == 1 ? "已打招呼" : "");
		return view;
	}
}
