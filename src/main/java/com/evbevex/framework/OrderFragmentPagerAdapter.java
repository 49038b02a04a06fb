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

	/**
	 * The caller's list; its order is the page order.
	 */
	private List<Fragment> mFragments;

	public OrderFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when the manager holds no page for this position
		// yet.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	/**
	 * The fragment that the manager restored for this page of the pager, else the one given: after
	 * a restore the pager shows the restored page (it finds it by the tag below) and never adds a
	 * new one from the list.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T restored(FragmentManager fm, int pagerId, int position, T fragment) {
		// The tag FragmentPagerAdapter gives its pages: pager view id and item id, here the
		// position.
		Fragment page = fm.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
		return page != null ? (T) page : fragment;
	}
}
