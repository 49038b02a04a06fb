/*
 * Builds a station drop-off order from a form: the logged-in user's stored row supplies the
 * session and ids for an Order, and taps on the form rows and vehicle buttons fill in passenger,
 * start time, start point, station and vehicle count. Sub-screens are opened with
 * startActivityForResult, and onActivityResult copies what they return into the order, then asks
 * it for a fresh estimate that arrives through the order's listener and is shown in mPrice. Two
 * bottom popups, a time picker and a vehicle-count picker, are tracked by mSelectType, and while
 * either is open any tap or back press only closes it through dismissSelector. submitOrder
 * validates the order and opens the pay-type screen, and that screen's result sends the order,
 * after which the host activity is told of success.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.db.DBHelper;
import com.evbevex.framework.BackHandledFragment;
import com.evbevex.location.LocationActivity;
import com.evbevex.location.MyLocation.MyPosition;
import com.evbevex.model.EstimatedPrice;
import com.evbevex.model.Order;
import com.evbevex.model.Station;
import com.evbevex.model.Vehicles;
import com.evbevex.widget.CarNumberSelector;
import com.evbevex.widget.DateTimeSelector;
import com.evbevex.widget.NotifyButton;

import java.util.Calendar;
import java.util.List;

/**
 * The host must let this page see back presses: onBackPressed returns true only when it has just
 * closed an open popup.
 */
public class StationSendFragment extends BackHandledFragment implements OnClickListener
{
	/**
	 * Request codes for the screens started from this page. onActivityResult switches on them to
	 * decide which order field the returned data fills.
	 */
	public static final int START_PASSENGER_CODE		= 0;
	public static final int START_SELECT_TYPE_CODE		= 1;
	public static final int START_SELECT_START_POINT 	= 2;
	public static final int START_SELECT_STATION 		= 3;
	public static final int START_SELECT_PAYTYPE		= 4;
	/**
	 * Values of mSelectType. NONE means no popup is showing, START means the time picker is open
	 * and CAR_NUMBER means the vehicle-count picker is open.
	 */
	private static final int SELECT_TYPE_NONE			= 0;
	private static final int SELECT_TYPE_START 			= 1;
	private static final int SELECT_TYPE_CAR_NUMBER		= 2;
	private int mSelectType = SELECT_TYPE_NONE;
	/**
	 * Vehicle type whose count picker is open. The picker's submit button and dismissSelector both
	 * read it.
	 */
	private int mSelectNumberType;
	/**
	 * Last position handed in by setPosition. It seeds the location screen and stays null until
	 * the host supplies one.
	 */
	private MyPosition mPosition;
	private TextView mPrice;
	private ContentValues mUserInfo;
	private Order mOrder;
	private View mView;
	/**
	 * Latest estimate from the order listener. It is set to null whenever the vehicle choice is
	 * cleared, which keeps the estimate-details row from opening a stale price.
	 */
	private EstimatedPrice mEstimatedPrice;
	private String mUserId;

	DateTimeSelector mSelector;
	CarNumberSelector mCarNumberSelector;

	public StationSendFragment(String userId)
	{

	}

	/** The framework re-creates the page through this after a restore. */
	public StationSendFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The user's stored row must hold session, id, company_id, real_name and mobile, because
		// the order and the passenger row are built from these keys.
		mUserId = CarRentalApplication.getInstance().getUserID();
		DBHelper dbHelper = new DBHelper(getActivity());
		mUserInfo = dbHelper.getUserById(mUserId);
		mView = inflater.inflate(R.layout.fragment_station_sending, container, false);

		mOrder = new Order(getActivity(), Order.TYPE_SEND_STATION, mUserInfo.getAsString("session"),
				mUserInfo.getAsString("id"), mUserInfo.getAsString("company_id"));
		// Callbacks from the order: a price estimate, or a submitted order with one document
		// number or with a list of them.
		mOrder.setListenr(new Order.OnListener() {
			@Override
			public void onEstimatedPrice(boolean result, EstimatedPrice price) {
				if (result) {
					// A false result leaves the previous text in mPrice unchanged.
					mEstimatedPrice = price;
					// show price
					int carNum = mEstimatedPrice.getVehicleNumber();
					// A count of 0 or 1 shows the whole total divided by 100. A larger count shows
					// the per-vehicle share and the count, so a total of 30000 for 3 vehicles
					// gives 100 per vehicle, shown as that amount followed by "*3".
					if (carNum <= 1) {
						mPrice.setText("￥"+String.valueOf(price.getTotalCost()/100));
					} else {
						mPrice.setText("￥"+String.valueOf(price.getTotalCost()/100/carNum)+"*"+carNum);
					}
				}
			}

			// Both submit callbacks report success the same way. The cast requires the host
			// activity to be an AirportStationSrvActivity.
			@Override
			public void onOrderSubmitted(String docNo) {
				((AirportStationSrvActivity)getActivity()).onSubmitOrderSuccess();
			}

			@Override
			public void onOrderSubmitted(List<String> docNo) {
				((AirportStationSrvActivity)getActivity()).onSubmitOrderSuccess();
			}
		});
		
		// Both init steps read mView and mOrder, so they must run after the inflate and the order
		// creation above.
		initItemInfo();
		initOrderCarButton();
		
		return mView;
	}

	private void initItemInfo()
	{
		TextView tv = (TextView)mView.findViewById(R.id.tv_passenger);
		String name = mUserInfo.getAsString("real_name");
		String mobile = mUserInfo.getAsString("mobile");
		// The passenger defaults to the logged-in user, and the message flag starts on.
		mOrder.setPassengerInfo(name, mobile, true);
		String nameMobile = String.format("%s(%s)", name, mobile);
		tv.setText(nameMobile);

		RelativeLayout rl = (RelativeLayout)mView.findViewById(R.id.rl_passenger);
		rl.setOnClickListener(this);
		rl = (RelativeLayout)mView.findViewById(R.id.rl_start_time);
		rl.setOnClickListener(this);
		rl = (RelativeLayout)mView.findViewById(R.id.rl_origin);
		rl.setOnClickListener(this);
		rl = (RelativeLayout)mView.findViewById(R.id.rl_station);
		rl.setOnClickListener(this);
		rl = (RelativeLayout)mView.findViewById(R.id.rl_estimate);
		rl.setOnClickListener(this);

		// Price label that the estimate callback writes and that is cleared whenever the estimate
		// no longer applies.
		mPrice = (TextView)mView.findViewById(R.id.order_car_estimated_price);
	}

	/**
	 * Every vehicle button starts unselected and sends its taps to onClick.
	 */
	private void initOrderCarButton()
	{
		initNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_car_4));
		initNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_car4_deluxe));
		initNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_business_6));
		initNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_10));
		initNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_17));
		initNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_19));
		initNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_33));
		initNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_37));
		initNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_45));
		initNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_51));
		initNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_53));
	}

	@Override
	public void onClick(View v)
	{
		// While a popup is open, the first tap anywhere only closes it and is not handled as a
		// field tap.
		if (dismissSelector() == false)
		{
			// -1 marks a tap that did not come from a vehicle button. The vehicle branch at the
			// end runs only when a case below has set a real type.
			int type = -1;
			switch (v.getId())
			{
				case R.id.rl_passenger:
					Intent intent = new Intent(getActivity(), PassengerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putString("name", mOrder.getPassengerName());
					bundle.putString("number", mOrder.getPassengerNumber());
					bundle.putBoolean("send_message", mOrder.isSendMessage());
					intent.putExtras(bundle);
					startActivityForResult(intent, START_PASSENGER_CODE);
					break;
				case R.id.rl_start_time:
					Calendar start = Calendar.getInstance();
					// The picker opens at 70 minutes from now. mSelectType is set before the popup
					// is shown, so dismissSelector knows which one to close.
					start.add(Calendar.MINUTE, 70);
					mSelectType = SELECT_TYPE_START;
					startTimeSelector(start);
					break;
				case R.id.rl_origin:
					String code = mOrder.getStationCode();
					// A start point can be picked only after a boarding station is set, since the
					// location screen is given that station's city. Without a station the user
					// gets a toast and nothing opens.
					if (code != null && code.length() != 0) {
						startLocationSelection(START_SELECT_START_POINT);
					} else {
						String toast = getResources().getString(R.string.toast_wrong_boarding_station);
						Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
						return;
					}
					break;
				case R.id.order_car_btn_car_4:
					type = Vehicles.CAR_TYPE_CAR_4;
					break;
				case R.id.order_car_btn_car4_deluxe:
					type = Vehicles.CAR_TYPE_CAR4_DELUXE;
					break;
				case R.id.order_car_btn_business_6:
					type = Vehicles.CAR_TYPE_BUSINESS;
					break;
				case R.id.order_car_btn_bus_10:
					type = Vehicles.CAR_TYPE_BUS_10;
					break;
				case R.id.order_car_btn_bus_17:
					type = Vehicles.CAR_TYPE_BUS_17;
					break;
				case R.id.order_car_btn_bus_19:
					type = Vehicles.CAR_TYPE_BUS_19;
					break;
				case R.id.order_car_btn_bus_33:
					type = Vehicles.CAR_TYPE_BUS_33;
					break;
				case R.id.order_car_btn_bus_37:
					type = Vehicles.CAR_TYPE_BUS_37;
					break;
				case R.id.order_car_btn_bus_45:
					type = Vehicles.CAR_TYPE_BUS_45;
					break;
				case R.id.order_car_btn_bus_51:
					type = Vehicles.CAR_TYPE_BUS_51;
					break;
				case R.id.order_car_btn_bus_53:
					type = Vehicles.CAR_TYPE_BUS_53;
					break;
				case R.id.rl_estimate:
					// The details screen opens only for an estimate with a non-zero total. When no
					// estimate exists the tap does nothing.
					if (mEstimatedPrice != null && mEstimatedPrice.getTotalCost() != 0) {
						intent = new Intent(getActivity(), EstimatedPriceActivity.class);
						bundle = new Bundle();
						bundle.putParcelable("price", mEstimatedPrice);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				case R.id.rl_station:
					intent = new Intent(getActivity(), StationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					bundle = new Bundle();
					code = mOrder.getStationCode();
					// A missing station code is sent as an empty string, so the station screen
					// always receives the key.
					if (code != null) {
						bundle.putString("station", code);
					} else {
						bundle.putString("station", "");
					}
					intent.putExtras(bundle);
					startActivityForResult(intent, START_SELECT_STATION);
					break;
				default:
					break;
			}
			if (type != -1) {
				// A tap on a type that already has vehicles clears that type and the shown
				// estimate. A tap on any other type first clears every type, so at most one type
				// is chosen, then highlights the button and opens the count picker.
				if (mOrder.getVehicleNum(type) != 0) {
					mOrder.setVehicleNum(type, 0);
					deselectNotifyButton((NotifyButton)v);
					mPrice.setText("");
					mEstimatedPrice = null;
				} else {
					clearVehicles();
					((NotifyButton)v).setImageResource(getImageResource((NotifyButton)v, true));
					startCarNumberSelector(type);
				}
			}
		}
	}

	/**
	 * Resets every vehicle count in the order and returns all eleven buttons to their unselected
	 * image with a hidden badge.
	 */
	private void clearVehicles() {
		mOrder.clearVehicleNum();
		deselectNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_car_4));
		deselectNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_car4_deluxe));
		deselectNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_business_6));
		deselectNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_10));
		deselectNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_17));
		deselectNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_19));
		deselectNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_33));
		deselectNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_37));
		deselectNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_45));
		deselectNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_51));
		deselectNotifyButton((NotifyButton)mView.findViewById(R.id.order_car_btn_bus_53));
	}

	@Override
	public boolean onBackPressed() {
		return dismissSelector();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled screens change nothing. For RESULT_OK the returned intent is read without a
		// null check, so each screen must send its extras back.
		if (resultCode== Activity.RESULT_OK) { 
			switch(requestCode) { 
				case START_PASSENGER_CODE:
					String name = data.getExtras().getString("name");
					String number = data.getExtras().getString("number");
					mOrder.setPassengerInfo(name, number, data.getExtras().getBoolean("send_message"));
					TextView tv = (TextView) mView.findViewById(R.id.tv_passenger);
					// An empty number blanks the passenger row. Otherwise it shows "name(number)",
					// for example "Li(138...)".
					if (number.length() == 0) {
						tv.setText("");
					} else {
						tv.setText(name+"("+number+")");
					}
					break;
				case START_SELECT_START_POINT:
					name = data.getStringExtra("name");
					String address = data.getStringExtra("address");
					String city = data.getStringExtra("city");
					double latitude = data.getDoubleExtra("latitude", 0);
					double longitude = data.getDoubleExtra("longitude", 0);
					mOrder.setStartPoint(city, name, address, latitude, longitude);
					// The row shows the place name, or the address when the name is null. With
					// both null the order is still updated, but the row keeps its old text.
					if (name != null || address != null) {
						tv = (TextView) mView.findViewById(R.id.tv_origin);
						tv.setText(name!=null?name:address);
					}
					break;
				case START_SELECT_STATION:
					String code = data.getStringExtra("station");
					// The code is stored even when null, but the row text is updated only for a
					// non-null code.
					mOrder.setStationCode(code, false);
					if (code != null) {
						tv = (TextView) mView.findViewById(R.id.tv_station);
						tv.setText(Station.getInstance(getActivity()).getName(code));
					}
					break;
				case START_SELECT_PAYTYPE:
					String note = data.getStringExtra("note");
					// A missing or empty note is stored as an empty string. A missing pay type
					// defaults to 0, and the order is sent right away.
					if (note == null || note.length() == 0) {
						mOrder.setNote("");
					} else {
						mOrder.setNote(note);
					}
					mOrder.setPayType(data.getIntExtra("pay_type", 0));
					mOrder.submitOrder();
					break;
			}
			// Every accepted result asks for a new estimate. When the order cannot request one,
			// the old price text is cleared, because the new value arrives later through
			// onEstimatedPrice.
			if (!mOrder.getEstimatedPrice()) {
				mPrice.setText("");
			}
		}
	}

	/**
	 * Uses mOrder and mView, so it must be called after onCreateView. Unlike a start point picked
	 * on the location screen, the origin text here starts with the city name, for example a city
	 * plus a place name.
	 */
	public void setPosition(MyPosition position) {
		mPosition = position;
		if (mPosition != null) {
			mOrder.setStartPoint(position.getCityName(), position.getName(), position.getAddress(),
					position.getLatitude(), position.getLongitude());
			if (position.getName() != null || position.getAddress() != null) {
				TextView tv = (TextView) mView.findViewById(R.id.tv_origin);
				tv.setText((position.getCityName()==null?"":position.getCityName())+
						(position.getName() != null? position.getName() : position.getAddress()));
			}
		}
	}

	/**
	 * When checkParameters fails nothing opens. When it passes, the pay-type result
	 * (START_SELECT_PAYTYPE) is what finally sends the order.
	 */
	public void submitOrder() {
		if (mOrder.checkParameters()) {
			Intent intent = new Intent(getActivity(), PayTypeActivity.class);
			startActivityForResult(intent, START_SELECT_PAYTYPE);
		}
	}

	/**
	 * Closes whichever popup mSelectType records and returns true. It returns false when none was
	 * open, which lets onClick and onBackPressed go ahead.
	 */
	private boolean dismissSelector()
	{
		boolean dismissed = false;
		if (mSelectType != SELECT_TYPE_NONE)
		{
			if (mSelector != null) {
				mSelector.dismiss();
				mSelector = null;
			} else if (mCarNumberSelector != null) {
				// A count picker closed while its type still has 0 vehicles, whether by cancel,
				// back or an outside touch, puts that type's button back to unselected.
				if (mOrder.getVehicleNum(mSelectNumberType) == 0) {
					deselectNotifyButton(getTypeButton(mSelectNumberType));
				}
				mCarNumberSelector.dismiss();
				mCarNumberSelector = null;
			}
			mSelectType = SELECT_TYPE_NONE;
			dismissed = true;
		}
		return dismissed;
	}

	/**
	 * Shows a full-screen date-time popup at the bottom of the page. Submit copies the chosen time
	 * into the order and the start-time row.
	 */
	private void startTimeSelector(Calendar startTime)
	{
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.date_time_selector, null);
		mSelector = new DateTimeSelector(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
										 ViewGroup.LayoutParams.MATCH_PARENT, startTime);
		mSelector.setTouchable(true);

		TextView title = (TextView) contentView.findViewById(R.id.date_time_selector_title);
		title.setText(R.string.date_time_selector_start);

		OnClickListener listener = new OnClickListener()
		{
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.date_time_selector_submit: {
						Calendar time = mSelector.getSelectedTime();
						mOrder.setStartTime(time);
						TextView tv = (TextView) mView.findViewById(R.id.tv_start_time);
						// Calendar.MONTH counts from 0, hence the +1. The 5th of March at 9:07 is
						// shown as "03月05日 09:07".
						tv.setText(String.format("%02d", time.get(Calendar.MONTH) + 1)+"月"+
								String.format("%02d", time.get(Calendar.DAY_OF_MONTH))+"日 "+
								String.format("%02d", time.get(Calendar.HOUR_OF_DAY))+":"+
								String.format("%02d", time.get(Calendar.MINUTE)));
					}
					// falls through to close the selector
					case R.id.date_time_selector_cancel: {
						dismissSelector();
						break;
					}
					default: {
						break;
					}
				}
			}
		};

		Button button = (Button) contentView.findViewById(R.id.date_time_selector_submit);
		button.setOnClickListener(listener);
		button = (Button) contentView.findViewById(R.id.date_time_selector_cancel);
		button.setOnClickListener(listener);

		mSelector.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Records the picker state first, so dismissSelector and the submit handler know which type is
	 * being edited.
	 */
	private void startCarNumberSelector(int type)
	{
		mSelectType = SELECT_TYPE_CAR_NUMBER;
		mSelectNumberType = type;

		int number = mOrder.getVehicleNum(type);
		// The picker never starts at zero. A type with no vehicles yet opens at 1.
		if (number == 0) number = 1;

		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_number_selector, null);
		mCarNumberSelector = new CarNumberSelector(contentView, number);
		mCarNumberSelector.setOutsideTouchable(true);
		mCarNumberSelector.setTouchable(true);
		mCarNumberSelector.setFocusable(true);
		mCarNumberSelector.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A touch outside closes the picker by itself; dismissSelector then does the rest.
		mCarNumberSelector.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss() {
					dismissSelector();
				}
			}
		);
		// A back key pressed while the focusable popup holds focus reaches this listener and not
		// the fragment, so it closes the picker here.
		contentView.setOnKeyListener(new OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						dismissSelector();
						handled = true;
					}
					return handled; 
				}
			}
		);

		OnClickListener listener = new OnClickListener()
		{
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.car_number_selector_submit: {
						// The picked count goes into the order, and the button badge shows it. A
						// count of 0 deselects the button instead.
						int number = mCarNumberSelector.getNumber();
						mOrder.setVehicleNum(mSelectNumberType, number);
						selectNotifyButton(getTypeButton(mSelectNumberType), number);
						if (!mOrder.getEstimatedPrice()) {
							mPrice.setText("");
						}
					}
					// falls through to close the selector
					case R.id.car_number_selector_cancel: {
						dismissSelector();
						break;
					}
					default: {
						break;
					}
				}
			}
		};

		Button button = (Button) contentView.findViewById(R.id.car_number_selector_submit);
		button.setOnClickListener(listener);
		button = (Button) contentView.findViewById(R.id.car_number_selector_cancel);
		button.setOnClickListener(listener);

		mCarNumberSelector.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The request code is the type passed in, so the result comes back to the matching case in
	 * onActivityResult.
	 */
	private void startLocationSelection(int type)
	{
		Intent intent = new Intent(getActivity(), LocationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		if (mPosition != null) {
			// Values from the last known position are copied only when present, while the
			// coordinates are always sent.
			if (mPosition.getCityName() != null) bundle.putString("city_name", mPosition.getCityName());
			if (mPosition.getCityCode() != null) bundle.putString("city_code", mPosition.getCityCode());
			if (mPosition.getAddress() != null)  bundle.putString("address", mPosition.getAddress());
			bundle.putDouble("latitude", mPosition.getLatitude());
			bundle.putDouble("longitude", mPosition.getLongitude());
		}
		if (type == START_SELECT_START_POINT) {
			bundle.putInt("type", LocationActivity.START_SELECT_START);	// start
		} else {
			bundle.putInt("type", LocationActivity.START_SELECT_END);	// destination
		}
		bundle.putBoolean("airport_station", false);
		// This write replaces any city name copied from mPosition above, so the location screen
		// always gets the city of the chosen station.
		bundle.putString("city_name", Station.getInstance(getActivity()).getCity(mOrder.getStationCode()));
		intent.putExtras(bundle);
		startActivityForResult(intent, type);
	}

	private void initNotifyButton(NotifyButton button)
	{
		button.setOnClickListener(this);
		deselectNotifyButton(button);
	}

	/**
	 * Shows a count badge on a selected button, and a count of 0 falls back to the unselected
	 * look.
	 */
	private void selectNotifyButton(NotifyButton button, int count)
	{
		if (count == 0) {
			deselectNotifyButton(button);
		} else {
			button.setImageResource(getImageResource(button, true));
			button.setTextViewVisible(true);
			button.setTextViewText(Integer.toString(count));
		}
	}

	/**
	 * The badge text is reset to "0" as well as hidden, so a later select always writes a fresh
	 * count.
	 */
	private void deselectNotifyButton(NotifyButton button)
	{
		button.setImageResource(getImageResource(button, false));
		button.setTextViewText("0");
		button.setTextViewVisible(false);
	}

	/**
	 * Maps each vehicle button to its plain or selected image. A view that is not one of the
	 * eleven vehicle buttons throws IllegalArgumentException.
	 */
	private int getImageResource(NotifyButton button, boolean selected)
	{
		int resId = 0;
		switch (button.getId())
		{
			case R.id.order_car_btn_car_4:
				if (selected) {
					resId = R.drawable.order_car_btn_car_4_selected;
				} else {
					resId = R.drawable.order_car_btn_car_4;
				}
				break;
			case R.id.order_car_btn_car4_deluxe:
				if (selected) {
					resId = R.drawable.order_car_btn_car4_deluxe_selected;
				} else {
					resId = R.drawable.order_car_btn_car4_deluxe;
				}
				break;
			case R.id.order_car_btn_business_6:
				if (selected) {
					resId = R.drawable.order_car_btn_business_6_selected;
				} else {
					resId = R.drawable.order_car_btn_business_6;
				}
				break;
			case R.id.order_car_btn_bus_10:
				if (selected) {
					resId = R.drawable.order_car_btn_bus_10_selected;
				} else {
					resId = R.drawable.order_car_btn_bus_10;
				}
				break;
			case R.id.order_car_btn_bus_17:
				if (selected) {
					resId = R.drawable.order_car_btn_bus_17_selected;
				} else {
					resId = R.drawable.order_car_btn_bus_17;
				}
				break;
			case R.id.order_car_btn_bus_19:
				if (selected) {
					resId = R.drawable.order_car_btn_bus_19_selected;
				} else {
					resId = R.drawable.order_car_btn_bus_19;
				}
				break;
			case R.id.order_car_btn_bus_33:
				if (selected) {
					resId = R.drawable.order_car_btn_bus_33_selected;
				} else {
					resId = R.drawable.order_car_btn_bus_33;
				}
				break;
			case R.id.order_car_btn_bus_37:
				if (selected) {
					resId = R.drawable.order_car_btn_bus_37_selected;
				} else {
					resId = R.drawable.order_car_btn_bus_37;
				}
				break;
			case R.id.order_car_btn_bus_45:
				if (selected) {
					resId = R.drawable.order_car_btn_bus_45_selected;
				} else {
					resId = R.drawable.order_car_btn_bus_45;
				}
				break;
			case R.id.order_car_btn_bus_51:
				if (selected) {
					resId = R.drawable.order_car_btn_bus_51_selected;
				} else {
					resId = R.drawable.order_car_btn_bus_51;
				}
				break;
			case R.id.order_car_btn_bus_53:
				if (selected) {
					resId = R.drawable.order_car_btn_bus_53_selected;
				} else {
					resId = R.drawable.order_car_btn_bus_53;
				}
				break;
			default:
				throw new IllegalArgumentException(getClass().getName()+": button id: "+button.getId());
		}
		return resId;
	}

	/**
	 * Inverse of the button-to-type cases in onClick: it finds the button for a vehicle type and
	 * returns null for any type not listed.
	 */
	private NotifyButton getTypeButton(int type)
	{
		NotifyButton btn = null;
		switch (type)
		{
			case Vehicles.CAR_TYPE_CAR_4:
				btn = (NotifyButton)mView.findViewById(R.id.order_car_btn_car_4);
				break;
			case Vehicles.CAR_TYPE_BUSINESS:
				btn = (NotifyButton)mView.findViewById(R.id.order_car_btn_business_6);
				break;
			case Vehicles.CAR_TYPE_BUS_10:
				btn = (NotifyButton)mView.findViewById(R.id.order_car_btn_bus_10);
				break;
			case Vehicles.CAR_TYPE_BUS_19:
				btn = (NotifyButton)mView.findViewById(R.id.order_car_btn_bus_19);
				break;
			case Vehicles.CAR_TYPE_BUS_37:
				btn = (NotifyButton)mView.findViewById(R.id.order_car_btn_bus_37);
				break;
			case Vehicles.CAR_TYPE_BUS_45:
				btn = (NotifyButton)mView.findViewById(R.id.order_car_btn_bus_45);
				break;
			case Vehicles.CAR_TYPE_BUS_51:
				btn = (NotifyButton)mView.findViewById(R.id.order_car_btn_bus_51);
				break;
			case Vehicles.CAR_TYPE_CAR4_DELUXE:
				btn = (NotifyButton)mView.findViewById(R.id.order_car_btn_car4_deluxe);
				break;
			case Vehicles.CAR_TYPE_BUS_17:
				btn = (NotifyButton)mView.findViewById(R.id.order_car_btn_bus_17);
				break;
			case Vehicles.CAR_TYPE_BUS_33:
				btn = (NotifyButton)mView.findViewById(R.id.order_car_btn_bus_33);
				break;
			case Vehicles.CAR_TYPE_BUS_53:
				btn = (NotifyButton)mView.findViewById(R.id.order_car_btn_bus_53);
				break;
		}
		return btn;
	}
}
