/*
 * Builds and submits a station-pickup order from a single form. On view creation it loads the
 * current user's record from the local database, creates an Order of the receive-station type from
 * that record's session, id and company id, and pre-fills the passenger with the user's own name
 * and mobile. The form rows open other activities or bottom popups, and their results are written
 * into the Order. After a change the form asks the Order for a new price estimate, and the Order's
 * listener shows the returned price. Two popups, a date-time picker and a vehicle-count picker,
 * share the mSelectType state. While either is open, the next click or back press only closes it.
 * Submitting goes through a pay-type activity, and its result triggers the actual order
 * submission.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.db.DBHelper;
import com.evbevex.framework.BackHandledFragment;
import com.evbevex.location.LocationActivity;
import com.evbevex.location.MyLocation;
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
 * The order-submitted callbacks cast the host activity to AirportStationSrvActivity, so this page
 * only works when that activity hosts it.
 */
public class StationReceiveFragment extends BackHandledFragment implements
		OnClickListener {

	public StationReceiveFragment(String userId) {
	}

	/** The framework re-creates the page through this after a restore. */
	public StationReceiveFragment() {
	}

	private View mView;

	/**
	 * Records which popup is open. NONE means no popup is open, and dismissSelector treats any
	 * other value as a popup to close.
	 */
	private static final int SELECT_TYPE_NONE = 0;
	private static final int SELECT_TYPE_START = 1;
	private static final int SELECT_TYPE_CAR_NUMBER = 2;
	private int mSelectType;
	/**
	 * The vehicle type constant whose count popup is open. The submit handler and dismissSelector
	 * use it to find the matching button and count.
	 */
	private int mSelectNumberType;
	private TextView mPrice;
	/**
	 * Holds the last successful estimate. It is set to null when a vehicle type is deselected, and
	 * the estimate row opens details only while this is non-null with a nonzero total.
	 */
	private EstimatedPrice mEstimatedPrice;
	private Order mOrder;
	/**
	 * Non-null only while the date-time popup is showing, because dismissSelector sets it back to
	 * null.
	 */
	DateTimeSelector mSelector;
	/**
	 * Non-null only while the vehicle-count popup is showing. dismissSelector checks the time
	 * popup first and then this one.
	 */
	CarNumberSelector mCarNumberSelector;
	private MyLocation.MyPosition mPosition;
	private String mUserId;
	private ContentValues mUserInfo;
	
	/**
	 * Request codes for startActivityForResult, numbered 0 to 5 in declaration order.
	 * onActivityResult switches on these values, and startLocationSelection passes its type
	 * argument as the request code.
	 */
	public static final int START_PASSENGER_CODE = 0;
	public static final int START_SELECT_TYPE_CODE = START_PASSENGER_CODE + 1;
	public static final int START_SELECT_START_POINT = START_SELECT_TYPE_CODE + 1;
	public static final int START_SELECT_END_POINT = START_SELECT_START_POINT + 1;
	public static final int START_SELECT_STATION = START_SELECT_END_POINT + 1;
	public static final int START_SELECT_PAYTYPE = START_SELECT_STATION + 1;

	/**
	 * Submit stores the picked time in the order and shows it as month and day plus hours and
	 * minutes. For example, 5 March at 9:07 shows as "03月05日 09:07". One is added to the month
	 * because Calendar.MONTH counts from zero.
	 */
	private OnClickListener mSelectorListener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.date_time_selector_submit:
				Calendar time = mSelector.getSelectedTime();
				mOrder.setStartTime(time);
				TextView tv = (TextView) mView
						.findViewById(R.id.tv_arriving_time);
				tv.setText(String.format("%02d", time.get(Calendar.MONTH) + 1)
						+ "月"
						+ String.format("%02d", time.get(Calendar.DAY_OF_MONTH))
						+ "日 "
						+ String.format("%02d", time.get(Calendar.HOUR_OF_DAY))
						+ ":"
						+ String.format("%02d", time.get(Calendar.MINUTE)));
				// fall through to close the selector
			case R.id.date_time_selector_cancel:
				dismissSelector();
				break;
			}
		}
	};

	/**
	 * The user record must be loaded before the Order is built, because the Order's constructor
	 * takes the session, id and company id from that record.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mUserId = CarRentalApplication.getInstance().getUserID();
		// initItemInfo reads the real_name and mobile fields from this same record.
		mUserInfo = new DBHelper(
				StationReceiveFragment.this.getActivity()).getUserById(mUserId);
		
		mView = inflater.inflate(R.layout.fragment_station_receiving, container, false);
		mOrder = new Order(getActivity(), Order.TYPE_RECEIVE_STATION,
				mUserInfo.getAsString("session"), mUserInfo.getAsString("id"),
				mUserInfo.getAsString("company_id"));
		mOrder.setListenr(new Order.OnListener() {

			@Override
			public void onEstimatedPrice(boolean result, EstimatedPrice price) {
				// A failed estimate leaves both the old price text and mEstimatedPrice unchanged.
				if (result) {
					mEstimatedPrice = price;
					int carNum = mEstimatedPrice.getVehicleNumber();
					// Zero or one vehicle shows the total divided by 100. Larger counts show a
					// per-vehicle figure times the count. For example, a total of 60000 for 3
					// vehicles gives 60000/100/3 = 200 and shows "￥200*3". The division is integer
					// division, so any remainder is dropped.
					if (carNum <= 1) {
						mPrice.setText("￥"
								+ String.valueOf(price.getTotalCost() / 100));
					} else {
						mPrice.setText("￥"
								+ String.valueOf(price.getTotalCost() / 100
										/ carNum) + "*" + carNum);
					}
				}
			}

			// The single-id and list-of-ids overloads both report the same success to the host
			// activity.
			@Override
			public void onOrderSubmitted(String id) {
				((AirportStationSrvActivity) getActivity()).onSubmitOrderSuccess();
			}

			@Override
			public void onOrderSubmitted(List<String> ids) {
				((AirportStationSrvActivity) getActivity()).onSubmitOrderSuccess();
			}
		});
		// initItemInfo must run before the buttons are set up, because it assigns mPrice, which
		// the click and estimate paths write to.
		initItemInfo();
		initOrderCarButton();
		return mView;
	}
	
	/**
	 * Puts the user's own name and mobile into the order with send-message set to true, shows them
	 * as "name(mobile)", and attaches this fragment's click handler to each form row.
	 */
	private void initItemInfo() {
		TextView tv = (TextView) mView.findViewById(R.id.tv_passenger);
		String name = mUserInfo.getAsString("real_name");
		String mobile = mUserInfo.getAsString("mobile");
		mOrder.setPassengerInfo(name, mobile, true);
		String nameMobile = name + "(" +mobile + ")";
		tv.setText(nameMobile);
		
		RelativeLayout rl = (RelativeLayout) mView.findViewById(R.id.rl_passenger);
		rl.setOnClickListener(this);
		rl = (RelativeLayout) mView.findViewById(R.id.rl_arriving_time);
		rl.setOnClickListener(this);
		rl = (RelativeLayout) mView.findViewById(R.id.rl_arriving_station);
		rl.setOnClickListener(this);
		rl = (RelativeLayout) mView.findViewById(R.id.rl_destination);
		rl.setOnClickListener(this);
		rl = (RelativeLayout) mView.findViewById(R.id.rl_estimate);
		rl.setOnClickListener(this);
		EditText et = (EditText) mView.findViewById(R.id.et_train_num);
		// Each edit copies the whole field text into the order, so the order always holds the
		// current train number.
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String trainNum = s.toString();
				mOrder.setTrainNum(trainNum);
			}
		});
		// Limits typed input to the listed letters, in both cases, and the ten digits. Returning
		// TYPE_CLASS_TEXT keeps a text keyboard so the letters can still be entered.
		et.setKeyListener(new NumberKeyListener() {

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_TEXT;
			}

			@Override
			protected char[] getAcceptedChars() {
				return new char[] { 'C', 'D', 'G', 'Z', 'T', 'K', 'L', 'A',
						'Y', 'c', 'd', 'g', 'z', 't', 'k', 'l', 'a', 'y', '1',
						'2', '3', '4', '5', '6', '7', '8', '9', '0' };
			}
		});
		mPrice = (TextView) mView.findViewById(R.id.order_car_estimated_price);
	}

	/**
	 * Each of the eleven vehicle buttons gets this fragment's click handler and starts deselected
	 * with its count hidden. The same ids must appear in clearVehicles, getImageResource and
	 * getTypeButton.
	 */
	private void initOrderCarButton() {
		initNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_car_4));
		initNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_car4_deluxe));
		initNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_business_6));
		initNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_10));
		initNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_17));
		initNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_19));
		initNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_33));
		initNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_37));
		initNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_45));
		initNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_51));
		initNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_53));
	}

	@Override
	public void onClick(View v) {
		// While a popup is open, any click only closes it and does nothing else.
		if (dismissSelector()) {
			return;
		}
		Intent intent;
		Bundle bundle;
		String toast;
		String code;
		// Stays -1 for every row that is not a vehicle button, which skips the vehicle toggle at
		// the end.
		int type = -1;
		switch (v.getId()) {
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
		case R.id.rl_arriving_time:
			Calendar start = Calendar.getInstance();
			// The arrival-time picker opens 70 minutes from now.
			start.add(Calendar.MINUTE, 60 + 10);
			mSelectType = SELECT_TYPE_START;
			startTimeSelector(start);
			break;
		case R.id.rl_destination:
			// A station must be chosen first, because startLocationSelection sets the location
			// picker's city from the station code.
			code = mOrder.getStationCode();
			if (code != null && code.length() != 0) {
				startLocationSelection(START_SELECT_END_POINT);
			} else {
				toast = getResources().getString(
						R.string.toast_wrong_arriving_station);
				Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
				return;
			}
			break;
		case R.id.rl_estimate:
			// The details screen opens only once a nonzero estimate has arrived. Otherwise the tap
			// does nothing.
			if (mEstimatedPrice != null && mEstimatedPrice.getTotalCost() != 0) {
				intent = new Intent(getActivity(), EstimatedPriceActivity.class);
				bundle = new Bundle();
				bundle.putParcelable("price", mEstimatedPrice);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.rl_arriving_station:
			intent = new Intent(getActivity(), StationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			bundle = new Bundle();
			code = mOrder.getStationCode();
			// A null station code is sent as an empty string, so the station activity always
			// receives the "station" key.
			if (code != null) {
				bundle.putString("station", code);
			} else {
				bundle.putString("station", "");
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, START_SELECT_STATION);
			break;
		case R.id.rl_passenger:
			intent = new Intent(getActivity(), PassengerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			bundle = new Bundle();
			// The current passenger values are passed in so the passenger screen opens pre-filled.
			bundle.putString("name", mOrder.getPassengerName());
			bundle.putString("number", mOrder.getPassengerNumber());
			bundle.putBoolean("send_message", mOrder.isSendMessage());
			intent.putExtras(bundle);
			startActivityForResult(intent, START_PASSENGER_CODE);
			break;
		default:
			break;
		}

		// Tapping a type that already has vehicles clears that type and the shown price. Tapping
		// any other type first clears every type, so only one type is held at a time, then
		// highlights the button and opens its count popup.
		if (type != -1) {
			if (mOrder.getVehicleNum(type) != 0) {
				mOrder.setVehicleNum(type, 0);
				deselectNotifyButton((NotifyButton) v);
				mPrice.setText("");
				mEstimatedPrice = null;
			} else {
				clearVehicles();
				((NotifyButton) v).setImageResource(getImageResource(
						(NotifyButton) v, true));
				startCarNumberSelector(type);
			}
		}
	}

	/**
	 * Sets every vehicle count in the order to zero and resets all eleven buttons to unselected
	 * with their counts hidden.
	 */
	private void clearVehicles() {
		mOrder.clearVehicleNum();
		deselectNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_car_4));
		deselectNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_car4_deluxe));
		deselectNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_business_6));
		deselectNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_10));
		deselectNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_17));
		deselectNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_19));
		deselectNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_33));
		deselectNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_37));
		deselectNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_45));
		deselectNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_51));
		deselectNotifyButton((NotifyButton) mView
				.findViewById(R.id.order_car_btn_bus_53));
	}

	/**
	 * Returns true when a popup was closed, so the back press is consumed. Otherwise it returns
	 * false and the host handles the back press.
	 */
	@Override
	public boolean onBackPressed() {
		return dismissSelector();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results change nothing, including the price.
		if (resultCode == Activity.RESULT_OK) {
			TextView tv;
			switch (requestCode) {
			case START_PASSENGER_CODE:
				String name = data.getExtras().getString("name");
				String number = data.getExtras().getString("number");
				mOrder.setPassengerInfo(name, number, data.getExtras()
						.getBoolean("send_message"));
				tv = (TextView) mView.findViewById(R.id.tv_passenger);
				// An empty number clears the passenger label even if a name came back.
				if (number.length() == 0) {
					tv.setText("");
				} else {
					tv.setText(name + "(" + number + ")");
				}
				break;
			case START_SELECT_END_POINT:
				String endName = data.getStringExtra("name");
				String address = data.getStringExtra("address");
				String city = data.getStringExtra("city");
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				// The end point is stored even when both name and address are null. The label
				// changes only if one of them exists, and the name is preferred over the address.
				mOrder.setEndPoint(city, endName, address, latitude, longitude);
				if (endName == null && address == null) {
					break;
				}
				tv = (TextView) mView.findViewById(R.id.tv_destination);
				if (endName == null) {
					endName = address;
				}
				tv.setText(endName);
				break;
			case START_SELECT_PAYTYPE:
				String note = data.getStringExtra("note");
				// A missing or empty note is stored as an empty string.
				if (note == null || note.length() == 0) {
					mOrder.setNote("");
				} else {
					mOrder.setNote(note);
				}
				// A pay type missing from the result defaults to 0. The order is then submitted,
				// and the listener reports success to the host.
				mOrder.setPayType(data.getIntExtra("pay_type", 0));
				mOrder.submitOrder();
				break;

			case START_SELECT_STATION:
				String code = data.getStringExtra("station");
				// The code is stored even when it is null, but the label is only updated for a
				// non-null code, using the station's name looked up from the code.
				mOrder.setStationCode(code, true);
				if (code != null) {
					tv = (TextView) mView.findViewById(R.id.tv_arriving_station);
					tv.setText(Station.getInstance(getActivity())
							.getName(code));
				}
				break;
			default:
				break;
			}

			// Runs after every successful result. When the order reports false, the old price text
			// is cleared.
			if (!mOrder.getEstimatedPrice()) {
				mPrice.setText("");
			}
		}
	}

	/**
	 * A null position is allowed. startLocationSelection then sends no position extras.
	 */
	public void setPosition(MyLocation.MyPosition position) {
		mPosition = position;
	}

	/**
	 * The pay-type screen opens only when checkParameters passes. The order itself is submitted
	 * later, when the pay-type result returns to onActivityResult.
	 */
	public void submitOrder() {
		if (mOrder.checkParameters()) {
			Intent intent = new Intent(getActivity(), PayTypeActivity.class);
			startActivityForResult(intent, START_SELECT_PAYTYPE);
		}
	}

	/**
	 * Closes whichever popup is open. If the count popup closes while its type still has zero
	 * vehicles, for example after cancel or back, the button highlighted in onClick is reset.
	 * Returns true whenever a popup was open.
	 */
	private boolean dismissSelector() {
		boolean dismissed = false;
		if (mSelectType != SELECT_TYPE_NONE) {
			if (mSelector != null) {
				mSelector.dismiss();
				mSelector = null;
			} else if (mCarNumberSelector != null) {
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
	 * Callers set mSelectType to SELECT_TYPE_START before calling this, so dismissSelector knows
	 * the popup is open. The popup fills the screen and is anchored at the bottom of this page.
	 */
	private void startTimeSelector(Calendar startTime) {
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.date_time_selector, null);
		mSelector = new DateTimeSelector(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, startTime);
		mSelector.setTouchable(true);

		TextView title = (TextView) contentView
				.findViewById(R.id.date_time_selector_title);
		title.setText(R.string.arriving_time);
		Button b = (Button) contentView
				.findViewById(R.id.date_time_selector_submit);
		b.setOnClickListener(mSelectorListener);
		b = (Button) contentView.findViewById(R.id.date_time_selector_cancel);
		b.setOnClickListener(mSelectorListener);
		mSelector.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * onClick clears all vehicles before calling this, so from that path the popup always starts
	 * at a count of 1.
	 */
	private void startCarNumberSelector(int type) {
		mSelectType = SELECT_TYPE_CAR_NUMBER;
		mSelectNumberType = type;
		int vehicleCount = (mOrder.getVehicleNum(type) == 0) ? 1 : mOrder
				.getVehicleNum(type);
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_number_selector, null);
		mCarNumberSelector = new CarNumberSelector(contentView, vehicleCount);
		mCarNumberSelector.setTouchable(true);
		// The popup is made focusable so it receives key events, and the key listener below closes
		// it on back.
		mCarNumberSelector.setFocusable(true);
		mCarNumberSelector.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		contentView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismissSelector();
					result = true;
				}
				return result;
			}
		});
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submit stores the count, shows it on the button and requests a new estimate,
				// then falls through to the dismiss step. Because the count is now nonzero,
				// dismissSelector leaves the button highlighted. A count of 0 instead resets the
				// button.
				switch (v.getId()) {
				case R.id.car_number_selector_submit:
					int number = mCarNumberSelector.getNumber();
					mOrder.setVehicleNum(mSelectNumberType, number);
					selectNotifyButton(getTypeButton(mSelectNumberType), number);
					if (!mOrder.getEstimatedPrice()) {
						mPrice.setText("");
					}
					// fall through to close the selector
				case R.id.car_number_selector_cancel:
					dismissSelector();
				default:
					break;
				}
			}
		};
		Button b = (Button) contentView
				.findViewById(R.id.car_number_selector_submit);
		b.setOnClickListener(listener);
		b = (Button) contentView.findViewById(R.id.car_number_selector_cancel);
		b.setOnClickListener(listener);
		mCarNumberSelector.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Sends the current position, if known, and whether a start or end point is wanted. The
	 * request code is the same type value, so the result is handled under START_SELECT_END_POINT
	 * or START_SELECT_START_POINT.
	 */
	private void startLocationSelection(int type) {
		Intent intent = new Intent(getActivity(), LocationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		if (mPosition != null) {
			if (mPosition.getCityName() != null) {
				bundle.putString("city_name", mPosition.getCityName());
			}
			if (mPosition.getCityCode() != null) {
				bundle.putString("city_code", mPosition.getCityCode());
			}
			if (mPosition.getAddress() != null) {
				bundle.putString("address", mPosition.getAddress());
			}
			bundle.putDouble("latitude", mPosition.getLatitude());
			bundle.putDouble("longitude", mPosition.getLongitude());
		}
		if (type == START_SELECT_START_POINT) {
			bundle.putInt("type", LocationActivity.START_SELECT_START);
		} else {
			bundle.putInt("type", LocationActivity.START_SELECT_END);
		}
		bundle.putBoolean("airport_station", false);
		// This replaces any city_name taken from mPosition above, so the picker's city always
		// follows the chosen station.
		bundle.putString("city_name", Station.getInstance(getActivity()).getCity(mOrder.getStationCode()));
		intent.putExtras(bundle);
		startActivityForResult(intent, type);
	}

	private void initNotifyButton(NotifyButton button) {
		button.setOnClickListener(this);
		deselectNotifyButton(button);
	}

	/**
	 * A count of 0 is treated as a deselect. Any other count highlights the button and shows the
	 * number on it.
	 */
	private void selectNotifyButton(NotifyButton button, int count) {
		if (count == 0) {
			deselectNotifyButton(button);
		} else {
			button.setImageResource(getImageResource(button, true));
			button.setTextViewVisible(true);
			button.setTextViewText(Integer.toString(count));
		}
	}

	/**
	 * Resets the count text to "0" and hides it, and shows the unselected image.
	 */
	private void deselectNotifyButton(NotifyButton button) {
		button.setImageResource(getImageResource(button, false));
		button.setTextViewText("0");
		button.setTextViewVisible(false);
	}

	/**
	 * Pairs each of the eleven vehicle button ids with its selected or plain image. Any other id
	 * throws IllegalArgumentException.
	 */
	private int getImageResource(NotifyButton button, boolean selected) {
		int resId;
		switch (button.getId()) {
		case R.id.order_car_btn_car_4:
			resId = selected ? R.drawable.order_car_btn_car_4_selected
					: R.drawable.order_car_btn_car_4;
			break;
		case R.id.order_car_btn_car4_deluxe:
			resId = selected ? R.drawable.order_car_btn_car4_deluxe_selected
					: R.drawable.order_car_btn_car4_deluxe;
			break;
		case R.id.order_car_btn_business_6:
			resId = selected ? R.drawable.order_car_btn_business_6_selected
					: R.drawable.order_car_btn_business_6;
			break;
		case R.id.order_car_btn_bus_10:
			resId = selected ? R.drawable.order_car_btn_bus_10_selected
					: R.drawable.order_car_btn_bus_10;
			break;
		case R.id.order_car_btn_bus_17:
			resId = selected ? R.drawable.order_car_btn_bus_17_selected
					: R.drawable.order_car_btn_bus_17;
			break;

		case R.id.order_car_btn_bus_19:
			resId = selected ? R.drawable.order_car_btn_bus_19_selected
					: R.drawable.order_car_btn_bus_19;
			break;
		case R.id.order_car_btn_bus_33:
			resId = selected ? R.drawable.order_car_btn_bus_33_selected
					: R.drawable.order_car_btn_bus_33;
			break;
		case R.id.order_car_btn_bus_37:
			resId = selected ? R.drawable.order_car_btn_bus_37_selected
					: R.drawable.order_car_btn_bus_37;
			break;
		case R.id.order_car_btn_bus_45:
			resId = selected ? R.drawable.order_car_btn_bus_45_selected
					: R.drawable.order_car_btn_bus_45;
			break;
		case R.id.order_car_btn_bus_51:
			resId = selected ? R.drawable.order_car_btn_bus_51_selected
					: R.drawable.order_car_btn_bus_51;
			break;
		case R.id.order_car_btn_bus_53:
			resId = selected ? R.drawable.order_car_btn_bus_53_selected
					: R.drawable.order_car_btn_bus_53;
			break;

		default:
			throw new IllegalArgumentException(getClass().getName()
					+ ": button id: " + button.getId());
		}

		return resId;
	}

	/**
	 * Maps a vehicle type constant back to its button in this view. Any type outside the eleven
	 * returns null.
	 */
	private NotifyButton getTypeButton(int type) {
		NotifyButton btn = null;

		switch (type) {
		case Vehicles.CAR_TYPE_CAR_4:
			btn = (NotifyButton) mView
					.findViewById(R.id.order_car_btn_car_4);
			break;
		case Vehicles.CAR_TYPE_CAR4_DELUXE:
			btn = (NotifyButton) mView
					.findViewById(R.id.order_car_btn_car4_deluxe);
			break;
		case Vehicles.CAR_TYPE_BUSINESS:
			btn = (NotifyButton) mView
					.findViewById(R.id.order_car_btn_business_6);
			break;
		case Vehicles.CAR_TYPE_BUS_10:
			btn = (NotifyButton) mView
					.findViewById(R.id.order_car_btn_bus_10);
			break;
		case Vehicles.CAR_TYPE_BUS_17:
			btn = (NotifyButton) mView
					.findViewById(R.id.order_car_btn_bus_17);
			break;
		case Vehicles.CAR_TYPE_BUS_19:
			btn = (NotifyButton) mView
					.findViewById(R.id.order_car_btn_bus_19);
			break;
		case Vehicles.CAR_TYPE_BUS_33:
			btn = (NotifyButton) mView
					.findViewById(R.id.order_car_btn_bus_33);
			break;
		case Vehicles.CAR_TYPE_BUS_37:
			btn = (NotifyButton) mView
					.findViewById(R.id.order_car_btn_bus_37);
			break;
		case Vehicles.CAR_TYPE_BUS_45:
			btn = (NotifyButton) mView
					.findViewById(R.id.order_car_btn_bus_45);
			break;
		case Vehicles.CAR_TYPE_BUS_51:
			btn = (NotifyButton) mView
					.findViewById(R.id.order_car_btn_bus_51);
			break;
		case Vehicles.CAR_TYPE_BUS_53:
			btn = (NotifyButton) mView
					.findViewById(R.id.order_car_btn_bus_53);
			break;
		default:
			break;
		}
		return btn;
	}
}
