package com.app.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/** An adapter over a list: the rows are the list's items, in order. */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> data;

	protected ListBaseAdapter(Context context, List<T> data) {
		this.context = context;
		this.data = data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
