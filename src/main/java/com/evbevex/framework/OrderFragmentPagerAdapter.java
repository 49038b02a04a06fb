package com.evbevex.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments. Every page stays in the FragmentManager; getItem gives the
 * page at an index, in page order, which the manager's list need not keep.
 */
public class OrderFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public OrderFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
