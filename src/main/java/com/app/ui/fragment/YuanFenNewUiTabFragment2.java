package com.app.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.ui.fragment.MyFragment;

/** Yuanfen page (the variant shown with the write-letter prompt). */
public class YuanFenNewUiTabFragment2 extends MyFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setText("缘分");
		return view;
	}
}
