/*
 * Runs the station service order screen on the same layout and pager id as the airport screen:
 * page 0 holds the receive fragment and page 1 the send fragment. Tab clicks and swipes move
 * between pages; each move restyles the two tab buttons and makes that page's fragment the first
 * to see Back presses. The submit button sends submitOrder to the fragment on screen, and a
 * successful order brings up a full-screen note whose button or Back key closes the note and the
 * activity.
 */
package com.evbevex.user;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbevex.db.DBHelper;
import com.evbevex.framework.BackHandledFragment;
import com.evbevex.framework.BackHandledInterface;
import com.evbevex.framework.OrderFragmentPagerAdapter;
import com.evbevex.location.MyLocation;

import java.util.ArrayList;
import java.util.Iterator;

public class StationSrvActivity extends FragmentActivity implements OnClickListener, OnPageChangeListener, BackHandledInterface{

	private MyLocation.MyPosition mPosition;
	private MyLocation mLocation;
	private BackHandledFragment mBackHandedFragment;
	private Button mBtnLeft;
	private Button mBtnRight;
	private ViewPager mPager;
	private String mUserId;
	
	private StationSendFragment mSendFragment;
	private StationReceiveFragment mReceiveFragment;
	private PopupWindow mOrderPopup;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The airport layout is reused, which is why the pager below is looked up by an airport
		// id.
		setContentView(R.layout.activity_airport_station);
		
		// User id from the application singleton, handed to both page fragments.
		mUserId = CarRentalApplication.getInstance().getUserID();
		
		TextView back = (TextView) this.findViewById(R.id.btn_title_left);
		back.setOnClickListener(this);
		
		TextView title = (TextView) this.findViewById(R.id.title_bar_text);
		title.setText(R.string.main_view_btn_station_service);
		
		Button submit = (Button) this.findViewById(R.id.btn_submit);
		submit.setOnClickListener(this);
		
		//Set child view page
		mBtnLeft = (Button) findViewById(R.id.btn_page_left);
		mBtnLeft.setText(getResources().getString(R.string.station_srv_receive));
		mBtnLeft.setOnClickListener(this);
		
		mBtnRight = (Button) findViewById(R.id.btn_page_right);
		mBtnRight.setText(getResources().getString(R.string.station_srv_send));
		mBtnRight.setOnClickListener(this);
		

		initViewPager();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_submit:
			// Submit goes to the fragment of the visible page; page 0 is the receive fragment by
			// its place in the adapter list.
			if (mPager.getCurrentItem() == 0) {
				mReceiveFragment.submitOrder();
			}else {
				mSendFragment.submitOrder();
			}
			
			break;
		case R.id.btn_page_left:
			// The tab styles change here at once; onPageSelected repeats them whenever the pager
			// really moves to another page.
			mBtnLeft.setBackgroundResource(R.drawable.icon_order_selected);
			mBtnLeft.setTextColor(getResources().getColor(R.color.text_color_white));
			
			mBtnRight.setBackgroundResource(R.drawable.icon_rental_day_unselected);
			mBtnRight.setTextColor(getResources().getColor(R.color.bg_color_black));
			
			mPager.setCurrentItem(0);
			break;
		case R.id.btn_page_right:
			mBtnRight.setBackgroundResource(R.drawable.icon_rental_day_selected);
			mBtnRight.setTextColor(getResources().getColor(R.color.text_color_white));
			
			mBtnLeft.setBackgroundResource(R.drawable.icon_order_unselected);
			mBtnLeft.setTextColor(getResources().getColor(R.color.bg_color_black));
			
			mPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes first to the current page's fragment; if that does not consume it, the
		// activity pops its fragment back stack, or closes when that stack is empty.
		if (mBackHandedFragment == null
				|| !mBackHandedFragment.onBackPressed()) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				super.onBackPressed();
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Back reaches this screen, not the order note, so the note may still be showing here.
		if (mOrderPopup != null)
			mOrderPopup.dismiss();
		super.onDestroy();
	}

	public MyLocation.MyPosition getMyPosition() {
		return mPosition;
	}
	
	
	/**
	 * Called on a successful order; it shows the full-screen note leading back to the main screen.
	 */
	public void onSubmitOrderSuccess() {
		popUpOrderNote();
	}
	
	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.airport_srv_pager);
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		
		// After a restore the pages the manager brought back are taken instead of new ones.
		FragmentManager fm = getSupportFragmentManager();
		// Each index passed to restored equals the fragment's position in fragmentList: 0 for
		// receive, 1 for send.
		mReceiveFragment = OrderFragmentPagerAdapter.restored(fm, R.id.airport_srv_pager, 0,
				new StationReceiveFragment(mUserId));
		mSendFragment = OrderFragmentPagerAdapter.restored(fm, R.id.airport_srv_pager, 1,
				new StationSendFragment(mUserId));
		// Adding order fixes page order, receive at 0 and send at 1, which the click and page
		// handlers depend on.
		fragmentList.add(mReceiveFragment);
		fragmentList.add(mSendFragment);

		mPager.setAdapter(new OrderFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		// The page listener is only attached at the end, so setCurrentItem(0) triggers no
		// onPageSelected; the first back handler and tab styles are therefore assigned directly.
		mBackHandedFragment = mReceiveFragment;
		mPager.setCurrentItem(0);
		// Button init setting
		mBtnLeft.setBackgroundResource(R.drawable.icon_order_selected);
		mBtnLeft.setTextColor(getResources().getColor(R.color.text_color_white));
		
		mBtnRight.setBackgroundResource(R.drawable.icon_rental_day_unselected);
		mBtnRight.setTextColor(getResources().getColor(R.color.bg_color_black));

		mPager.setOnPageChangeListener(this);

	}
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// The adapter holds the pages in page order; the fragment manager's list need not.
		mBackHandedFragment = (BackHandledFragment) ((OrderFragmentPagerAdapter) mPager
				.getAdapter()).getItem(position);
		
		switch (position) {
		case 0:
			mBtnLeft.setBackgroundResource(R.drawable.icon_order_selected);
			mBtnLeft.setTextColor(getResources().getColor(R.color.text_color_white));
			
			mBtnRight.setBackgroundResource(R.drawable.icon_rental_day_unselected);
			mBtnRight.setTextColor(getResources().getColor(R.color.bg_color_black));
			break;
		case 1:
			mBtnRight.setBackgroundResource(R.drawable.icon_rental_day_selected);
			mBtnRight.setTextColor(getResources().getColor(R.color.text_color_white));
			
			mBtnLeft.setBackgroundResource(R.drawable.icon_order_unselected);
			mBtnLeft.setTextColor(getResources().getColor(R.color.bg_color_black));
			break;
		}
	}
	
	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
	}
	
	/**
	 * Returns true as soon as a stored city name contains the text as a substring, so a partial
	 * name passes; an empty string passes whenever any city is stored.
	 */
	private boolean isCityValid(String city) {
		ArrayList<String> cityList = getAllCities();
		for (String temp : cityList) {
			if (temp.contains(city)) {
				return true;
			}
		}

		return false;
	}
	
	
	/**
	 * Makes a new DBHelper on each call and collects the name column of every city row, in the
	 * order the helper returns them.
	 */
	private ArrayList<String> getAllCities() {
		ArrayList<String> ret = new ArrayList<String>();
		DBHelper db = new DBHelper(this);
		ArrayList<ContentValues> list = db.getAllCities();
		Iterator<ContentValues> it = list.iterator();
		ContentValues values = null;
		while (it.hasNext()) {
			values = it.next();
			ret.add(values
					.getAsString("name"));
		}
		return ret;
	}
	
	
	/**
	 * Inflates order_popup into a window that fills the screen and relabels its title button to
	 * point to the main screen.
	 */
	private void popUpOrderNote() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.order_popup, null);

		TextView back = (TextView) contentView.findViewById(R.id.btn_title_left);
		back.setText(R.string.btn_to_main);
		// 设置按钮的点击事件
		final PopupWindow popWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// The Back key and the title button both dismiss the note and finish the activity, so the
		// user leaves instead of returning to the submitted form.
		contentView.setOnKeyListener(new View.OnKeyListener() {
				@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popWindow.dismiss();
					finish();
					return  true;
				}
				return false;
			}
		});

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_title_left:
					popWindow.dismiss();
					finish();
					break;
				}
			}
		};

		back.setOnClickListener(clickListener);

		View parent = findViewById(R.id.ll_root_view);
		// A drop-down is placed below its anchor; the negative offset of the root view's measured
		// height moves its top to the root's top. If the root has not been measured yet the height
		// is 0 and the note starts below it.
		popWindow.showAsDropDown(parent, 0, -parent.getMeasuredHeight());
		// Stored so onDestroy can dismiss the note when it is still showing.
		mOrderPopup = popWindow;

	}
}
