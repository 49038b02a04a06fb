/*
 * Builds the airport drop-off booking page: it loads the signed-in user from the local database,
 * creates an Order of the airport-send type and lets the user fill in passenger, start time,
 * airport, start point and one vehicle type with a count. Taps on the page's rows either open
 * another activity whose result lands in onActivityResult, or open a bottom popup (date-time or
 * car-number picker) tracked by mSelectType. dismissSelector closes whichever popup is open, and
 * it runs first on every row or vehicle tap and on back, so those only close the popup. After a
 * vehicle count or an activity result, the Order is asked for a price estimate, whose callback
 * fills the price label. Submitting runs checkParameters, then the pay-type activity, then
 * Order.submitOrder, whose callback reports success to the host activity.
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
import com.evbevex.model.AirPort;
import com.evbevex.model.EstimatedPrice;
import com.evbevex.model.Order;
import com.evbevex.model.Vehicles;
import com.evbevex.widget.CarNumberSelector;
import com.evbevex.widget.DateTimeSelector;
import com.evbevex.widget.NotifyButton;

import java.util.Calendar;
import java.util.List;

public class AirportSendFragment extends BackHandledFragment implements OnClickListener {

	/**
	 * Request codes for startActivityForResult; START_SELECT_START_POINT is also passed to
	 * startLocationSelection, where it picks the start-side location type.
	 */
	public static final int START_PASSENGER_CODE = 0;
	public static final int START_SELECT_TYPE_CODE = 1;
	public static final int START_SELECT_START_POINT = 2;
	public static final int START_SELECT_AIRPORT = 3;
	public static final int START_SELECT_PAYTYPE = 4;

	private View mView;

	private String mUserId;
	private ContentValues mUserInfo;

	private Order mOrder;
	private EstimatedPrice mEstimatedPrice;
	private MyPosition mPosition;

	private TextView mPrice;

	/**
	 * Non-null only while the date-time picker is showing; dismissSelector tests it first to
	 * decide which popup to close.
	 */
	DateTimeSelector mSelector;
	CarNumberSelector mCarNumberSelector;

	/**
	 * Which popup is open; any value other than SELECT_TYPE_NONE makes dismissSelector close a
	 * popup and return true.
	 */
	private static final int SELECT_TYPE_NONE = 0;
	private static final int SELECT_TYPE_START = 1;
	private static final int SELECT_TYPE_END = 2;
	private static final int SELECT_TYPE_CAR_NUMBER = 3;
	private int mSelectType;
	/**
	 * Vehicle type the car-number picker is editing, read by its submit button and by
	 * dismissSelector to find the matching button.
	 */
	private int mSelectNumberType;

	/**
	 * The argument is not kept; onCreateView reads the user id from the application instead.
	 */
	public AirportSendFragment(String userId) {}

	/** The framework re-creates the page through this after a restore. */
	public AirportSendFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The user row must exist in the local database, since its session, id and company_id
		// fields are read right away to build the Order.
		mUserId = CarRentalApplication.getInstance().getUserID();
		DBHelper dbHelper = new DBHelper(getActivity());
		mUserInfo = dbHelper.getUserById(mUserId);

		mView = inflater.inflate(R.layout.fragment_airport_sending, container, false);

		mOrder = new Order(getActivity(), Order.TYPE_SEND_AIRPORT, mUserInfo.getAsString("session"),
				mUserInfo.getAsString("id"), mUserInfo.getAsString("company_id"));
		// Both submit callbacks, for one id or a list of ids, end the same way, and the casts need
		// the host to be an AirportStationSrvActivity.
		mOrder.setListenr(new Order.OnListener() {

			@Override
			public void onOrderSubmitted(String orderId) {
				((AirportStationSrvActivity) getActivity()).onSubmitOrderSuccess();
			}

			@Override
			public void onOrderSubmitted(List<String> orderId) {
				((AirportStationSrvActivity) getActivity()).onSubmitOrderSuccess();
			}

			@Override
			public void onEstimatedPrice(boolean availble, EstimatedPrice price) {
				if (availble) {
					mEstimatedPrice = price;
					int carNum = mEstimatedPrice.getVehicleNumber();

					// One vehicle shows the plain total; several show a per-vehicle share, e.g.
					// total 30000 with 3 vehicles gives "￥100*3".
					if (carNum <= 1) {
						mPrice.setText("￥" + String.valueOf(price.getTotalCost() / 100));
					} else {
						mPrice.setText("￥" + String.valueOf(price.getTotalCost() / 100 / carNum) + "*" + carNum);
					}
				}
			}
		});
		// Seeds the current position so the location picker can open near it; setPosition may
		// replace it later.
		mPosition = ((AirportStationSrvActivity) getActivity()).getMyPosition();

		initItemInfo();
		initOrderCarButton();

		return mView;
	}

	private void initItemInfo() {
		TextView tv;
		RelativeLayout rl;

		tv = (TextView) mView.findViewById(R.id.tv_passenger);
		String name = mUserInfo.getAsString("real_name");
		String number = mUserInfo.getAsString("mobile");
		// The label reads name(number); the same pair is stored in the Order with send_message on
		// by default.
		String text = new StringBuilder(String.valueOf(name)).append("(").append(number).append(")").toString();
		mOrder.setPassengerInfo(name, number, true);
		tv.setText(text);
		rl = (RelativeLayout) mView.findViewById(R.id.rl_passenger);
		rl.setOnClickListener(this);

		rl = (RelativeLayout) mView.findViewById(R.id.rl_start_time);
		rl.setOnClickListener(this);

		rl = (RelativeLayout) mView.findViewById(R.id.rl_origin);
		rl.setOnClickListener(this);

		rl = (RelativeLayout) mView.findViewById(R.id.rl_airport);
		rl.setOnClickListener(this);

		rl = (RelativeLayout) mView.findViewById(R.id.rl_estimate);
		rl.setOnClickListener(this);

		mPrice = (TextView) mView.findViewById(R.id.order_car_estimated_price);
	}

	private void initOrderCarButton() {
		initNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_car_4));
		initNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_car4_deluxe));
		initNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_business_6));
		initNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_10));
		initNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_17));
		initNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_19));
		initNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_33));
		initNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_37));
		initNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_45));
		initNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_51));
		initNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_53));
	}

	@Override
	public void onClick(View v) {
		// A tap while a popup is open only closes that popup and does nothing else.
		if (!dismissSelector()) {
			int type = -1;
			switch (v.getId()) {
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
					// 默认出发时间为当前时间加70分钟
					Calendar tempCal = Calendar.getInstance();
					tempCal.add(Calendar.MINUTE, 70);
					mSelectType = SELECT_TYPE_START;
					startTimeSelector(tempCal);
					break;
				case R.id.rl_origin:
					String aircode = mOrder.getAirPortCode();
					// The start point needs an airport first, because startLocationSelection looks
					// up that airport's city for the picker.
					if (aircode == null || aircode.length() == 0) {
						String tipInfo = getResources().getString(R.string.toast_wrong_boarding_airport);
						Toast.makeText(getActivity(), tipInfo, Toast.LENGTH_LONG).show();
						return;
					}
					
					startLocationSelection(START_SELECT_START_POINT);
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
					// The detail page opens only once an estimate has arrived with a nonzero
					// total.
					if (mEstimatedPrice != null && mEstimatedPrice.getTotalCost() != 0) {
						Intent intent2 = new Intent(getActivity(), EstimatedPriceActivity.class);
						Bundle bundle2 = new Bundle();
						bundle2.putParcelable("price", mEstimatedPrice);
						intent2.putExtras(bundle2);
						startActivity(intent2);
					}
					break;
				case R.id.rl_airport:
					Intent intent3 = new Intent(getActivity(), AirportActivity.class);
					intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle3 = new Bundle();
					String aircode_ = mOrder.getAirPortCode();
					// A missing airport code is sent as an empty string so the picker always gets
					// the key.
					if (aircode_ != null) {
						bundle3.putString("airport", aircode_);
					} else {
						bundle3.putString("airport", "");
					}
					intent3.putExtras(bundle3);
					startActivityForResult(intent3, START_SELECT_AIRPORT);
					break;
				default:
					break;
			}
			// A vehicle button was tapped: a type that already has a count is cleared along with
			// the shown price and estimate; otherwise every type is cleared, this button is
			// highlighted and the count picker opens for it.
			if (type != -1) {
				if (mOrder.getVehicleNum(type) != 0) {
					mOrder.setVehicleNum(type, 0);
					deselectNotifyButton((NotifyButton) v);
					mPrice.setText("");
					mEstimatedPrice = null;
				} else {
					// only one vehicle type can be selected at a time
					clearVehicles();
					((NotifyButton) v).setImageResource(getImageResource((NotifyButton) v, true));

					startCarNumberSelector(type);
				}
			}
		}
	}

	/**
	 * Sets every vehicle count in the Order to none and resets all eleven buttons, so at most one
	 * type stays selected.
	 */
	private void clearVehicles() {
		mOrder.clearVehicleNum();

		deselectNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_car_4));
		deselectNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_car4_deluxe));
		deselectNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_business_6));
		deselectNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_10));
		deselectNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_17));
		deselectNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_19));
		deselectNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_33));
		deselectNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_37));
		deselectNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_45));
		deselectNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_51));
		deselectNotifyButton((NotifyButton) mView.findViewById(R.id.order_car_btn_bus_53));
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed only when a popup was open and has just been closed.
		return dismissSelector();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results change nothing, not even the price label.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case START_PASSENGER_CODE:
					String name = data.getExtras().getString("name");
					String number = data.getExtras().getString("number");
					mOrder.setPassengerInfo(name, number, data.getExtras().getBoolean("send_message"));
					TextView tvPassenger = (TextView) mView.findViewById(R.id.tv_passenger);
					// An empty number clears the passenger label even if a name came back.
					if (number.length() == 0) {
						tvPassenger.setText("");
					} else {
						tvPassenger.setText(new StringBuilder(String.valueOf(name)).append("(").append(number).append(")").toString());
					}
					break;
				case START_SELECT_START_POINT:
					String startName = data.getStringExtra("name");
					String address = data.getStringExtra("address");
					String city = data.getStringExtra("city");
					double longitude = data.getDoubleExtra("longitude", 0);
					double latitude = data.getDoubleExtra("latitude", 0);
					mOrder.setStartPoint(city, startName, address, latitude, longitude);
					// The label prefers the place name and falls back to the address; the Order
					// gets the coordinates either way.
					if (startName != null || address != null) {
						TextView tv = (TextView) mView.findViewById(R.id.tv_origin);
						tv.setText(startName == null ? address : startName);
					}
					break;
				case START_SELECT_AIRPORT:
					String code = data.getStringExtra("airport");
					mOrder.setAirPortCode(code, false);
					// The label shows the airport's name looked up from its code, not the code
					// itself.
					if (code != null) {
						TextView tvAir = (TextView) mView.findViewById(R.id.tv_airport);
						tvAir.setText(AirPort.getInstance(getActivity()).getName(code));
					}
					break;
				// The pay-type screen returns the note and pay type, and the order is sent right
				// after they are stored.
				case START_SELECT_PAYTYPE:
					String note = data.getStringExtra("note");
					if (note == null || note.length() == 0) {
						mOrder.setNote("");
					} else {
						mOrder.setNote(note);
					}
					mOrder.setPayType(data.getIntExtra("pay_type", 0));

					// submit order
					mOrder.submitOrder();
					break;
				default:
					break;
			}

			// Any accepted result asks for a fresh estimate; when that request is not made, the
			// old price is cleared so no stale fare shows.
			if (!mOrder.getEstimatedPrice())
				mPrice.setText("");
		}
	}

	/**
	 * Sets the start point from a position fix; unlike a picked point, the label puts the city
	 * name in front, e.g. city "A" with name "B" shows "AB".
	 */
	public void setPosition(MyPosition position) {
		mPosition = position;
		if (mPosition != null) {
			mOrder.setStartPoint(position.getCityName(), position.getName(), position.getAddress(),
					position.getLatitude(), position.getLongitude());
			if (position.getName() != null || position.getAddress() != null) {
				TextView tv = (TextView) mView.findViewById(R.id.tv_origin);
				tv.setText(new StringBuilder(position.getCityName() == null ? "" : position.getCityName())
						.append(position.getName() != null ? position.getName() : position.getAddress()).toString());
			}
		}
	}

	/**
	 * Starts the submit flow; nothing happens if the Order rejects its parameters, and otherwise
	 * the result comes back as START_SELECT_PAYTYPE.
	 */
	public void submitOrder() {
		if (mOrder.checkParameters()) {
			Intent intent = new Intent(getActivity(), PayTypeActivity.class);
			startActivityForResult(intent, START_SELECT_PAYTYPE);
		}
	}

	/**
	 * Closes the open popup and returns true, or returns false if none is open; a car-number
	 * picker closed with no count for its type unhighlights that type's button.
	 */
	private boolean dismissSelector() {
		boolean result = false;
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
			result = true;
		}

		return result;
	}

	/**
	 * Shows the date-time picker from the bottom; submit stores the chosen time in the Order and
	 * updates the label.
	 */
	private void startTimeSelector(Calendar startTime) {
		View selectView = LayoutInflater.from(getActivity()).inflate(R.layout.date_time_selector, null);
		mSelector = new DateTimeSelector(selectView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, startTime);
		mSelector.setTouchable(true);

		TextView tv = (TextView) selectView.findViewById(R.id.date_time_selector_title);
		tv.setText(R.string.date_time_selector_start);

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.date_time_selector_submit:
						Calendar selectedTime = mSelector.getSelectedTime();
						mOrder.setStartTime(selectedTime);

						TextView tv = (TextView) mView.findViewById(R.id.tv_start_time);
						// Calendar months start at zero, hence the +1; e.g. 5 March 09:07 shows as
						// "03月05日 09:07".
						tv.setText(
								new StringBuilder(String.format("%02d", selectedTime.get(Calendar.MONTH) + 1)).append("月")
										.append(String.format("%02d", selectedTime.get(Calendar.DAY_OF_MONTH)))
										.append("日 ")
										.append(String.format("%02d", selectedTime.get(Calendar.HOUR_OF_DAY)))
										.append(":").append(String.format("%02d", selectedTime.get(Calendar.MINUTE)))
										.toString());
					// Submit falls through to here, so the picker closes after the time is stored.
					case R.id.date_time_selector_cancel:
						dismissSelector();
						break;
					default:
						break;
				}
			}
		};
		Button submit = (Button) selectView.findViewById(R.id.date_time_selector_submit);
		submit.setOnClickListener(listener);
		Button cancel = (Button) selectView.findViewById(R.id.date_time_selector_cancel);
		cancel.setOnClickListener(listener);

		mSelector.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Shows the count picker for one vehicle type; mSelectType and mSelectNumberType are set
	 * before the popup so dismissSelector and the submit handler see the right type.
	 */
	private void startCarNumberSelector(int type) {
		mSelectType = SELECT_TYPE_CAR_NUMBER;
		mSelectNumberType = type;

		// 每次选择车辆信息时，默认设置为1辆，如果已经有车辆信息了，则默认显示该车辆信息

		int defaultCarNum = mOrder.getVehicleNum(type) == 0 ? 1 : mOrder.getVehicleNum(type);

		View selectView = LayoutInflater.from(getActivity()).inflate(R.layout.car_number_selector, null);
		// The picker is focusable and touchable outside, so outside taps and the keyboard both
		// reach it.
		mCarNumberSelector = new CarNumberSelector(selectView, defaultCarNum);

		mCarNumberSelector.setOutsideTouchable(true);
		mCarNumberSelector.setTouchable(true);
		mCarNumberSelector.setFocusable(true);
		mCarNumberSelector.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A touch outside closes the picker by itself; dismissSelector then does the rest.
		mCarNumberSelector.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				dismissSelector();
			}
		});

		// Back keys pressed inside the focused popup are handled here, since the fragment's
		// onBackPressed may not see them.
		selectView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					result = true;
					dismissSelector();
				}
				return result;
			}
		});

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.car_number_selector_submit:
						// Storing the count, highlighting the button with that number, then asking
						// for an estimate; a count of 0 leaves the button unhighlighted.
						int number = mCarNumberSelector.getNumber();

						mOrder.setVehicleNum(mSelectNumberType, number);

						selectNotifyButton(getTypeButton(mSelectNumberType), number);

						if (!mOrder.getEstimatedPrice())
							mPrice.setText("");

						dismissSelector();
						break;
					case R.id.car_number_selector_cancel:
						dismissSelector();
						break;
					default:
						break;
				}
			}
		};
		Button submit = (Button) selectView.findViewById(R.id.car_number_selector_submit);
		submit.setOnClickListener(listener);
		Button cancel = (Button) selectView.findViewById(R.id.car_number_selector_cancel);
		cancel.setOnClickListener(listener);

		mCarNumberSelector.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Opens the location picker with the current position, when known, as a starting hint; the
	 * result comes back under selectType.
	 */
	private void startLocationSelection(int selectType) {
		Intent intent = new Intent(getActivity(), LocationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		if (mPosition != null) {
			if (mPosition.getCityName() != null)
				bundle.putString("city_name", mPosition.getCityName());
			if (mPosition.getCityCode() != null)
				bundle.putString("city_code", mPosition.getCityCode());
			if (mPosition.getAddress() != null)
				bundle.putString("address", mPosition.getAddress());
			bundle.putDouble("latitude", mPosition.getLatitude());
			bundle.putDouble("longitude", mPosition.getLongitude());
		}
		if (selectType == START_SELECT_START_POINT) {
			bundle.putInt("type", LocationActivity.START_SELECT_START);
		} else {
			bundle.putInt("type", LocationActivity.START_SELECT_END);
		}

		bundle.putBoolean("airport_station", false);
		// This replaces any city_name from the position with the selected airport's city, so the
		// search stays in that city.
		bundle.putString("city_name", AirPort.getInstance(getActivity()).getCity(mOrder.getAirPortCode()));
		intent.putExtras(bundle);
		startActivityForResult(intent, selectType);
	}

	/**
	 * Each vehicle button is wired to this fragment's onClick and starts in the unselected look
	 * with its count hidden.
	 */
	private void initNotifyButton(NotifyButton b) {
		b.setOnClickListener(this);

		// init
		deselectNotifyButton(b);
	}

	/**
	 * A count of 0 is treated like deselecting; otherwise the selected image and the count badge
	 * are shown.
	 */
	private void selectNotifyButton(NotifyButton b, int number) {
		if (number == 0) {
			deselectNotifyButton(b);
		} else {
			b.setImageResource(getImageResource(b, true));

			b.setTextViewVisible(true);

			b.setTextViewText(Integer.toString(number));
		}
	}

	/**
	 * Resets the badge text to "0" before hiding it, so a stale count never shows when it becomes
	 * visible again.
	 */
	private void deselectNotifyButton(NotifyButton b) {
		b.setImageResource(getImageResource(b, false));

		b.setTextViewText("0");

		b.setTextViewVisible(false);
	}

	/**
	 * Maps each of the eleven vehicle buttons to its normal or selected image.
	 */
	private int getImageResource(NotifyButton b, boolean select) {
		int resId;
		switch (b.getId()) {
			case R.id.order_car_btn_car_4:
				resId = select ? R.drawable.order_car_btn_car_4_selected : R.drawable.order_car_btn_car_4;
				break;
			case R.id.order_car_btn_car4_deluxe:
				resId = select ? R.drawable.order_car_btn_car4_deluxe_selected : R.drawable.order_car_btn_car4_deluxe;
				break;
			case R.id.order_car_btn_business_6:
				resId = select ? R.drawable.order_car_btn_business_6_selected : R.drawable.order_car_btn_business_6;
				break;
			case R.id.order_car_btn_bus_10:
				resId = select ? R.drawable.order_car_btn_bus_10_selected : R.drawable.order_car_btn_bus_10;
				break;
			case R.id.order_car_btn_bus_17:
				resId = select ? R.drawable.order_car_btn_bus_17_selected : R.drawable.order_car_btn_bus_17;
				break;
			case R.id.order_car_btn_bus_19:
				resId = select ? R.drawable.order_car_btn_bus_19_selected : R.drawable.order_car_btn_bus_19;
				break;
			case R.id.order_car_btn_bus_33:
				resId = select ? R.drawable.order_car_btn_bus_33_selected : R.drawable.order_car_btn_bus_33;
				break;
			case R.id.order_car_btn_bus_37:
				resId = select ? R.drawable.order_car_btn_bus_37_selected : R.drawable.order_car_btn_bus_37;
				break;
			case R.id.order_car_btn_bus_45:
				resId = select ? R.drawable.order_car_btn_bus_45_selected : R.drawable.order_car_btn_bus_45;
				break;
			case R.id.order_car_btn_bus_51:
				resId = select ? R.drawable.order_car_btn_bus_51_selected : R.drawable.order_car_btn_bus_51;
				break;
			case R.id.order_car_btn_bus_53:
				resId = select ? R.drawable.order_car_btn_bus_53_selected : R.drawable.order_car_btn_bus_53;
				break;
			default:
				// Any other view id is a programming error and throws, naming this class and the
				// id.
				throw new IllegalArgumentException(
						new StringBuilder(getClass().getName()).append(": button id: ").append(b.getId()).toString());
		}
		return resId;
	}

	/**
	 * Maps a vehicle type back to its button; unknown types return null.
	 */
	private NotifyButton getTypeButton(int type) {
		NotifyButton b = null;
		switch (type) {
			case Vehicles.CAR_TYPE_CAR_4:
				b = (NotifyButton) mView.findViewById(R.id.order_car_btn_car_4);
				break;
			case Vehicles.CAR_TYPE_CAR4_DELUXE:
				b = (NotifyButton) mView.findViewById(R.id.order_car_btn_car4_deluxe);
				break;
			case Vehicles.CAR_TYPE_BUSINESS:
				b = (NotifyButton) mView.findViewById(R.id.order_car_btn_business_6);
				break;
			case Vehicles.CAR_TYPE_BUS_10:
				b = (NotifyButton) mView.findViewById(R.id.order_car_btn_bus_10);
				break;
			case Vehicles.CAR_TYPE_BUS_17:
				b = (NotifyButton) mView.findViewById(R.id.order_car_btn_bus_17);
				break;
			case Vehicles.CAR_TYPE_BUS_19:
				b = (NotifyButton) mView.findViewById(R.id.order_car_btn_bus_19);
				break;
			case Vehicles.CAR_TYPE_BUS_33:
				b = (NotifyButton) mView.findViewById(R.id.order_car_btn_bus_33);
				break;
			case Vehicles.CAR_TYPE_BUS_37:
				b = (NotifyButton) mView.findViewById(R.id.order_car_btn_bus_37);
				break;
			case Vehicles.CAR_TYPE_BUS_45:
				b = (NotifyButton) mView.findViewById(R.id.order_car_btn_bus_45);
				break;
			case Vehicles.CAR_TYPE_BUS_51:
				b = (NotifyButton) mView.findViewById(R.id.order_car_btn_bus_51);
				break;
			case Vehicles.CAR_TYPE_BUS_53:
				b = (NotifyButton) mView.findViewById(R.id.order_car_btn_bus_53);
				break;
			default:
				break;
		}
		return b;
	}

}
