/*
 * Hosts two child fragments in a ViewPager, with the main page at index 0 and the menu at index 1.
 * Each page switches to the other through a callback that sets the pager's current item. Back on
 * the menu page returns to the main page; back on the main page is reported as unhandled.
 */
package com.evbevex.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbevex.framework.OrderFragmentPagerAdapter;

import java.util.ArrayList;

public class ContentFragment extends CRFragment implements ViewPager.OnPageChangeListener{
	
	/**
	 * Each instance's own pager, which its page listeners and onBackPressed use.
	 */
	private ViewPager mViewPager;
	
	public static ContentFragment newInstance(){
		return new ContentFragment();
	}
	
	@Override
	public int getViewID() {
		return R.layout.fragment_content;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mViewPager = (ViewPager) mView.findViewById(R.id.viewpager_main);
		
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		// The main page's callback moves the pager to the menu at index 1.
		list.add(MainFragment.newInstance(getActivity(), new MainMenuFragment.onPageSelectedListener() {
			
			@Override
			public void onPageSelected() {
				mViewPager.setCurrentItem(1);
			}
		}));
		// The menu's callback moves the pager back to the main page at index 0.
		list.add(MainMenuFragment.newInstance(new onMainViewChangedListener() {
			
			@Override
			public void onMainViewChange() {
				mViewPager.setCurrentItem(0);
			}
		}));
		
		// Uses the child fragment manager because the pages are nested inside this fragment.
		mViewPager.setAdapter(new OrderFragmentPagerAdapter(getChildFragmentManager(), list));
		mViewPager.setCurrentItem(0);
		
		return mView;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}

	@Override
	public boolean onBackPressed() {
		if(mViewPager.getCurrentItem() == 1){
			mViewPager.setCurrentItem(0);
			return true;
		}else{
			// On the main page, false lets the caller handle the back key.
			return false;
		}
	}
	
	/**
	 * Lets the menu page ask for the main page without holding a reference to the pager.
	 */
	public interface onMainViewChangedListener {
		public void onMainViewChange();
	}
}
