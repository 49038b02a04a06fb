/*
 * Hosts four order pages in a ViewPager behind four tab buttons, and a submit button that sends
 * the order on whichever page is showing. A tab click restyles all four buttons and moves the
 * pager to index 0–3. The submit button calls submitOrder on the fragment held for the current
 * index. onCreate shows a waiting dialog and checks the stored session. MyHandler closes the
 * dialog and, on result -3, offers a confirm dialog that logs every user out and returns to login.
 * Fragments call onSubmitOrderSuccess to show a full-screen note whose back key or back button
 * finishes the activity.
 */
package com.evbevex.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.db.DBHelper;
import com.evbevex.framework.BackHandledFragment;
import com.evbevex.framework.BackHandledInterface;
import com.evbevex.framework.JSONUtil;
import com.evbevex.framework.OrderFragmentPagerAdapter;
import com.evbevex.location.MyLocation;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.DialogUtil;
import com.evbevex.widget.WaitingDialog;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 机场、车站服务界面
 */
public class AirportStationSrvActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, BackHandledInterface
{
	/**
	 * The four tab buttons. Each tab case in onClick, and initViewPager, sets all four: the chosen
	 * one gets a selected drawable and white text, the others get unselected drawables and black
	 * text.
	 */
	private Button mBtnRecvAirport;
	private Button mBtnSendAirport;
	private Button mBtnRecvStation;
	private Button mBtnSendStation;
	private ViewPager mPager;
	/**
	 * Fragment asked first when back is pressed. It starts as page 0 and is then kept in step by
	 * onPageSelected.
	 */
	private BackHandledFragment mBackHandedFragment;
	private String mUserId;// 用户ID
	private MyLocation.MyPosition mPosition;
	/**
	 * Filled in initViewPager. The submit case picks among these by pager index: 0 is this one, 1
	 * the airport send page, 2 the station receive page, 3 the station send page.
	 */
	private AirportReceiveFragment mReceiveAirportFragment;
	private AirportSendFragment mSendAirportFragment;
	private StationSendFragment mSendStationFragment;
	private StationReceiveFragment mReceiveStationFragment;
	/**
	 * Nulled by MyHandler after dismissing, so a second message does not dismiss it again.
	 */
	private WaitingDialog mDialog;
	/**
	 * Kept so the confirm listener can dismiss the timeout dialog it belongs to.
	 */
	private Dialog mAlertDialog;
	/**
	 * Set by popUpOrderNote so onDestroy can dismiss the note.
	 */
	private PopupWindow mOrderPopup;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airport_station);

		// Read before initViewPager because each page fragment is constructed with this user ID.
		mUserId = CarRentalApplication.getInstance().getUserID();
		/**
		 * 返回键
		 */
		TextView back = (TextView) findViewById(R.id.btn_title_left);
		back.setOnClickListener(this);
		TextView titlename = (TextView) findViewById(R.id.title_bar_text);
		titlename.setText(R.string.text_airport_station_srv);
		Button btn = (Button) findViewById(R.id.btn_submit);
		btn.setOnClickListener(this);
		mBtnRecvAirport = (Button) findViewById(R.id.btn_receive_airport);
		mBtnRecvAirport.setText(getResources().getString(
				R.string.airport_srv_receive));
		mBtnRecvAirport.setOnClickListener(this);
		mBtnSendAirport = (Button) findViewById(R.id.btn_send_airport);
		mBtnSendAirport.setText(getResources().getString(
				R.string.airport_srv_send));
		mBtnSendAirport.setOnClickListener(this);
		mBtnRecvStation = (Button) findViewById(R.id.btn_receive_station);
		mBtnRecvStation.setText(getResources().getString(
				R.string.station_srv_receive));
		mBtnRecvStation.setOnClickListener(this);
		mBtnSendStation = (Button) findViewById(R.id.btn_send_station);
		mBtnSendStation.setText(getResources().getString(
				R.string.station_srv_send));
		mBtnSendStation.setOnClickListener(this);
		/**
		 * 初始化滑屏
		 */
		initViewPager();

		// The dialog is shown before the request starts; MyHandler dismisses it whatever the
		// outcome.
		mDialog = WaitingDialog.getInstance(this);
		mDialog.show();
		NetWorkUtil network = new NetWorkUtil(new MyHandler());
		network.checkSession(CarRentalApplication.getInstance().getUserInfo()
				.getAsString("session"));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Moving the pager fires onPageSelected when the page actually changes, so the
		// back-handling fragment follows the tab.
		case R.id.btn_receive_airport:
			mBtnRecvAirport
					.setBackgroundResource(R.drawable.icon_order_selected);
			mBtnRecvAirport.setTextColor(getResources().getColor(
					R.color.text_color_white));
			mBtnSendAirport
					.setBackgroundResource(R.drawable.icon_rental_half_day_unselected);
			mBtnSendAirport.setTextColor(getResources().getColor(
					R.color.bg_color_black));
			mBtnRecvStation
					.setBackgroundResource(R.drawable.icon_rental_half_day_unselected);
			mBtnRecvStation.setTextColor(getResources().getColor(
					R.color.bg_color_black));
			mBtnSendStation
					.setBackgroundResource(R.drawable.icon_rental_day_unselected);
			mBtnSendStation.setTextColor(getResources().getColor(
					R.color.bg_color_black));

			mPager.setCurrentItem(0);
			break;
		case R.id.btn_send_airport:
			mBtnRecvAirport
					.setBackgroundResource(R.drawable.icon_order_unselected);
			mBtnRecvAirport.setTextColor(getResources().getColor(
					R.color.bg_color_black));
			mBtnSendAirport
					.setBackgroundResource(R.drawable.icon_rental_half_day_selected);
			mBtnSendAirport.setTextColor(getResources().getColor(
					R.color.text_color_white));
			mBtnRecvStation
					.setBackgroundResource(R.drawable.icon_rental_half_day_unselected);
			mBtnRecvStation.setTextColor(getResources().getColor(
					R.color.bg_color_black));
			mBtnSendStation
					.setBackgroundResource(R.drawable.icon_rental_day_unselected);
			mBtnSendStation.setTextColor(getResources().getColor(
					R.color.bg_color_black));

			mPager.setCurrentItem(1);
			break;
		case R.id.btn_receive_station:
			mBtnRecvAirport
					.setBackgroundResource(R.drawable.icon_order_unselected);
			mBtnRecvAirport.setTextColor(getResources().getColor(
					R.color.bg_color_black));
			mBtnSendAirport
					.setBackgroundResource(R.drawable.icon_rental_half_day_unselected);
			mBtnSendAirport.setTextColor(getResources().getColor(
					R.color.bg_color_black));
			mBtnRecvStation
					.setBackgroundResource(R.drawable.icon_rental_half_day_selected);
			mBtnRecvStation.setTextColor(getResources().getColor(
					R.color.text_color_white));
			mBtnSendStation
					.setBackgroundResource(R.drawable.icon_rental_day_unselected);
			mBtnSendStation.setTextColor(getResources().getColor(
					R.color.bg_color_black));
			mPager.setCurrentItem(2);
			break;
		case R.id.btn_send_station:
			mBtnRecvAirport
					.setBackgroundResource(R.drawable.icon_order_unselected);
			mBtnRecvAirport.setTextColor(getResources().getColor(
					R.color.bg_color_black));
			mBtnSendAirport
					.setBackgroundResource(R.drawable.icon_rental_half_day_unselected);
			mBtnSendAirport.setTextColor(getResources().getColor(
					R.color.bg_color_black));
			mBtnRecvStation
					.setBackgroundResource(R.drawable.icon_rental_half_day_unselected);
			mBtnRecvStation.setTextColor(getResources().getColor(
					R.color.bg_color_black));
			mBtnSendStation
					.setBackgroundResource(R.drawable.icon_rental_day_selected);
			mBtnSendStation.setTextColor(getResources().getColor(
					R.color.text_color_white));
			mPager.setCurrentItem(3);
			break;
		case R.id.btn_submit:
			// Submit goes to the page currently showing, using the same 0–3 order the fragments
			// were added to the adapter in.
			switch (mPager.getCurrentItem())
			{
			case 0:
				mReceiveAirportFragment.submitOrder();
				break;
			case 1:
				mSendAirportFragment.submitOrder();
				break;
			case 2:
				mReceiveStationFragment.submitOrder();
				break;
			case 3:
				mSendStationFragment.submitOrder();
				break;

			default:
				break;
			}
			break;
		// Closes the screen; the fall-through into default does nothing more.
		case R.id.btn_title_left:
			finish();
		default:
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// The tracked fragment gets first refusal. Only if it is absent or returns false does the
		// activity act: it pops a back stack entry if there is one, otherwise it does the default
		// back, which finishes the activity.
		if (mBackHandedFragment == null
				|| !mBackHandedFragment.onBackPressed())
		{
			if (getSupportFragmentManager().getBackStackEntryCount() == 0)
			{
				super.onBackPressed();
			}
			else
			{
				getSupportFragmentManager().popBackStack();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Back reaches this screen, not the order note, so the note may still be showing here.
		if (mOrderPopup != null)
		{
			mOrderPopup.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 得到自己的地理信息
	 */
	public MyLocation.MyPosition getMyPosition()
	{
		return mPosition;
	}

	/**
	 * Public hook for the page fragments; it only shows the order note popup.
	 */
	public void onSubmitOrderSuccess()
	{
		popUpOrderNote();
	}

	/**
	 * Builds the four pages, installs the adapter and puts the screen in its page-0 state.
	 */
	private void initViewPager()
	{
		mPager = (ViewPager) findViewById(R.id.airport_station_pager);
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

		// Construction order differs from list order; only the add order below fixes the page
		// indices. After a restore the pages the manager brought back are taken instead.
		FragmentManager fm = getSupportFragmentManager();
		mSendAirportFragment = OrderFragmentPagerAdapter.restored(fm, R.id.airport_station_pager, 1,
				new AirportSendFragment(mUserId));
		mReceiveAirportFragment = OrderFragmentPagerAdapter.restored(fm, R.id.airport_station_pager, 0,
				new AirportReceiveFragment(mUserId));
		mReceiveStationFragment = OrderFragmentPagerAdapter.restored(fm, R.id.airport_station_pager, 2,
				new StationReceiveFragment(mUserId));
		mSendStationFragment = OrderFragmentPagerAdapter.restored(fm, R.id.airport_station_pager, 3,
				new StationSendFragment(mUserId));
		fragmentList.add(mReceiveAirportFragment);
		fragmentList.add(mSendAirportFragment);
		fragmentList.add(mReceiveStationFragment);
		fragmentList.add(mSendStationFragment);

		// The adapter receives the list in add order, so list index equals page index and tab
		// index.
		mPager.setAdapter(new OrderFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);
		// Set by hand because setCurrentItem(0) on a fresh pager does not change the page. No
		// onPageSelected call comes for the first page, and the listener is only attached below
		// anyway.
		mBackHandedFragment = mReceiveAirportFragment;
		mBtnRecvAirport.setBackgroundResource(R.drawable.icon_order_selected);
		mBtnRecvAirport.setTextColor(getResources().getColor(
				R.color.text_color_white));
		mBtnSendAirport
				.setBackgroundResource(R.drawable.icon_rental_half_day_unselected);
		mBtnSendAirport.setTextColor(getResources().getColor(
				R.color.bg_color_black));
		mBtnRecvStation
				.setBackgroundResource(R.drawable.icon_rental_half_day_unselected);
		mBtnRecvStation.setTextColor(getResources().getColor(
				R.color.bg_color_black));
		mBtnSendStation
				.setBackgroundResource(R.drawable.icon_rental_day_unselected);
		mBtnSendStation.setTextColor(getResources().getColor(
				R.color.bg_color_black));
		// Attached last, so the initial setCurrentItem(0) does not reach onPageSelected.
		mPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	/**
	 * Fired for swipes as well as tab clicks. Swiping only changes the back target; the tab
	 * buttons keep their old styling.
	 */
	@Override
	public void onPageSelected(int position)
	{
		// The adapter holds the pages in page order; the fragment manager's list need not.
		mBackHandedFragment = (BackHandledFragment) ((OrderFragmentPagerAdapter) mPager
				.getAdapter()).getItem(position);
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment)
	{
	}

	/**
	 * Builds a popup that fills the screen, with its back button relabelled; both exits dismiss
	 * the popup and finish the activity.
	 */
	private void popUpOrderNote()
	{
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.order_popup, null);
		TextView backBtn = (TextView) contentView
				.findViewById(R.id.btn_title_left);
		backBtn.setText(R.string.btn_to_main);
		final PopupWindow popWindow = new PopupWindow(contentView,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// The back key is caught on the popup's own content, so pressing back closes the whole
		// screen rather than only the popup.
		contentView.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					popWindow.dismiss();
					finish();
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		android.view.View.OnClickListener listener = new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.btn_title_left:
					popWindow.dismiss();
					finish();
				default:
					break;
				}
			}
		};
		backBtn.setOnClickListener(listener);
		View view = findViewById(R.id.ll_root_view);
		// A negative y offset equal to the root's measured height lifts the popup from below the
		// anchor up to its top. For example, a root measured at 1200 px gives an offset of -1200,
		// so the popup covers the screen from the root's top edge.
		popWindow.showAsDropDown(view, 0, -view.getMeasuredHeight());
		mOrderPopup = popWindow;
	}

	/**
	 * Asks the user to confirm the session timeout, then carries out the logout when they do.
	 */
	private void sessionTimeOut()
	{
		View.OnClickListener listener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// In order: broadcast the timeout action, close the dialog, mark all stored users
				// logged out, then open LoginActivity with CLEAR_TOP and finish this screen.
				Intent bcIntent = new Intent(
						"com.evbevex.framework.ACTION_SESSION_TIMEOUT");
				sendBroadcast(bcIntent);
				mAlertDialog.dismiss();
				DBHelper dbHelper = new DBHelper(AirportStationSrvActivity.this);
				dbHelper.logoutAllUsers();
				Intent intent = new Intent(AirportStationSrvActivity.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		};
		mAlertDialog = DialogUtil.showConfirmDialog(
				AirportStationSrvActivity.this,
				getString(R.string.hint_session_timeout),
				getString(R.string.text_confirm), listener);
	}

	/**
	 * Receives network results on the main thread; here only the session check result is acted on.
	 */
	private class MyHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (mDialog != null)
			{
				mDialog.dissmiss();
				mDialog = null;
			}

			// A failed network call only shows a toast. The user stays on the page with no session
			// verdict.
			if (msg.arg1 != NetWorkUtil.NETWORK_OK)
			{
				Toast.makeText(AirportStationSrvActivity.this,
						getString(R.string.toast_network_failed),
						Toast.LENGTH_LONG).show();
				return;
			}

			try
			{
				JSONUtil json = new JSONUtil((String) msg.obj);
				// result -3 on the session check request means the session expired
				if (json.getInt("result", -99) == -3
						&& msg.what == NetWorkUtil.CMD_CHECK_SESSION)
				{
					sessionTimeOut();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};
}
