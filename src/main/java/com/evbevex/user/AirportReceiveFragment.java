/*
 * Runs the airport pickup booking page: it builds one Order for the logged-in user and lets the
 * user fill it in step by step. Tapping a row either opens another activity, whose result
 * onActivityResult writes into the Order and shows on screen, or opens a bottom popup for the
 * arrival time or the vehicle count. Eleven vehicle-type buttons are kept in step with the Order's
 * vehicle counts, and only one type holds a nonzero count at a time. After each change the Order
 * is asked for a new price estimate, and the result comes back through the Order listener.
 * Submitting goes through a pay-type page whose result triggers the actual order submission.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.db.DBHelper;
import com.evbevex.framework.BackHandledFragment;
import com.evbevex.location.LocationActivity;
import com.evbevex.location.MyLocation;
import com.evbevex.model.AirPort;
import com.evbevex.model.EstimatedPrice;
import com.evbevex.model.Order;
import com.evbevex.model.Vehicles;
import com.evbevex.widget.CarNumberSelector;
import com.evbevex.widget.DateTimeSelector;
import com.evbevex.widget.NotifyButton;

import java.util.Calendar;
import java.util.List;

/**
 * Must be hosted by AirportStationSrvActivity, because onCreateView and the order callbacks cast
 * getActivity() to that type.
 */
public class AirportReceiveFragment extends BackHandledFragment
        implements OnClickListener
{
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each result
     * case writes one part of the order.
     */
    public static final int START_PASSENGER_CODE = 0;
    
    public static final int START_SELECT_TYPE_CODE = 1;
    
    public static final int START_SELECT_START_POINT = 2;
    
    public static final int START_SELECT_END_POINT = 3;
    
    public static final int START_SELECT_FLIGHT_NUM = 4;
    
    public static final int START_SELECT_AIRPORT = 5;
    
    public static final int START_SELECT_PAYTYPE = 6;
    
    /**
     * Root view inflated in onCreateView; every label, row and vehicle button is looked up from
     * it, so no helper below may run before onCreateView.
     */
    private View mView;
    
    private String mUserId;
    
    /**
     * Database row for the current user, supplying the session, id and company id for the Order
     * and the default passenger name and mobile.
     */
    private ContentValues mUserInfo;
    
    /**
     * Last successful estimate from the Order listener; set back to null when the selected vehicle
     * type is cleared, so the estimate row opens nothing until a new estimate arrives.
     */
    private EstimatedPrice mEstimatedPrice;
    
    /**
     * Holds every choice made on this page and performs the estimate and submit requests.
     */
    private Order mOrder;
    
    /**
     * Current position passed to the location picker; taken from the activity at creation and
     * replaceable through setPosition.
     */
    private MyLocation.MyPosition mPosition;
    
    /**
     * Values of mSelectType that tell which bottom popup, if any, is open.
     */
    private static final int SELECT_TYPE_NONE = 0;
    
    private static final int SELECT_TYPE_START = 1;
    
    private static final int SELECT_TYPE_CAR_NUMBER = 2;
    
    /**
     * Which popup is showing; dismissSelector only acts when this is not SELECT_TYPE_NONE.
     */
    private int mSelectType;
    
    /**
     * Vehicle type whose count the open car-number popup is editing.
     */
    private int mSelectNumberType;
    
    /**
     * Estimated price label; cleared whenever an estimate cannot be requested or the vehicle
     * choice is removed.
     */
    private TextView mPrice;
    
    DateTimeSelector mSelector;
    
    CarNumberSelector mCarNumberSelector;
    
    /**
     * The user id used by the page is read from the application in onCreateView.
     */
    public AirportReceiveFragment(String userId)
    {
    }
    
    /** The framework re-creates the page through this after a restore. */
    public AirportReceiveFragment()
    {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Builds the page, creates the Order with the user's session data, wires the order
        // callbacks and sets up all rows and vehicle buttons.
        super.onCreateView(inflater, container, savedInstanceState);
        
        mUserId = CarRentalApplication.getInstance().getUserID();
        // The id from the application selects the database row whose fields feed both the Order
        // and the passenger label.
        mUserInfo = new DBHelper(getActivity()).getUserById(mUserId);
        
        mView = inflater.inflate(R.layout.fragment_airport_receiving, container,
                false);
        
        // The order type fixes this page to airport pickups; session, id and company_id come from
        // the user row.
        mOrder = new Order(getActivity(), Order.TYPE_RECEIVE_AIRPORT,
                mUserInfo.getAsString("session"),
                mUserInfo.getAsString("id"),
                mUserInfo.getAsString("company_id"));
        // Callbacks from the Order: price estimates update the label, and either submit callback
        // hands control back to the hosting activity.
        mOrder.setListenr(new Order.OnListener()
        {
            
            @Override
            public void onEstimatedPrice(boolean isSuccess,
                    EstimatedPrice estimatedPrice)
            {
                if (isSuccess)
                {
                    mEstimatedPrice = estimatedPrice;
                    // With several vehicles the label shows the per-vehicle price and the count;
                    // for example a total of 30000 with 3 vehicles gives 30000 / 100 / 3 = 100,
                    // shown with a *3 suffix.
                    int carNum = mEstimatedPrice.getVehicleNumber();
                    if (carNum <= 1)
                    {
                        // One vehicle, or a count of zero, shows the whole total divided by 100
                        // with no multiplier.
                        mPrice.setText("￥"
                                + String.valueOf(estimatedPrice.getTotalCost() / 100));
                    }
                    else
                    {
                        mPrice.setText("￥"
                                + String.valueOf(estimatedPrice.getTotalCost()
                                        / 100 / carNum) + "*" + carNum);
                    }
                }
                
            }
            
            // A single-order and a multi-order submission both end in the same success handler.
            @Override
            public void onOrderSubmitted(String orderID)
            {
                ((AirportStationSrvActivity)getActivity()).onSubmitOrderSuccess();
            }

            @Override
            public void onOrderSubmitted(List<String> ordersID)
            {
                ((AirportStationSrvActivity)getActivity()).onSubmitOrderSuccess();
            }
        });
        
        // Seeds the start position for the destination picker from the host activity.
        mPosition = ((AirportStationSrvActivity)getActivity()).getMyPosition();
        
        initItemInfo();
        initOrderCarButton();
        
        return mView;
    }
    
    /**
     * Fills the passenger label from the user row and makes each tappable row report to onClick;
     * also looks up the price label.
     */
    private void initItemInfo()
    {
        TextView tv = (TextView)mView.findViewById(R.id.tv_passenger);
        String name = mUserInfo.getAsString("real_name");
        String mobile = mUserInfo.getAsString("mobile");
        // The passenger defaults to the logged-in user, with the send-message flag on.
        mOrder.setPassengerInfo(name, mobile, true);
        String nameMobile = new StringBuilder(String.valueOf(name)).append("(").append(mobile)
                .append(")").toString();
        tv.setText(nameMobile);
        
        RelativeLayout rl = (RelativeLayout)mView
                .findViewById(R.id.rl_passenger);
        rl.setOnClickListener(this);
        
        rl = (RelativeLayout)mView.findViewById(R.id.rl_flight_num);
        rl.setOnClickListener(this);
        
        rl = (RelativeLayout)mView.findViewById(R.id.rl_arriving_time);
        rl.setOnClickListener(this);
        
        rl = (RelativeLayout)mView.findViewById(R.id.rl_arriving_airport);
        rl.setOnClickListener(this);
        
        rl = (RelativeLayout)mView.findViewById(R.id.rl_destination);
        rl.setOnClickListener(this);
        
        rl = (RelativeLayout)mView.findViewById(R.id.rl_estimate);
        rl.setOnClickListener(this);
        
        mPrice = (TextView)mView
                .findViewById(R.id.order_car_estimated_price);
    }
    
    /**
     * Gives each of the eleven vehicle-type buttons its click handler and starts it unselected.
     */
    private void initOrderCarButton()
    {
        initNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_car_4));
        initNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_car4_deluxe));
        initNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_business_6));
        initNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_10));
        initNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_17));
        initNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_19));
        initNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_33));
        initNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_37));
        initNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_45));
        initNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_51));
        initNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_53));
    }
    
    /**
     * Handles all row and vehicle-button taps. If a popup is open, the tap only closes it;
     * otherwise a row opens its picker, or a vehicle button toggles that type.
     */
    @Override
    public void onClick(View v)
    {
        if (!dismissSelector())
        {
            // Stays -1 for row taps, so the vehicle toggle below only runs for vehicle buttons.
            int type = -1;
            switch (v.getId())
            {
                case R.id.rl_passenger:
                    Intent intent = new Intent(getActivity(),
                            PassengerActivity.class);
                    // CLEAR_TOP keeps a single instance of the picker activity if it is already in
                    // the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", mOrder.getPassengerName());
                    bundle.putString("number", mOrder.getPassengerNumber());
                    bundle.putBoolean("send_message", mOrder.isSendMessage());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, START_PASSENGER_CODE);
                    break;
                
                case R.id.rl_arriving_time:
                    Calendar startTime = Calendar.getInstance();
                    // The time picker opens 70 minutes from now; for example at 10:00 it starts at
                    // 11:10.
                    startTime.add(Calendar.MINUTE, 70);
                    // Set before the popup opens so that dismissSelector, from back, cancel or an
                    // outside tap, recognizes it as open.
                    mSelectType = SELECT_TYPE_START;
                    startTimeSelector(startTime);
                    break;
                
                case R.id.rl_arriving_airport:
                    intent = new Intent(getActivity(), AirportActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    bundle = new Bundle();
                    // A null airport code is passed as an empty string so the picker always
                    // receives the key.
                    String airport = mOrder.getAirPortCode();
                    if (airport != null)
                    {
                        bundle.putString("airport", airport);
                    }
                    else
                    {
                        bundle.putString("airport", "");
                    }
                    intent.putExtras(bundle);
                    startActivityForResult(intent, START_SELECT_AIRPORT);
                    break;
                
                case R.id.rl_destination:
                    String airPortCode = mOrder.getAirPortCode();
                    // A landing airport is required first, because the location picker is limited
                    // to that airport's city.
                    if (airPortCode == null || airPortCode.length() == 0)
                    {
                        String toast = getResources().getString(
                                R.string.toast_wrong_landing_airport);
                        Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    startLocationSelection(START_SELECT_END_POINT);
                    break;
                
                case R.id.rl_flight_num:
                    intent = new Intent(getActivity(), FlightNumActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, START_SELECT_FLIGHT_NUM);
                    break;
                
                case R.id.rl_estimate:
                    // The detail page opens only once an estimate with a nonzero total exists.
                    if (mEstimatedPrice != null
                            && mEstimatedPrice.getTotalCost() != 0)
                    {
                        intent = new Intent(getActivity(),
                                EstimatedPriceActivity.class);
                        bundle = new Bundle();
                        bundle.putParcelable("price", mEstimatedPrice);
                        intent.putExtras(bundle);
                        startActivity(intent);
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
            }
            
            // A type that already has vehicles is cleared; otherwise every type is cleared, this
            // button is painted selected and the count popup opens.
            if (type != -1)
            {
                // 切换状态
                if (mOrder.getVehicleNum(type) != 0)
                {
                    mOrder.setVehicleNum(type, 0);
                    deselectNotifyButton((NotifyButton)v);
                    // The old estimate no longer matches the order, so both the label and the
                    // cached estimate are dropped.
                    mPrice.setText("");
                    mEstimatedPrice = null;
                }
                else
                {
                    // Clearing all types first keeps at most one vehicle type in the order.
                    clearVehicles();
                    ((NotifyButton)v).setImageResource(getImageResource(
                            (NotifyButton)v, true));
                    startCarNumberSelector(type);
                }
            }
        }
    }
    
    /**
     * Sets every vehicle count in the order to zero and shows all eleven buttons unselected.
     */
    private void clearVehicles()
    {
        mOrder.clearVehicleNum();
        deselectNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_car_4));
        deselectNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_car4_deluxe));
        deselectNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_business_6));
        deselectNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_10));
        deselectNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_17));
        deselectNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_19));
        deselectNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_33));
        deselectNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_37));
        deselectNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_45));
        deselectNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_51));
        deselectNotifyButton((NotifyButton)mView
                .findViewById(R.id.order_car_btn_bus_53));
    }
    
    /**
     * Back closes an open popup and reports it handled; with no popup, false lets the host handle
     * back.
     */
    @Override
    public boolean onBackPressed()
    {
        return dismissSelector();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Cancelled results change nothing, not even the estimate.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case START_PASSENGER_CODE:
                    String name = data.getExtras().getString("name");
                    String number = data.getExtras().getString("number");
                    mOrder.setPassengerInfo(name, number, data.getExtras()
                            .getBoolean("send_message"));
                    TextView tv = (TextView)mView
                            .findViewById(R.id.tv_passenger);
                    // An empty number clears the passenger label, even if a name was returned.
                    if (number.length() == 0)
                    {
                        tv.setText("");
                    }
                    else
                    {
                        tv.setText(new StringBuilder(String.valueOf(name)).append("(")
                                .append(number).append(")").toString());
                    }
                    break;
                
                case START_SELECT_AIRPORT:
                    String result = data.getStringExtra("airport");
                    // The code is stored even when null; the label keeps its old text in that
                    // case.
                    mOrder.setAirPortCode(result, true);
                    if (result != null)
                    {
                        tv = (TextView)mView
                                .findViewById(R.id.tv_arriving_airport);
                        // Shows the airport's display name looked up from its code.
                        tv.setText(AirPort.getInstance(getActivity())
                                .getName(result));
                    }
                    break;
                
                case START_SELECT_END_POINT:
                    String endName = data.getStringExtra("name");
                    String address = data.getStringExtra("address");
                    String city = data.getStringExtra("city");
                    // Missing coordinates default to 0.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    mOrder.setEndPoint(city, endName, address, latitude, longitude);
                    // With neither a name nor an address the label is left unchanged, though the
                    // end point is still stored.
                    if (endName == null && address == null)
                        break;
                    tv = (TextView)mView.findViewById(R.id.tv_destination);
                    // Prefers the place name and falls back to the address.
                    tv.setText(endName == null ? address : endName);
                    break;
                
                case START_SELECT_FLIGHT_NUM:
                    String flightNum = data.getStringExtra("flight_num");
                    mOrder.setFlightNum(flightNum);
                    tv = (TextView)mView.findViewById(R.id.tv_flight_num);
                    // A null or empty flight number blanks the label.
                    if (flightNum != null && flightNum.length() > 0)
                    {
                        tv.setText(flightNum);
                    }
                    else
                    {
                        tv.setText("");
                    }
                    break;
                
                case START_SELECT_PAYTYPE:
                    String note = data.getStringExtra("note");
                    // A missing or empty note is stored as an empty string.
                    if (note != null && note.length() != 0)
                    {
                        mOrder.setNote(note);
                    }
                    else
                    {
                        mOrder.setNote("");
                    }
                    // Pay type defaults to 0 when absent; the order is then submitted, and success
                    // arrives through the order listener.
                    mOrder.setPayType(data.getIntExtra("pay_type", 0));
                    mOrder.submitOrder();
                    break;
            }
            
            // After any accepted result a new estimate is requested; when the order declines, the
            // stale price is removed.
            if (!mOrder.getEstimatedPrice())
            {
                mPrice.setText("");
            }
        }
    }
    
    /**
     * Replaces the position that the destination picker will start from.
     */
    public void setPosition(MyLocation.MyPosition position)
    {
        mPosition = position;
    }
    
    /**
     * Opens the pay-type page only if the order's parameters pass its check; the pay-type result
     * in onActivityResult then submits.
     */
    public void submitOrder()
    {
        if (mOrder.checkParameters())
        {
            Intent intent = new Intent(getActivity(), PayTypeActivity.class);
            startActivityForResult(intent, START_SELECT_PAYTYPE);
        }
    }
    
    /**
     * Closes whichever popup is open and returns true, or returns false when none is open. Used by
     * back handling and by onClick so that a tap while a popup shows only closes it.
     */
    private boolean dismissSelector()
    {
        boolean bRet = false;
        
        if (mSelectType != SELECT_TYPE_NONE)
        {
            if (mSelector != null)
            {
                mSelector.dismiss();
                mSelector = null;
            }
            else if (mCarNumberSelector != null)
            {
                // Cancelling the count for a newly chosen type leaves its count at 0, so the
                // button that onClick painted selected goes back to unselected.
                if (mOrder.getVehicleNum(mSelectNumberType) == 0)
                {
                    deselectNotifyButton(getTypeButton(mSelectNumberType));
                }
                mCarNumberSelector.dismiss();
                mCarNumberSelector = null;
            }
            bRet = true;
            mSelectType = SELECT_TYPE_NONE;
        }
        
        return bRet;
    }
    
    /**
     * Shows the arrival-time popup at the bottom of the page; the caller must set mSelectType
     * first.
     */
    private void startTimeSelector(Calendar startTime)
    {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.date_time_selector, null);
        mSelector = new DateTimeSelector(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                startTime);
        mSelector.setTouchable(true);
        
        TextView tv = (TextView)contentView
                .findViewById(R.id.date_time_selector_title);
        tv.setText(R.string.arriving_time);
        
        OnClickListener onClickListener = new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.date_time_selector_cancel:
                        dismissSelector();
                        break;
                    
                    case R.id.date_time_selector_submit:
                        Calendar time = mSelector.getSelectedTime();
                        mOrder.setStartTime(time);
                        TextView tv = (TextView)mView
                                .findViewById(R.id.tv_arriving_time);
                        // Calendar.MONTH counts from zero, hence +1; for example March 5 at 9:07
                        // gives 03月05日 09:07.
                        String str = new StringBuilder()
                                .append(String.format("%02d",
                                        time.get(Calendar.MONTH) + 1))
                                .append("月")
                                .append(String.format("%02d",
                                        time.get(Calendar.DAY_OF_MONTH)))
                                .append("日 ")
                                .append(String.format("%02d",
                                        time.get(Calendar.HOUR_OF_DAY)))
                                .append(":")
                                .append(String.format("%02d",
                                        time.get(Calendar.MINUTE))).toString();
                        tv.setText(str);
                        dismissSelector();
                        break;
                }
            }
        };
        
        Button button = (Button)contentView
                .findViewById(R.id.date_time_selector_submit);
        button.setOnClickListener(onClickListener);
        button = (Button)contentView
                .findViewById(R.id.date_time_selector_cancel);
        button.setOnClickListener(onClickListener);
        
        // Anchoring to mView places the popup against the page's window.
        mSelector.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * Shows the vehicle-count popup for one type and records which popup is open and which type it
     * edits.
     */
    private void startCarNumberSelector(int type)
    {
        mSelectType = SELECT_TYPE_CAR_NUMBER;
        mSelectNumberType = type;
        
        // Starts at the current count, or at 1 when the type has none yet.
        int number = mOrder.getVehicleNum(type) == 0 ? 1 : mOrder
                .getVehicleNum(type);
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.car_number_selector, null);
        mCarNumberSelector = new CarNumberSelector(contentView, number);
        mCarNumberSelector.setTouchable(true);
        // Lets the popup take focus so the back-key listener on its content view receives key
        // presses.
        mCarNumberSelector.setFocusable(true);
        mCarNumberSelector
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        // Back inside the popup closes it through dismissSelector, which also resets a button
        // whose count stayed 0.
        contentView.setOnKeyListener(new OnKeyListener()
        {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean bRet = false;
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dismissSelector();
                    bRet = true;
                }
                return bRet;
            }
        });
        
        OnClickListener onClickListener = new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.car_number_selector_cancel:
                        dismissSelector();
                        break;
                    
                    case R.id.car_number_selector_submit:
                        int num = mCarNumberSelector.getNumber();
                        // The chosen count is stored, then the button shows it; a count of 0
                        // through selectNotifyButton unselects the button.
                        mOrder.setVehicleNum(mSelectNumberType, num);
                        selectNotifyButton(getTypeButton(mSelectNumberType),
                                num);
                        // Requests a new estimate for the changed count, clearing the label if the
                        // order declines.
                        if (!mOrder.getEstimatedPrice())
                        {
                            mPrice.setText("");
                        }
                        dismissSelector();
                }
            }
        };
        
        Button button = (Button)contentView
                .findViewById(R.id.car_number_selector_submit);
        button.setOnClickListener(onClickListener);
        button = (Button)contentView.findViewById(R.id.car_number_selector_cancel);
        button.setOnClickListener(onClickListener);
        
        mCarNumberSelector.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * Opens the location picker seeded with the current position, marking it as a start or end
     * selection by request code.
     */
    private void startLocationSelection(int requestCode)
    {
        Intent intent = new Intent(getActivity(), LocationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        if (mPosition != null)
        {
            if (mPosition.getCityName() != null)
                bundle.putString("city_name", mPosition.getCityName());
            if (mPosition.getCityCode() != null)
                bundle.putString("city_code", mPosition.getCityCode());
            if (mPosition.getAddress() != null)
                bundle.putString("address", mPosition.getAddress());
            bundle.putDouble("latitude", mPosition.getLatitude());
            bundle.putDouble("longitude", mPosition.getLongitude());
        }
        
        // Any code other than START_SELECT_END_POINT opens the picker in start-point mode.
        if (requestCode == START_SELECT_END_POINT)
        {
            bundle.putInt("type", LocationActivity.START_SELECT_END);
        }
        else
        {
            bundle.putInt("type", LocationActivity.START_SELECT_START);
        }
        bundle.putBoolean("airport_station", false);
        // Written after the position's city, so the landing airport's city replaces it in the
        // bundle.
        bundle.putString("city_name",
                AirPort.getInstance(getActivity()).getCity(
                        mOrder.getAirPortCode()));
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }
    
    /**
     * Routes the button's clicks to onClick and shows it unselected with a hidden count badge.
     */
    private void initNotifyButton(NotifyButton button)
    {
        button.setOnClickListener(this);
        deselectNotifyButton(button);
    }
    
    /**
     * A count of 0 shows the button unselected; otherwise it shows the selected image and the
     * count in its badge.
     */
    private void selectNotifyButton(NotifyButton button, int number)
    {
        if (number == 0)
        {
            deselectNotifyButton(button);
        }
        else
        {
            button.setImageResource(getImageResource(button, true));
            button.setTextViewVisible(true);
            button.setTextViewText(Integer.toString(number));
        }
    }
    
    /**
     * Resets the badge text to 0 and hides it, along with the unselected image.
     */
    private void deselectNotifyButton(NotifyButton button)
    {
        button.setImageResource(getImageResource(button, false));
        button.setTextViewText("0");
        button.setTextViewVisible(false);
    }
    
    /**
     * Maps each of the eleven vehicle buttons to its normal or selected drawable; any other view
     * id throws IllegalArgumentException.
     */
    private int getImageResource(NotifyButton button, boolean selected)
    {
        int resId;
        switch (button.getId())
        {
            case R.id.order_car_btn_car_4:
                resId = selected
                        ? R.drawable.order_car_btn_car_4_selected
                        : R.drawable.order_car_btn_car_4;
                break;
                
            case R.id.order_car_btn_car4_deluxe:
                resId = selected
                        ? R.drawable.order_car_btn_car4_deluxe_selected
                        : R.drawable.order_car_btn_car4_deluxe;
                break;
            
            case R.id.order_car_btn_business_6:
                resId = selected
                        ? R.drawable.order_car_btn_business_6_selected
                        : R.drawable.order_car_btn_business_6;
                break;
            
            case R.id.order_car_btn_bus_10:
                resId = selected
                        ? R.drawable.order_car_btn_bus_10_selected
                        : R.drawable.order_car_btn_bus_10;
                break;
            
            case R.id.order_car_btn_bus_17:
                resId = selected
                        ? R.drawable.order_car_btn_bus_17_selected
                        : R.drawable.order_car_btn_bus_17;
                break;
            
            case R.id.order_car_btn_bus_19:
                resId = selected
                        ? R.drawable.order_car_btn_bus_19_selected
                        : R.drawable.order_car_btn_bus_19;
                break;
            
            case R.id.order_car_btn_bus_33:
                resId = selected
                        ? R.drawable.order_car_btn_bus_33_selected
                        : R.drawable.order_car_btn_bus_33;
                break;
            
            case R.id.order_car_btn_bus_37:
                resId = selected
                        ? R.drawable.order_car_btn_bus_37_selected
                        : R.drawable.order_car_btn_bus_37;
                break;
            
            case R.id.order_car_btn_bus_45:
                resId = selected
                        ? R.drawable.order_car_btn_bus_45_selected
                        : R.drawable.order_car_btn_bus_45;
                break;
            
            case R.id.order_car_btn_bus_51:
                resId = selected
                        ? R.drawable.order_car_btn_bus_51_selected
                        : R.drawable.order_car_btn_bus_51;
                break;
            
            case R.id.order_car_btn_bus_53:
                resId = selected
                        ? R.drawable.order_car_btn_bus_53_selected
                        : R.drawable.order_car_btn_bus_53;
                break;
            
            default:
                throw new IllegalArgumentException(
                        new StringBuilder(getClass().getName()).append(
                                ": button id: ").append(button.getId())
                                .toString());
        }
        
        return resId;
    }
    
    /**
     * Maps a vehicle type constant back to its button in mView; an unknown type returns null.
     */
    private NotifyButton getTypeButton(int type)
    {
        NotifyButton button = null;
        
        switch (type)
        {
            case Vehicles.CAR_TYPE_CAR_4:
                button = (NotifyButton)mView
                        .findViewById(R.id.order_car_btn_car_4);
                break;
            case Vehicles.CAR_TYPE_BUSINESS:
                button = (NotifyButton)mView
                        .findViewById(R.id.order_car_btn_business_6);
                break;
            case Vehicles.CAR_TYPE_BUS_10:
                button = (NotifyButton)mView
                        .findViewById(R.id.order_car_btn_bus_10);
                break;
            case Vehicles.CAR_TYPE_BUS_19:
                button = (NotifyButton)mView
                        .findViewById(R.id.order_car_btn_bus_19);
                break;
            case Vehicles.CAR_TYPE_BUS_37:
                button = (NotifyButton)mView
                        .findViewById(R.id.order_car_btn_bus_37);
                break;
            case Vehicles.CAR_TYPE_BUS_45:
                button = (NotifyButton)mView
                        .findViewById(R.id.order_car_btn_bus_45);
                break;
            case Vehicles.CAR_TYPE_BUS_51:
                button = (NotifyButton)mView
                        .findViewById(R.id.order_car_btn_bus_51);
                break;
            case Vehicles.CAR_TYPE_CAR4_DELUXE:
                button = (NotifyButton)mView
                        .findViewById(R.id.order_car_btn_car4_deluxe);
                break;
            case Vehicles.CAR_TYPE_BUS_17:
                button = (NotifyButton)mView
                        .findViewById(R.id.order_car_btn_bus_17);
                break;
            case Vehicles.CAR_TYPE_BUS_33:
                button = (NotifyButton)mView
                        .findViewById(R.id.order_car_btn_bus_33);
                break;
            case Vehicles.CAR_TYPE_BUS_53:
                button = (NotifyButton)mView
                        .findViewById(R.id.order_car_btn_bus_53);
                break;
        
            default:
                break;
        }
        
        return button;
    }
}
