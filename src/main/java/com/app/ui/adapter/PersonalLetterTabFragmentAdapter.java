/*
 * Gives a ViewPager its pages from a list set after construction, mapping each position straight
 * to a list index.
 */
package com.app.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yy.ui.fragment.MyFragment;

import java.util.ArrayList;

/** Pages of fragments, in the order given. */
public class PersonalLetterTabFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<MyFragment> fragments;

	public PersonalLetterTabFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Must run before the pager first asks for a count or a page, because the list field starts
	 * out null.
	 */
	public void setData(String[] titles, ArrayList<MyFragment> fragments) {
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
