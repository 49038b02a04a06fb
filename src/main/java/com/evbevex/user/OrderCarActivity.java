/*
 * Builds the screen where a signed-in user fills in and submits a car booking, and keeps one Order
 * object in step with every choice made on it. Taps open date, time and vehicle-count popups in
 * place, or start child activities for the passenger, pick-up and drop-off places and the payment
 * type, and each reply is copied into the Order in onActivityResult. After most changes the Order
 * is asked for a new price estimate, and its listener writes the result into the price label.
 * Submitting goes through the payment-type screen, whose result triggers submitOrder and, on
 * success, a full-screen notice popup. A session check starts in onCreate, and a MyHandler reply
 * with result -3 forces the user back to the login screen.
 */
package com.evbevex.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.db.DBHelper;
import com.evbevex.framework.JSONUtil;
import com.evbevex.location.LocationActivity;
import com.evbevex.location.MyLocation;
import com.evbevex.model.EstimatedPrice;
import com.evbevex.model.Order;
import com.evbevex.model.Vehicles;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.CarNumberSelector;
import com.evbevex.widget.DateTimeSelector;
import com.evbevex.widget.DialogUtil;
import com.evbevex.widget.NotifyButton;
import com.evbevex.widget.WaitingDialog;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

/**
 * An activity that is its own click listener for the title button, the submit button, the form
 * rows and all eleven vehicle buttons, so onClick sorts every tap by view id.
 */
public class OrderCarActivity extends Activity implements OnClickListener {
    /**
     * Which in-place popup is open. SELECT_TYPE_NONE means none is, and dismissSelector uses it to
     * decide whether a back press is used up.
     */
    private static final int SELECT_TYPE_NONE = 0;
    private static final int SELECT_TYPE_START = 1;
    private static final int SELECT_TYPE_CAR_NUMBER = 2;
    private static final int SELECT_TYPE_END = 3;
    /**
     * Request codes for startActivityForResult, matched again by the switch in onActivityResult.
     */
    public static final int START_PASSENGER_CODE = 0;
    public static final int START_SELECT_START_POINT = 2;
    public static final int START_SELECT_END_POINT = 3;
    public static final int START_SELECT_PAY_TYPE = 4;
    
    /**
     * Read from the application in onCreate and used to look up the stored user row that supplies
     * the session, ids, name and mobile.
     */
    private String mUserId;
	private ContentValues mUserInfo;

    /**
     * The single booking being built. Every selector, child-activity result and radio button
     * writes into it, and it sends back estimates and submit results through its listener.
     */
    private Order mOrder;
    
    DateTimeSelector mSelector;
    CarNumberSelector mCarNumberSelector;
    private TextView mTVPrice;
    private EstimatedPrice mEstimatedPrice;
    /**
     * One of the SELECT_TYPE_* values. It is set before a popup opens and reset to NONE by
     * dismissSelector, and startTimeSelector reads it to choose both the title and which time to
     * store.
     */
    private int mSelectType;
    /**
     * The Vehicles type whose count popup is open, kept so the popup's submit button and
     * dismissSelector know which button and count to update.
     */
    private int mSelectNumberType;
    private PopupWindow mOrderPopup;
    private WaitingDialog mDialog;
    /**
     * Chosen by the launching intent, or by the saved state after recreation. It switches the
     * screen between local and cross-city booking rules.
     */
    private boolean mCrossCity;
    /**
     * The last accepted pick-up place. It is created on first use and passed as the starting
     * location for later start and destination searches.
     */
    private MyLocation.MyPosition mPosition;
    /**
     * The session-timeout confirm dialog, held so its button listener can dismiss it.
     */
    private Dialog mAlertDialog;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the user row must be loaded before the Order is built from its
        // session and ids, and the Order must exist before initItemInfo and the button setup write
        // into it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_car);
    
        mUserId = CarRentalApplication.getInstance().getUserID();
        mUserInfo = new DBHelper(this).getUserById(mUserId);
        mSelectType = SELECT_TYPE_NONE;
        
        TextView textView = (TextView) findViewById(R.id.btn_title_left);
        textView.setOnClickListener(this);
        
        TextView titleView = (TextView) findViewById(R.id.title_bar_text);
        
        Button btn = (Button) findViewById(R.id.btn_submit);
        btn.setOnClickListener(this);
        
        // The saved bundle is checked first, so a recreated activity keeps the mode it was opened
        // in.
        if (savedInstanceState != null) {
        	mCrossCity = savedInstanceState.getBoolean("cross_city", false);
        } else {
        	mCrossCity = getIntent().getBooleanExtra("cross_city", false);
        }
        
        if (mCrossCity) {
        	titleView.setText(R.string.order_car_cross_city);
        } else {
        	titleView.setText(R.string.order_car_city);
        }
        
        mTVPrice = (TextView) findViewById(R.id.order_car_estimated_price);
        
        // The Order starts as the plain order type and may be switched to cross-city a few lines
        // below, after its listener is attached.
        mOrder = new Order(this, Order.TYPE_ORDER, mUserInfo.getAsString("session"),
        		mUserInfo.getAsString("id"), mUserInfo.getAsString("company_id"));
        // Both submit callbacks, the list-of-ids form and the string form, end the same way by
        // showing the order notice popup.
        mOrder.setListenr(new Order.OnListener() {
			@Override
			public void onOrderSubmitted(List<String> orderIds) {
				popUpOrderNote();
			}
			
			@Override
			public void onOrderSubmitted(String result) {
				popUpOrderNote();
			}
			
			// A failed estimate leaves both the label and mEstimatedPrice unchanged. Only a
			// successful one replaces them.
			@Override
			public void onEstimatedPrice(boolean successful, EstimatedPrice price) {
				if (successful) {
			    	mEstimatedPrice = price;
			    	int veNum = mEstimatedPrice.getVehicleNumber();
			    	// The total is split per vehicle and divided by 100 with integer division, so
			    	// the fraction is cut off. For example, a total of 60050 for 2 vehicles gives
			    	// 60050 / 200 = 300, shown as the currency sign, then 300*2.
			    	int totalCost = price.getTotalCost() / (veNum * 100);
			        if (veNum <= 1) {
			            mTVPrice.setText("\uffe5" + String.valueOf(totalCost));
			        } else {
			            mTVPrice.setText("\uffe5" + String.valueOf(totalCost) + "*" + veNum);
			        }
		    	}
			}
		});
        
        // Cross-city bookings hide the order/half-day/daily choice and show the one-way/round-trip
        // group instead, starting as one-way.
        if (mCrossCity) {
        	// cross-city charter
        	mOrder.setType(Order.TYPE_CROSS_CITY);
        	mOrder.setGoBack(false);
        	
        	RadioGroup group = (RadioGroup) findViewById(R.id.radiogroup_order_car);
        	group.setVisibility(View.GONE);
        	
        	group = (RadioGroup) findViewById(R.id.radiogroup_go_back);
        	group.setVisibility(View.VISIBLE);
        }
        
        initItemInfo();
        initOrderCarButton();
       
        // The waiting dialog stays up until MyHandler gets any reply, and MyHandler clears it
        // whether or not the network call succeeded.
        mDialog = WaitingDialog.getInstance(this);
        mDialog.show();
        // The session sent comes from the application's current user info, not from the DBHelper
        // row read above.
        NetWorkUtil network = new NetWorkUtil(new MyHandler());
        network.checkSession(CarRentalApplication.getInstance().getUserInfo().getAsString("session"));
    }
    
    /**
     * Stores the mode under the same "cross_city" key that onCreate reads back first.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	outState.putBoolean("cross_city", mCrossCity);
    }
    
    @Override
    protected void onDestroy() {
        // Windows still showing would outlive this activity; a late reply then finds no dialog.
        if (mDialog != null) {
            mDialog.dissmiss();
            mDialog = null;
        }
        // Also resets mSelectType, and clears the highlight of a vehicle button whose count popup
        // closes with no count stored.
        dismissSelector();
        if (mOrderPopup != null) {
            mOrderPopup.dismiss();
            mOrderPopup = null;
        }
        super.onDestroy();
    }

    /**
     * Navigation cases launch activities or return right away. The vehicle cases only set type,
     * and the shared toggle logic after the switch handles them.
     */
    @Override
    public void onClick(View v) {
        // -1 marks a tap that is not on a vehicle button, so the toggle block below is skipped.
        int type = -1;
        
        switch (v.getId()) {
        case R.id.btn_submit:
        	// The payment-type screen opens only when the Order accepts its parameters, and its
        	// result is what finally submits the order.
        	if (mOrder.checkParameters()) {
				Intent intent = new Intent(this, PayTypeActivity.class);
				startActivityForResult(intent, START_SELECT_PAY_TYPE);
        	}
        	break;
        case R.id.rl_passenger:
            Intent intent = new Intent(this, PassengerActivity.class);
            // The current passenger values are sent so the passenger screen opens filled in.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle b = new Bundle();
            b.putString("name", mOrder.getPassengerName());
            b.putString("number", mOrder.getPassengerNumber());
            b.putBoolean("send_message", mOrder.isSendMessage());
            intent.putExtras(b);
            startActivityForResult(intent,START_PASSENGER_CODE);
            break;
        case R.id.rl_start_time:
            mSelectType = SELECT_TYPE_START;
            // The start-time picker begins 70 minutes after now, e.g. a tap at 10:00 opens it at
            // 11:10.
            Calendar cl = Calendar.getInstance();
            cl.add(Calendar.MINUTE, 70);
            startTimeSelector(cl);
            break;
        case R.id.rl_end_time:
            Calendar endCl = Calendar.getInstance();
            // The end-time picker begins 60 minutes after the chosen start time, or 60 minutes
            // after now if no start has been picked.
            if (mOrder.getStartTime() != null) {
                endCl.setTime(mOrder.getStartTime().getTime());
            }
            endCl.add(Calendar.MINUTE, 60);
            mSelectType = SELECT_TYPE_END;
            startTimeSelector(endCl);
            break;
        case R.id.rl_origin:
            startLocationSelection(START_SELECT_START_POINT);
            break;
        case R.id.rl_destination:
            startLocationSelection(START_SELECT_END_POINT);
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
            // The breakdown screen opens only after a successful estimate with a non-zero total;
            // otherwise the tap does nothing.
            if (mEstimatedPrice != null && mEstimatedPrice.getTotalCost() != 0) {
                intent = new Intent(this, EstimatedPriceActivity.class);
                b = new Bundle();
                b.putParcelable("price", mEstimatedPrice);
                b.putInt("type", mOrder.getType());
                intent.putExtras(b);
                startActivity(intent);
            }
            break;
        case R.id.btn_title_left:
            finish();
            return;
        default:
            break;
        }
        
        // A tap on a type that already has a count removes it and drops the shown price. A tap on
        // a fresh type first clears every other type, so only one vehicle type is held at a time,
        // then asks for a count.
        if (type != -1) {
            if (mOrder.getVehicleNum(type) != 0) {
                mOrder.setVehicleNum(type, 0);
                deselectNotifyButton((NotifyButton)v);
                mTVPrice.setText("");
                mEstimatedPrice = null;
            } else {
            	// The button is highlighted before the count is chosen. If the popup is cancelled,
            	// dismissSelector sees a zero count and removes the highlight.
            	clearVehicles();
            	((NotifyButton)v).setImageResource(getImageResource((NotifyButton)v, true));
                startCarNumberSelector(type);
            }
        }
    }

    /**
     * Zeroes all counts in the Order and resets all eleven vehicle buttons to their plain image,
     * with a hidden "0" badge.
     */
    private void clearVehicles() {
    	mOrder.clearVehicleNum();
    	deselectNotifyButton((NotifyButton) findViewById(R.id.order_car_btn_car_4));
    	deselectNotifyButton((NotifyButton) findViewById(R.id.order_car_btn_car4_deluxe));
    	deselectNotifyButton((NotifyButton) findViewById(R.id.order_car_btn_business_6));
    	deselectNotifyButton((NotifyButton) findViewById(R.id.order_car_btn_bus_10));
    	deselectNotifyButton((NotifyButton) findViewById(R.id.order_car_btn_bus_17));
    	deselectNotifyButton((NotifyButton) findViewById(R.id.order_car_btn_bus_19));
    	deselectNotifyButton((NotifyButton) findViewById(R.id.order_car_btn_bus_33));
    	deselectNotifyButton((NotifyButton) findViewById(R.id.order_car_btn_bus_37));
    	deselectNotifyButton((NotifyButton) findViewById(R.id.order_car_btn_bus_45));
    	deselectNotifyButton((NotifyButton) findViewById(R.id.order_car_btn_bus_51));
    	deselectNotifyButton((NotifyButton) findViewById(R.id.order_car_btn_bus_53));
    }
    
    /**
     * Back first closes an open time or count popup and only leaves the screen when none was open.
     */
    @Override
    public void onBackPressed() {
        if (!dismissSelector()) {
            super.onBackPressed();
        }
    }
    
    /**
     * Results other than RESULT_OK are ignored. A city check that fails returns early, which also
     * skips the re-estimate at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case START_PASSENGER_CODE:
                String name = data.getExtras().getString("name");
                String number = data.getExtras().getString("number");
                // The passenger label is cleared when the number comes back empty; otherwise it
                // shows name(number).
                Boolean sendMessage = data.getExtras().getBoolean("send_message");
                mOrder.setPassengerInfo(name, number, sendMessage);
                TextView tv = (TextView) findViewById(R.id.tv_passenger);
                if (number.length() == 0) {
                	tv.setText("");
                } else {
                	tv.setText(name + "(" + number + ")");
				}
                break;
            case START_SELECT_START_POINT:
            	String startCity = data.getStringExtra("city");
            	
            	// The new start city is checked against the end city already stored in the Order
            	// before anything is saved.
            	if (checkCityValidity(startCity, mOrder.getEndCity())) {
            		// mPosition is reused rather than replaced, so fields such as the city code
            		// stay from earlier runs and are sent again by startLocationSelection.
            		if (mPosition == null) {
                        mPosition = new MyLocation.MyPosition();
                    }
                    mPosition.setName(data.getStringExtra("name"));
                    mPosition.setAddress(data.getStringExtra("address"));
                    mPosition.setCityName(startCity);
                    mPosition.setLatitude(data.getDoubleExtra("latitude", 0));
                    mPosition.setLongitude(data.getDoubleExtra("longitude", 0));
                    mOrder.setStartPoint(mPosition.getCityName(), mPosition.getName(), mPosition.getAddress(),
                    		mPosition.getLatitude(), mPosition.getLongitude());
                    // With neither a name nor an address, the point is still stored and
                    // re-estimated, but the origin label keeps its old text.
                    if (mPosition.getName() == null && mPosition.getAddress() == null) {
                        break;
                    }
                    tv = (TextView) findViewById(R.id.tv_origin);
                    tv.setText(mPosition.getName() != null ? mPosition.getName() : mPosition.getAddress());
                    break;
            	} else {
            		// Returning here leaves the Order's start point and the price untouched.
            		// checkCityValidity has already shown any toast.
            		return;
            	}
            case START_SELECT_END_POINT:
                String endCity = data.getStringExtra("city");
                // The new end city is checked against the start city already stored in the Order.
                // The label prefers the place name and falls back to the address.
                if (checkCityValidity(mOrder.getStartCity(), endCity)) {
                    String endPoint = data.getStringExtra("name");
                    String destination = data.getStringExtra("address");
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    
                    mOrder.setEndPoint(endCity, endPoint, destination, latitude, longitude);
                    if (endPoint == null && destination == null) {
                    	break;
                    }
                    tv = (TextView) findViewById(R.id.tv_destination);
                    tv.setText(endPoint == null ? destination : endPoint);
                } else {
                	return;
                }
                break;
            case START_SELECT_PAY_TYPE:
            	String note = data.getStringExtra("note");
            	// A missing or empty note is stored as an empty string, so the Order never gets a
            	// null note.
            	if (note == null || note.length() == 0) {
            		mOrder.setNote("");
            	} else {
            		mOrder.setNote(note);
            	}
				mOrder.setPayType(data.getIntExtra("pay_type", 0));
				// Submitting follows right after the note and pay type are set. Success comes back
				// through the listener, which shows the order notice popup.
				mOrder.submitOrder();
                break;
            default:
                break;
            }
            
            // A new estimate is asked for after every accepted result. If getEstimatedPrice
            // returns false, the stale price text is cleared; otherwise the listener fills it
            // later.
            if (!mOrder.getEstimatedPrice()) {
                mTVPrice.setText("");
            }
        }
    }

    /**
     * Returns true when either city is still unknown. Otherwise, for local bookings, the names
     * must overlap by containment; for cross-city bookings they must not. For example, "Shanghai"
     * and "Shanghai City" pass a local booking but fail a cross-city one, which shows a toast.
     * Local mismatches fail with no message.
     */
    private boolean checkCityValidity(String startCity, String endCity) {
    	boolean valid = false;
    	
    	// An empty or null city on either side passes, so the first point chosen is always
    	// accepted.
    	if (startCity == null || startCity.length() == 0
    			|| endCity == null || endCity.length() == 0) {
    		valid = true;
    	} else if (mCrossCity || startCity.contains(endCity) || endCity.contains(startCity)) {
    		// Containment in either direction counts as the same city, so one name may carry a
    		// suffix the other lacks.
    		if (mCrossCity) {
    			if (startCity.contains(endCity) || endCity.contains(startCity)) {
    				Toast.makeText(getApplicationContext(), getString(R.string.hint_should_not_same_city), Toast.LENGTH_LONG).show();
    			} else {
    				valid = true;
    			}
    		} else {
    			valid = true;
    		}
    	}
    	 
    	return valid;
	}
    
    /**
     * Closes whichever of the two popups is open and returns whether one was. Only one can exist,
     * because each start method sets mSelectType and is reached from a tap on the main screen.
     */
    private boolean dismissSelector() {
        boolean dismissed = false;
        
        if (mSelectType != SELECT_TYPE_NONE) {
            if (mSelector != null) {
                mSelector.dismiss();
                mSelector = null;
            } else if (mCarNumberSelector != null) {
                // A count popup closed with no count stored for its type, by cancel or back,
                // removes the highlight that onClick set when it opened.
                if (mOrder.getVehicleNum(mSelectNumberType) == 0) {
                    deselectNotifyButton(getTypeButton(mSelectNumberType));
                }
                
                mCarNumberSelector.dismiss();
                mCarNumberSelector = null;
            }
            
            mSelectType = SELECT_TYPE_NONE;
            // True tells onBackPressed that the back press was spent closing a popup.
            dismissed = true;
        }
        
        return dismissed;
    }
    
    /**
     * Shows a full-screen date-time popup from the bottom, set to startTime. mSelectType must
     * already be START or END, because both the title and the target field depend on it.
     */
    private void startTimeSelector(Calendar startTime) {
    	View contentView = LayoutInflater.from(this).inflate(R.layout.date_time_selector, null);
        mSelector = new DateTimeSelector(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, startTime);
        mSelector.setTouchable(true);
        
        TextView title = (TextView) contentView.findViewById(R.id.date_time_selector_title);
        if (mSelectType == SELECT_TYPE_START) {
            title.setText(R.string.order_car_list_start);
        } else {
            title.setText(R.string.order_car_list_end);
        }
        
        // A single listener handles both buttons, and the submit case falls through into cancel so
        // the popup always closes.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.date_time_selector_submit:
                    Calendar time = mSelector.getSelectedTime();
                    TextView tv;
                    if (mSelectType == SELECT_TYPE_START) {
                        mOrder.setStartTime(time);
                        tv = (TextView) findViewById(R.id.tv_start_time);
                    } else {
                        mOrder.setEndTime(time);
                        tv = (TextView) findViewById(R.id.tv_end_time);
                    }
                    // Calendar.MONTH is zero-based, hence the +1. A pick of 5 March at 9:07 is
                    // shown as 03月05日 09:07, with month and day suffixes.
                    tv.setText(String.format("%02d", time.get(Calendar.MONTH) + 1) + "月"
                            + String.format("%02d", time.get(Calendar.DAY_OF_MONTH)) + "日 "
                            + String.format("%02d", time.get(Calendar.HOUR_OF_DAY)) + ":"
                            + String.format("%02d", time.get(Calendar.MINUTE)));
                    // falls through to close the selector
                case R.id.date_time_selector_cancel:
                    dismissSelector();
                    break;
                }
            }
        };
        
        Button button = (Button) contentView.findViewById(R.id.date_time_selector_submit);
        button.setOnClickListener(listener);
        button = (Button) contentView.findViewById(R.id.date_time_selector_cancel);
        button.setOnClickListener(listener);
        
        mSelector.showAtLocation((View) findViewById(R.id.order_car_root_view), Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * Records the type under edit, then opens a focusable count popup whose own submit and back
     * handling write the count and close it.
     */
    private void startCarNumberSelector(int type) {
        mSelectType = SELECT_TYPE_CAR_NUMBER;
        mSelectNumberType = type;
        // Starts at the stored count, or at 1 when the type has none.
        int number = mOrder.getVehicleNum(type) == 0 ? 1 : mOrder.getVehicleNum(type);
        
        View contentView = LayoutInflater.from(this).inflate(R.layout.car_number_selector, null);
        mCarNumberSelector = new CarNumberSelector(contentView, number);
        mCarNumberSelector.setTouchable(true);
        // Focusable so the popup can take text input and key events; its content view therefore
        // handles back itself instead of the activity.
        mCarNumberSelector.setFocusable(true);
        mCarNumberSelector.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        // Back inside the focusable popup goes through dismissSelector, which also clears the
        // highlight if no count was stored.
        contentView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean processed = false;
                
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                	dismissSelector();
                	processed = true;
                }
                
                return processed;
            }
        });
        
        OnClickListener listener = new OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.car_number_selector_submit:
                    // Stores the chosen count, then asks for a new estimate and clears the stale
                    // price if none is started.
                    mOrder.setVehicleNum(mSelectNumberType, mCarNumberSelector.getNumber());
                    if (!mOrder.getEstimatedPrice()) {
                        mTVPrice.setText("");
                    }
                    // A count of 0 goes through deselectNotifyButton; any other count shows the
                    // badge with that number.
                    selectNotifyButton(getTypeButton(mSelectNumberType),
                            mOrder.getVehicleNum(mSelectNumberType));
                    
                    dismissSelector();
                    break;
                case R.id.car_number_selector_cancel:
                    dismissSelector();
                    break;
                }
            }
        };
        
        Button button = (Button) contentView.findViewById(R.id.car_number_selector_submit);
        button.setOnClickListener(listener);
        button = (Button) contentView.findViewById(R.id.car_number_selector_cancel);
        button.setOnClickListener(listener);
        
        mCarNumberSelector.showAtLocation((View) findViewById(R.id.order_car_root_view), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Opens the location search with the last start point as context. For a destination in local
     * mode, it first requires an origin and shows a toast instead of launching when the origin
     * label is empty.
     */
    private void startLocationSelection(int requestCode) {
        Intent intent = new Intent(this, LocationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        
        // Latitude and longitude are sent whenever mPosition exists, while the city name, code and
        // address are sent only when set.
        if (mPosition != null) {
        	Log.i("TAGG33", "" + mPosition);
            if (mPosition.getCityName() != null) {
                bundle.putString("city_name", mPosition.getCityName());
                Log.i("TAGG", mPosition.getCityName());
            }
            if (mPosition.getCityCode() != null) {
                bundle.putString("city_code", mPosition.getCityCode());
            }
            if (mPosition.getAddress() != null) {
                bundle.putString("address", mPosition.getAddress());
            }
            bundle.putDouble("latitude", mPosition.getLatitude());
            Log.i("TAGG1", "" + mPosition.getLatitude());
            bundle.putDouble("longitude", mPosition.getLongitude());
        }
        
        if (requestCode == START_SELECT_START_POINT) {
        	// selecting the start point
        	bundle.putInt("type", LocationActivity.START_SELECT_START);
        } else {
        	String start = ((TextView)findViewById(R.id.tv_origin)).getText().toString();
        	// Cross-city bookings may choose the destination before the origin.
        	if (!mCrossCity && (start == null || start.length() == 0)) {
        		Toast.makeText(this, getString(R.string.hint_select_start_point), Toast.LENGTH_LONG).show();
        		return;
        	} else {
        		// selecting the end point
        		bundle.putInt("type", LocationActivity.START_SELECT_END);
        		// Tells the location screen whether the destination must stay in the local city,
        		// which is the reverse of the cross-city flag.
        		bundle.putBoolean("local_city", !mCrossCity);
        	}
        }
        
        bundle.putBoolean("cross_city", mCrossCity);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }
    
    /**
     * The signed-in user is the default passenger, with the message option on and the label set to
     * name(mobile).
     */
    private void initItemInfo() {
        TextView tv = (TextView) findViewById(R.id.tv_passenger);
        String name = mUserInfo.getAsString("real_name");
        String number = mUserInfo.getAsString("mobile");
        String nameMobile = name + "(" + number + ")";
        mOrder.setPassengerInfo(name, number, true);
        tv.setText(nameMobile);
    }

    /**
     * Wires every vehicle button and form row to onClick and resets each button. The radio groups
     * re-estimate after every type or trip change.
     */
    private void initOrderCarButton() {
        initNotifyButton((NotifyButton)findViewById(R.id.order_car_btn_car_4));
        initNotifyButton((NotifyButton)findViewById(R.id.order_car_btn_car4_deluxe));
        initNotifyButton((NotifyButton)findViewById(R.id.order_car_btn_business_6));
        initNotifyButton((NotifyButton)findViewById(R.id.order_car_btn_bus_10));
        initNotifyButton((NotifyButton)findViewById(R.id.order_car_btn_bus_17));
        initNotifyButton((NotifyButton)findViewById(R.id.order_car_btn_bus_19));
        initNotifyButton((NotifyButton)findViewById(R.id.order_car_btn_bus_33));
        initNotifyButton((NotifyButton)findViewById(R.id.order_car_btn_bus_37));
        initNotifyButton((NotifyButton)findViewById(R.id.order_car_btn_bus_45));
        initNotifyButton((NotifyButton)findViewById(R.id.order_car_btn_bus_51));
        initNotifyButton((NotifyButton)findViewById(R.id.order_car_btn_bus_53));
        
        RelativeLayout rl;
        rl = (RelativeLayout) findViewById(R.id.rl_passenger);
        rl.setOnClickListener(this);
        rl = (RelativeLayout) findViewById(R.id.rl_start_time);
        rl.setOnClickListener(this);
        rl = (RelativeLayout) findViewById(R.id.rl_end_time);
        rl.setOnClickListener(this);
        rl = (RelativeLayout) findViewById(R.id.rl_origin);
        rl.setOnClickListener(this);
        rl = (RelativeLayout) findViewById(R.id.rl_destination);
        rl.setOnClickListener(this);
        rl = (RelativeLayout) findViewById(R.id.rl_estimate);
        rl.setOnClickListener(this);
        
        // Each service type change is stored in the Order, then re-estimated; the price text is
        // cleared when no estimate is started.
        RadioGroup group = (RadioGroup) findViewById(R.id.radiogroup_order_car);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.order_car:
                    mOrder.setType(Order.TYPE_ORDER);
                    if (!mOrder.getEstimatedPrice()) {
                        mTVPrice.setText("");
                    }
                    break;
                case R.id.rental_half_day:
                    mOrder.setType(Order.TYPE_HALF_DAY);
                    if (!mOrder.getEstimatedPrice()) {
                        mTVPrice.setText("");
                    }
                    break;
                case R.id.rental_day:
                    mOrder.setType(Order.TYPE_DAILY);
                    if (!mOrder.getEstimatedPrice()) {
                        mTVPrice.setText("");
                    }
                    break;
                }
            }
        });
        
        // The one-way/round-trip group, shown only in cross-city mode, re-estimates after any
        // change, including an id it does not know.
        group = (RadioGroup) findViewById(R.id.radiogroup_go_back);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	@Override
        	public void onCheckedChanged(RadioGroup group, int checkedId) {
        		switch (checkedId) {
				case R.id.order_one_path:
					mOrder.setGoBack(false);
					break;
				case R.id.order_go_back:
					mOrder.setGoBack(true);
					break;
				default:
					break;
				}
        		
                if (!mOrder.getEstimatedPrice()) {
                    mTVPrice.setText("");
                }
        	}
        });
    }

    /**
     * Registers the activity as the click handler and shows the button unselected, with a hidden
     * badge.
     */
    private void initNotifyButton(NotifyButton button) {
        button.setOnClickListener(this);
        deselectNotifyButton(button);
    }
    
    /**
     * A count of zero is treated as deselecting; otherwise it uses the selected image and shows
     * the count as a badge.
     */
    private void selectNotifyButton(NotifyButton button, int number) {
        if (number == 0) {
            deselectNotifyButton(button);
        } else {
            button.setImageResource(getImageResource(button, true));
            button.setTextViewVisible(true);
            button.setTextViewText(Integer.toString(number));
        }
    }

    /**
     * The badge text is reset to "0" as well as hidden.
     */
    private void deselectNotifyButton(NotifyButton button) {
        button.setImageResource(getImageResource(button, false));
        button.setTextViewText("0");
        button.setTextViewVisible(false);
    }
    
    /**
     * Maps each of the eleven vehicle button ids to its plain or selected drawable.
     */
    private int getImageResource(NotifyButton button, boolean selected) {
        int res;
        
        switch (button.getId()) {
        case R.id.order_car_btn_car_4:
            res = selected ? R.drawable.order_car_btn_car_4_selected : R.drawable.order_car_btn_car_4;
            break;
        case R.id.order_car_btn_car4_deluxe:
        	res = selected ? R.drawable.order_car_btn_car4_deluxe_selected : R.drawable.order_car_btn_car4_deluxe;
        	break;
        case R.id.order_car_btn_business_6:
            res = selected ? R.drawable.order_car_btn_business_6_selected : R.drawable.order_car_btn_business_6;
            break;
        case R.id.order_car_btn_bus_10:
            res = selected ? R.drawable.order_car_btn_bus_10_selected : R.drawable.order_car_btn_bus_10;
            break;
        case R.id.order_car_btn_bus_17:
        	res = selected ? R.drawable.order_car_btn_bus_17_selected : R.drawable.order_car_btn_bus_17;
        	break;
        case R.id.order_car_btn_bus_19:
            res = selected ? R.drawable.order_car_btn_bus_19_selected : R.drawable.order_car_btn_bus_19;
            break;
        case R.id.order_car_btn_bus_33:
        	res = selected ? R.drawable.order_car_btn_bus_33_selected : R.drawable.order_car_btn_bus_33;
        	break;
        case R.id.order_car_btn_bus_37:
            res = selected ? R.drawable.order_car_btn_bus_37_selected : R.drawable.order_car_btn_bus_37;
            break;
        case R.id.order_car_btn_bus_45:
            res = selected ? R.drawable.order_car_btn_bus_45_selected : R.drawable.order_car_btn_bus_45;
            break;
        case R.id.order_car_btn_bus_51:
            res = selected ? R.drawable.order_car_btn_bus_51_selected : R.drawable.order_car_btn_bus_51;
            break;
        case R.id.order_car_btn_bus_53:
        	res = selected ? R.drawable.order_car_btn_bus_53_selected : R.drawable.order_car_btn_bus_53;
        	break;
        // Any other view id is rejected with an exception, so only vehicle buttons may be passed
        // here or to the select and deselect helpers.
        default:
            throw new IllegalArgumentException(getClass().getName() + ": button id: " + button.getId());
        }

        return res;
    }
    
    /**
     * The reverse of onClick's id-to-type mapping: it finds the button for a Vehicles type
     * constant.
     */
    private NotifyButton getTypeButton(int type) {
    	NotifyButton btn = null;
    	
        switch (type) {
        case Vehicles.CAR_TYPE_CAR_4:
            btn = (NotifyButton) findViewById(R.id.order_car_btn_car_4);
            break;
        case Vehicles.CAR_TYPE_BUSINESS:
            btn = (NotifyButton) findViewById(R.id.order_car_btn_business_6);
            break;
        case Vehicles.CAR_TYPE_BUS_10:
            btn = (NotifyButton) findViewById(R.id.order_car_btn_bus_10);
            break;
        case Vehicles.CAR_TYPE_BUS_19:
            btn = (NotifyButton) findViewById(R.id.order_car_btn_bus_19);
            break;
        case Vehicles.CAR_TYPE_BUS_37:
            btn = (NotifyButton) findViewById(R.id.order_car_btn_bus_37);
            break;
        case Vehicles.CAR_TYPE_BUS_45:
            btn = (NotifyButton) findViewById(R.id.order_car_btn_bus_45);
            break;
        case Vehicles.CAR_TYPE_BUS_51:
            btn = (NotifyButton) findViewById(R.id.order_car_btn_bus_51);
            break;
        case Vehicles.CAR_TYPE_CAR4_DELUXE:
        	btn = (NotifyButton) findViewById(R.id.order_car_btn_car4_deluxe);
        	break;
        case Vehicles.CAR_TYPE_BUS_17:
        	btn = (NotifyButton) findViewById(R.id.order_car_btn_bus_17);
        	break;
        case Vehicles.CAR_TYPE_BUS_33:
        	btn = (NotifyButton) findViewById(R.id.order_car_btn_bus_33);
        	break;
        case Vehicles.CAR_TYPE_BUS_53:
        	btn = (NotifyButton) findViewById(R.id.order_car_btn_bus_53);
        	break;
        // An unknown type leaves btn null.
        default:
            break;
        }
        
        return btn;
    }
    
    /**
     * 请求消息的回调处理
     * 
     */
    private class MyHandler extends Handler {
        
        /**
         * Built on the main thread in onCreate, so replies are handled on that thread and may
         * touch views.
         */
        public MyHandler() {
            super();
        }
        
        /**
         * Reads msg.arg1 as the network status, msg.what as the command and msg.obj as the JSON
         * reply text.
         */
        public void handleMessage(Message msg) {
            // The waiting dialog is closed on every reply, including failures.
            if (mDialog != null) {
            	mDialog.dissmiss();
            	mDialog = null;
            }
            
            if (msg.arg1 == NetWorkUtil.NETWORK_OK) {
            	try {
            		// A reply without a "result" field gets -99, which matches no case and is
            		// ignored. Only -3 for the session check acts.
            		int result = new JSONUtil((String) msg.obj).getInt("result", -99);
            		switch (result) {
            		case -3:
            			switch (msg.what) {
            			case NetWorkUtil.CMD_CHECK_SESSION:
            				sessionTimeOut();
            				break;
            			}
            			break;
            		}
            	} catch (JSONException e) {
					e.printStackTrace();
				}
            } else { 
            	// Any non-OK network status shows a single failure toast, whatever the command.
            	Toast.makeText(OrderCarActivity.this, getString(R.string.toast_network_failed), Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Shows a full-screen notice over the form after a successful submit. Both its left button and
     * a back key press close it and finish the activity.
     */
    private void popUpOrderNote() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.order_popup, null);
        TextView textView = (TextView) contentView.findViewById(R.id.btn_title_left);
        textView.setText(R.string.btn_to_main);
        mOrderPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        // The key listener on the content view closes the popup and finishes the activity when
        // back is pressed.
        contentView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean processed = false;
                
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mOrderPopup.dismiss();
                    mOrderPopup = null;
                    finish();
                    processed = true;
                }
                
                return processed;
            }
        });
        
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btn_title_left:
                    mOrderPopup.dismiss();
                    mOrderPopup = null;
                    finish();
                    break;
                default:
                    break;
                }
            }
        };
        
        textView.setOnClickListener(listener);
        
        // Offsetting the drop-down by minus the root view's measured height moves the popup up to
        // the top of the root view, so it covers the whole form.
        View view = findViewById(R.id.order_car_root_view);
        int height = view.getMeasuredHeight();
        mOrderPopup.showAsDropDown(view, 0, -height);
    }
    
    /**
     * Shows a confirm dialog whose single button logs the user out and returns to the login
     * screen.
     */
    private void sessionTimeOut() {
    	
    	OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Order inside the click: broadcast the timeout action, close the dialog, log out
            	// every stored user, then open the login screen with CLEAR_TOP and finish this
            	// activity.
            	Intent bcIntent = new Intent("com.evbevex.framework.ACTION_SESSION_TIMEOUT");
                sendBroadcast(bcIntent);
                
                mAlertDialog.dismiss();
                new DBHelper(OrderCarActivity.this).logoutAllUsers();
                Intent intent = new Intent(OrderCarActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        };
		
		mAlertDialog = DialogUtil.showConfirmDialog(this, getString(R.string.hint_session_timeout), 
				getString(R.string.text_confirm), listener);
	}
}
