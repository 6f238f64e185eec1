package com.app.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yy.ui.fragment.MyFragment;

import java.util.ArrayList;

/** Pages of fragments with their titles, in the same order. */
public class PersonalLetterTabFragmentAdapter extends FragmentPagerAdapter {
	private String[] titles;
	private ArrayList<MyFragment> fragments;

	public PersonalLetterTabFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setData(String[] titles, ArrayList<MyFragment> fragments) {
		this.titles = titles;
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

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
