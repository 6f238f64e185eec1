/*
 * A placeholder page showing just its title, centered in a TextView created in code.
 */
package com.app.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.ui.fragment.MyFragment;

/** Wish wall page. */
public class WishWallFragment extends MyFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Nothing is inflated or attached to container here; the fragment manager adds the view
		// this returns.
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setText("心愿墙");
		return view;
	}
}
