/*
 * Holds one car-booking request as a screen fills it in, estimates its price and submits it.
 * getEstimatedPrice checks the points and vehicle codes needed by the current type. It then either
 * fetches a base tariff from the type's price object or reuses the cached one, and starts a
 * driving route search alongside it. The mStatus bit flags track the two pending jobs; the job
 * that clears the last bit dismisses the waiting dialog and reports through
 * OnListener.onEstimatedPrice. checkParameters toasts the first missing field, submitOrder posts a
 * form map, and MyHandler turns the server reply into onOrderSubmitted.
 */
package com.evbevex.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.evbevex.framework.JSONUtil;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.user.R;
import com.evbevex.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Must be built on a thread with a Looper, because mHandler and MyHandler use the no-argument
 * Handler constructor, which binds each handler to the creating thread's Looper.
 */
public class Order {
	/**
	 * Each type value picks a branch in getEstimatedPrice, checkParameters, submitOrder and
	 * startRoutePlan, and is sent as leaseType when the order is submitted.
	 */
	public static final int TYPE_ORDER=0;
	public static final int TYPE_DAILY=1;
	public static final int TYPE_HALF_DAY=2;
	public static final int TYPE_RECEIVE_AIRPORT=3;
	public static final int TYPE_SEND_AIRPORT=4;
	public static final int TYPE_RECEIVE_STATION=5;
	public static final int TYPE_SEND_STATION=6;
	public static final int TYPE_CROSS_CITY=7;
	/**
	 * These are bit flags combined in mStatus: with both jobs pending it holds 1|2 = 3; the price
	 * reply clears bit 2 and leaves 1; the route reply then leaves 0, which is STATUS_NONE and
	 * triggers the report.
	 */
	private static final int STATUS_NONE=0;
	private static final int STATUS_GET_ROUTE=1;
	private static final int STATUS_GET_PRICE=2;
	private int mPayType;
	private int mType;
	private String mSession;
	private String mCompanyId;
	private String mUserId;
	private String mStartCity;
	private String mEndCity;
	private String mStartName;
	private String mStartAddress;
	private double mStartLatitude;
	private double mStartLongitude;
	private String mEndName;
	private String mEndAddress;
	private double mEndLatitude;
	private double mEndLongitude;
	private Calendar mStartTime;
	private Calendar mEndTime;
	private String mNote;
	private String mPassengerName;
	private String mPassengerNumber;
	private boolean mSendMessage;
	private boolean mIsGoBack;
	private OnListener mListener;
	private String mFlightNum;
	private String mTrainNum;
	private String mAirPortCode;
	private String mStationCode;
	/**
	 * Refreshed from mVehicle at the start of getEstimatedPrice and submitOrder. Only the first
	 * code is used to fetch a tariff; all codes are listed in the submitted cars field.
	 */
	private ArrayList<String> mCodes;
	private Vehicles mVehicle;
	/**
	 * Shared accumulator for the base tariff and the route's distance and duration. A basic price
	 * of 0 is read as "no tariff cached", so the next estimate fetches one again.
	 */
	private EstimatedPrice mEstimatedPrice;
	private Context mContext;
	/**
	 * Only the object matching the current type is used. It is kept after a fetch so a later
	 * estimate can refill mEstimatedPrice from it without a server call.
	 */
	private AirPortPrice mAirportPrice;
	private PreOrderPrice mPreOrderPrice;
	private DailyPrice mDailyPrice;
	private StationPrice mStationPrice;
	private CrossCityOrderPrice mCrossCityOrderPrice;
	/**
	 * Created lazily for one route search and destroyed when that search returns or times out, so
	 * null means no search is running.
	 */
	private RoutePlanSearch mSearch=null;
	private WaitingDialog mDialog;
	private NetWorkUtil mNetworkUtil;
	/**
	 * Used only to post and cancel mTimeOut; server replies go to the separate MyHandler.
	 */
	private Handler mHandler=new Handler();
	private int mStatus;
	/**
	 * Fires 15 seconds after a route search starts unless the route result removes it first. It
	 * drops the search and clears only the route bit.
	 */
	private Runnable mTimeOut=new Runnable() { 
		@Override
		public void run() {
			if(mSearch!=null) {
				mSearch.destroy();
				mSearch=null;
			}
			Toast.makeText(mContext, mContext.getString(R.string.hint_price_rout_failed), Toast.LENGTH_SHORT).show();
			mStatus&=~STATUS_GET_ROUTE;
			// If the price fetch is still pending, its listener will see the cleared route bit and
			// make the final report instead.
			if(mStatus==STATUS_NONE) {
		    	mDialog.dissmiss();
		    	mDialog=null;
		    	// Reports failure even if the tariff arrived, since no route distance or duration
		    	// was obtained.
		    	onPriceCallBack(false);
		    }
		}
	};

	/**
	 * The estimate starts with zero values, the given type and no return trip. NetWorkUtil gets a
	 * MyHandler so submit replies come back to this order.
	 */
	public Order(Context context,int type,String session,String userId,
			String companyId) {
		mType=type;
		mSession=session;
		mCompanyId=companyId;
		mContext=context;
		mUserId=userId;
		mIsGoBack=false;
		mVehicle=new Vehicles(context);
		mNetworkUtil=new NetWorkUtil(new MyHandler());
		mEstimatedPrice=new EstimatedPrice(0,0,0,mType,mIsGoBack);
	}
	
	/**
	 * Both the tariff and the distance are cleared, so the next getEstimatedPrice fetches a tariff
	 * for the new type and plans a new route.
	 */
	public void setType(int type) {
		mEstimatedPrice.clearBasicPrice();
		mEstimatedPrice.clearEstimatedDistance();
		mType=type;
	}
	
	public int getType() {
		return mType;
	}
	
	/**
	 * Passes the current type with the flag, so calling setType later does not re-send the flag to
	 * the estimate.
	 */
	public void setGoBack(boolean isGoBack) {
		mIsGoBack=isGoBack;
		mEstimatedPrice.setTypeFlag(mType, mIsGoBack);
	}
	
	/**
	 * The count is also the divisor for the per-vehicle prospectPrice in submitOrder. A count of 0
	 * drops the cached tariff so the next estimate fetches again. Returns whatever
	 * mVehicle.setNumber returns.
	 */
	public boolean setVehicleNum(int position,int num) {
		mEstimatedPrice.setVehicleNumber(num);
		if(num==0){
			mEstimatedPrice.clearBasicPrice();
		}
		return mVehicle.setNumber(position,num);
	}
	
	public void clearVehicleNum() {
		mVehicle.clearNumber();
		mEstimatedPrice.setVehicleNumber(0);
		mEstimatedPrice.clearBasicPrice();
	}
	
	/**
	 * Clears only the route distance; the cached base tariff stays, because the tariff fetch uses
	 * type, vehicle code and company, not the points.
	 */
	public void setStartPoint(String startCity,String startName,
			String startAddress,double latitude,double longitude) {
		mStartCity=startCity;
		mStartName=startName;
		mStartAddress=startAddress;
		mStartLatitude=latitude;
		mStartLongitude=longitude;
		mEstimatedPrice.clearEstimatedDistance();
	}
	
	public String getStartCity(){
		return mStartCity;
	}
	
	public void setEndPoint(String endCity,String endName,
			String endAddress,double latitude,double longitude) {
		mEndCity=endCity;
		mEndName=endName;
		mEndAddress=endAddress;
		mEndLatitude=latitude;
		mEndLongitude=longitude;
		mEstimatedPrice.clearEstimatedDistance();
	}
	
	public String getEndCity(){
		return mEndCity;
	}
	
	public void setStartTime(Calendar calendar) {
		mStartTime=calendar;
	}
	
	public void setEndTime(Calendar calendar) {
		mEndTime=calendar;
	}
	
	public void setNote(String note) {
		mNote=note;
	}
	
	public void setPassengerInfo(String name,String num,boolean sendMessage) {
		mPassengerName=name;
		mPassengerNumber=num;
		mSendMessage=sendMessage;
	}
	
	public void setListenr(OnListener listener) {
		mListener=listener;
	}
	
	public void setFlightNum(String num) {
		mFlightNum=num;
	}
	
	public void setTrainNum(String num) {
		mTrainNum=num;
	}
	
	public void setPayType(int payType) {
		mPayType=payType;
	}
	
	/**
	 * Looks up the airport's coordinates: with isSending true the airport becomes the start point,
	 * otherwise the end point. The tariff is also cleared because AirPortPrice is fetched per
	 * airport code.
	 */
	public void setAirPortCode(String code,boolean isSending) {
		mAirPortCode=code;
		Position position=AirPort.getInstance(mContext)
		.getPosition(mAirPortCode);
		if(isSending) {
			mStartLatitude=position.getLatitude();
			mStartLongitude=position.getLongitude();
		}else {
			mEndLatitude=position.getLatitude();
			mEndLongitude=position.getLongitude();
		}
		mEstimatedPrice.clearEstimatedDistance();
		mEstimatedPrice.clearBasicPrice();
	}
	
	public String getAirPortCode() {
		return mAirPortCode==null?null:new String(mAirPortCode);
	}
	
	/**
	 * Same as setAirPortCode but for stations; the station code feeds StationPrice, so the tariff
	 * is cleared too.
	 */
	public void setStationCode(String code,boolean isSending) {
		mStationCode=code;
		Position position=Station.getInstance(mContext)
		.getPosition(mStationCode);
		if(isSending) {
			mStartLatitude=position.getLatitude();
			mStartLongitude=position.getLongitude();
		}else {
			mEndLatitude=position.getLatitude();
			mEndLongitude=position.getLongitude();
		}
		mEstimatedPrice.clearEstimatedDistance();
		mEstimatedPrice.clearBasicPrice();
	}
	
	public String getStationCode() {
		return mStationCode==null?null:new String(mStationCode);
	}
	
	/**
	 * Returns an empty string instead of null so callers can show it directly.
	 */
	public String getPassengerName() {
		return mPassengerName==null?"":mPassengerName;
	}
	
	public String getPassengerNumber() {
		return mPassengerNumber==null?"":mPassengerNumber;
	}
	
	public boolean isSendMessage() {
		return mSendMessage;
	}
	
	public Calendar getStartTime() {
		return mStartTime;
	}
	
	public Calendar getEndTime() {
		return mEndTime;
	}
	
	public int getVehicleNum(int index) {
		return mVehicle.getNumber(index);
	}
	
	public int getPayType() {
		return mPayType;
	}
	
	/**
	 * Returns false without showing a dialog when a required point or code is unset, no vehicle is
	 * chosen, the type is unknown, or the route search cannot start. True means the dialog is up
	 * and the result will arrive through onEstimatedPrice. A null listener keeps the one already
	 * stored.
	 */
	public boolean getEstimatedPrice(OnListener listener) {
		mCodes=mVehicle.getCodes();
		if(listener!=null) {
			mListener=listener;
		}
		switch(mType) {
		case TYPE_ORDER:
			// A coordinate whose absolute value is under 1 degree counts as unset. The 0.0 default
			// fails, and so would a real latitude of 0.5.
			if(Math.abs(mStartLatitude)<1
					||Math.abs(mStartLongitude)<1)
				return false;
			if(Math.abs(mEndLatitude)<1
					||Math.abs(mEndLongitude)<1)
				return false;
			if(mCodes.size()<1){
				return false;
			}
			// No tariff cached: fetch one for the first vehicle code and the company. The listener
			// copies the five tariff values only on success. In every case it clears the price
			// bit, and it reports only when the route bit is also clear and a dialog is showing.
			if(mEstimatedPrice.getBasicPrice()==0) {
				mPreOrderPrice=new PreOrderPrice(mContext,
						mCodes.get(0),
						mCompanyId);
				mPreOrderPrice.setInitializedListener(new PreOrderPrice.OnInitializedListener() {
					@Override
					public void onInitialized(boolean result) {
						if(result) {
							mEstimatedPrice.setBasicPrice(mPreOrderPrice
									.getBasicPrice());
							mEstimatedPrice.setBasicDistance(mPreOrderPrice
									.getBasicDistance());
							mEstimatedPrice.setBasicDuration(mPreOrderPrice
									.getBasicSeconds());
							mEstimatedPrice.setOverTimePrice(mPreOrderPrice
									.getHourPrice());
							mEstimatedPrice.setOverDistancePrice(mPreOrderPrice
									.getDistancePrice());
						}
						mStatus&=~STATUS_GET_PRICE;
						if(mStatus==STATUS_NONE&&mDialog!=null) {
							mDialog.dissmiss();
					    	mDialog=null;
							onPriceCallBack(result);
						}
					}
				});
				mPreOrderPrice.getPriceFromServer();
				mStatus|=STATUS_GET_PRICE;
			}else {
				// Tariff already cached: refill the estimate from the price object kept by the
				// earlier fetch. No request is made and the price bit stays clear, so only the
				// route search is awaited.
				mEstimatedPrice.setBasicPrice(mPreOrderPrice
						.getBasicPrice());
				mEstimatedPrice.setBasicDistance(mPreOrderPrice
						.getBasicDistance());
				mEstimatedPrice.setBasicDuration(mPreOrderPrice
						.getBasicSeconds());
				mEstimatedPrice.setOverTimePrice(mPreOrderPrice
						.getHourPrice());
				mEstimatedPrice.setOverDistancePrice(mPreOrderPrice
						.getDistancePrice());
			}
			break;
		// Daily and half-day share DailyPrice, which is given mType to tell them apart.
		case TYPE_DAILY:
		case TYPE_HALF_DAY:
			if(Math.abs(mStartLatitude)<1
					||Math.abs(mStartLongitude)<1)
				return false;
			if(Math.abs(mEndLatitude)<1
					||Math.abs(mEndLongitude)<1)
				return false;
			if(mCodes.size()<1){
				return false;
			}
			if(mEstimatedPrice.getBasicPrice()==0) {
				mDailyPrice=new DailyPrice(mContext,
						mType,
						mCodes.get(0),
						mCompanyId);
				mDailyPrice.setInitializedListener(new DailyPrice.OnInitializedListener() {
					@Override
					public void onInitialized(boolean result) {
						if(result) {
							mEstimatedPrice.setBasicPrice(mDailyPrice
									.getBasicPrice());
							mEstimatedPrice.setBasicDistance(mDailyPrice
									.getBasicDistance());
							mEstimatedPrice.setBasicDuration(mDailyPrice
									.getBasicSeconds());
							mEstimatedPrice.setOverTimePrice(mDailyPrice
									.getOvertimePrice());
							mEstimatedPrice.setOverDistancePrice(mDailyPrice
									.getOverDistancePrice());
						}
						mStatus&=~STATUS_GET_PRICE;
						if(mStatus==STATUS_NONE&&mDialog!=null) {
							mDialog.dissmiss();
					    	mDialog=null;
							onPriceCallBack(result);
						}
					}
				});
				mDailyPrice.getPriceFromServer();
				mStatus|=STATUS_GET_PRICE;
			}else {
				mEstimatedPrice.setBasicPrice(mDailyPrice
						.getBasicPrice());
				mEstimatedPrice.setBasicDistance(mDailyPrice
						.getBasicDistance());
				mEstimatedPrice.setBasicDuration(mDailyPrice
						.getBasicSeconds());
				mEstimatedPrice.setOverTimePrice(mDailyPrice
						.getOvertimePrice());
				mEstimatedPrice.setOverDistancePrice(mDailyPrice
						.getOverDistancePrice());
			}
			break;
		case TYPE_RECEIVE_AIRPORT:
		case TYPE_SEND_AIRPORT:
			// The airport code is required. Only the non-airport end must be set: the end point
			// for a pickup and the start point for a drop-off, because setAirPortCode already
			// wrote the airport's position into the other end.
			if(mAirPortCode==null||mAirPortCode.length()==0)
				return false;
			if((Math.abs(mEndLatitude)<1||Math.abs(mEndLongitude)<1)
					&&mType==TYPE_RECEIVE_AIRPORT)
				return false;
			if((Math.abs(mStartLatitude)<1||Math.abs(mStartLongitude)<1)
					&&mType==TYPE_SEND_AIRPORT)
				return false;
			if(mCodes.size()<1){
				return false;
			}
			if(mEstimatedPrice.getBasicPrice()==0) {
				mAirportPrice=new AirPortPrice(mContext,
						mAirPortCode,
						mCodes.get(0),
						mCompanyId);
				mAirportPrice.setInitializedListener(new AirPortPrice.OnInitializedListener() {
					@Override
					public void onInitialized(boolean result) {
						if(result) {
							mEstimatedPrice.setBasicPrice(mAirportPrice
									.getBasicPrice());
							mEstimatedPrice.setBasicDistance(mAirportPrice
									.getBasicDistance());
							mEstimatedPrice.setBasicDuration(mAirportPrice
									.getBasicSeconds());
							mEstimatedPrice.setOverTimePrice(mAirportPrice
									.getOvertimePrice());
							mEstimatedPrice.setOverDistancePrice(mAirportPrice
									.getOverDistancePrice());
						}
						mStatus&=~STATUS_GET_PRICE;
						if(mStatus==STATUS_NONE&&mDialog!=null) {
							mDialog.dissmiss();
					    	mDialog=null;
							onPriceCallBack(result);
						}
					}
				});
				mAirportPrice.getPriceFromServer();
				mStatus|=STATUS_GET_PRICE;
			}else {
				mEstimatedPrice.setBasicPrice(mAirportPrice
						.getBasicPrice());
				mEstimatedPrice.setBasicDistance(mAirportPrice
						.getBasicDistance());
				mEstimatedPrice.setBasicDuration(mAirportPrice
						.getBasicSeconds());
				mEstimatedPrice.setOverTimePrice(mAirportPrice
						.getOvertimePrice());
				mEstimatedPrice.setOverDistancePrice(mAirportPrice
						.getOverDistancePrice());
			}
			break;
		// Mirrors the airport case with the station code and StationPrice.
		case TYPE_RECEIVE_STATION:
		case TYPE_SEND_STATION:
			if(mStationCode==null||mStationCode.length()==0)
				return false;
			if((Math.abs(mEndLatitude)<1||Math.abs(mEndLongitude)<1)
					&&mType==TYPE_RECEIVE_STATION)
				return false;
			if((Math.abs(mStartLatitude)<1||Math.abs(mStartLongitude)<1)
					&&mType==TYPE_SEND_STATION)
				return false;
			if(mCodes.size()<1){
				return false;
			}
			if(mEstimatedPrice.getBasicPrice()==0) {
				mStationPrice=new StationPrice(mContext,
						mStationCode,
						mCodes.get(0),
						mCompanyId);
				mStationPrice.setInitializedListener(new StationPrice.OnInitializedListener() {
					@Override
					public void onInitialized(boolean result) {
						if(result) {
							mEstimatedPrice.setBasicPrice(mStationPrice
									.getBasicPrice());
							mEstimatedPrice.setBasicDistance(mStationPrice
									.getBasicDistance());
							mEstimatedPrice.setBasicDuration(mStationPrice
									.getBasicSeconds());
							mEstimatedPrice.setOverTimePrice(mStationPrice
									.getOvertimePrice());
							mEstimatedPrice.setOverDistancePrice(mStationPrice
									.getOverDistancePrice());
						}
						mStatus&=~STATUS_GET_PRICE;
						if(mStatus==STATUS_NONE&&mDialog!=null) {
							mDialog.dissmiss();
					    	mDialog=null;
							onPriceCallBack(result);
						}
					}
				});
				mStationPrice.getPriceFromServer();
				mStatus|=STATUS_GET_PRICE;
			}else {
				mEstimatedPrice.setBasicPrice(mStationPrice
						.getBasicPrice());
				mEstimatedPrice.setBasicDistance(mStationPrice
						.getBasicDistance());
				mEstimatedPrice.setBasicDuration(mStationPrice
						.getBasicSeconds());
				mEstimatedPrice.setOverTimePrice(mStationPrice
						.getOvertimePrice());
				mEstimatedPrice.setOverDistancePrice(mStationPrice
						.getOverDistancePrice());
			}
			break;
		// Same checks as a plain order, but the tariff comes from CrossCityOrderPrice.
		case TYPE_CROSS_CITY:
			if(Math.abs(mStartLatitude)<1
					||Math.abs(mStartLongitude)<1)
				return false;
			if(Math.abs(mEndLatitude)<1
					||Math.abs(mEndLongitude)<1)
				return false;
			if(mCodes.size()<1){
				return false;
			}
			if(mEstimatedPrice.getBasicPrice()==0) {
				mCrossCityOrderPrice=new CrossCityOrderPrice(mContext,
						mCodes.get(0),
						mCompanyId);
				mCrossCityOrderPrice.setInitializedListener(new CrossCityOrderPrice.OnInitializedListener() {
					@Override
					public void onInitialized(boolean result) {
						if(result) {
							mEstimatedPrice.setBasicPrice(mCrossCityOrderPrice
									.getBasicPrice());
							mEstimatedPrice.setBasicDistance(mCrossCityOrderPrice
									.getBasicDistance());
							mEstimatedPrice.setBasicDuration(mCrossCityOrderPrice
									.getBasicSeconds());
							mEstimatedPrice.setOverTimePrice(mCrossCityOrderPrice
									.getHourPrice());
							mEstimatedPrice.setOverDistancePrice(mCrossCityOrderPrice
									.getDistancePrice());
						}
						mStatus&=~STATUS_GET_PRICE;
						if(mStatus==STATUS_NONE&&mDialog!=null) {
							mDialog.dissmiss();
					    	mDialog=null;
							onPriceCallBack(result);
						}
					}
				});
				mCrossCityOrderPrice.getPriceFromServer();
				mStatus|=STATUS_GET_PRICE;
			}else {
				mEstimatedPrice.setBasicPrice(mCrossCityOrderPrice
						.getBasicPrice());
				mEstimatedPrice.setBasicDistance(mCrossCityOrderPrice
						.getBasicDistance());
				mEstimatedPrice.setBasicDuration(mCrossCityOrderPrice
						.getBasicSeconds());
				mEstimatedPrice.setOverTimePrice(mCrossCityOrderPrice
						.getHourPrice());
				mEstimatedPrice.setOverDistancePrice(mCrossCityOrderPrice
						.getDistancePrice());
			}
			break;
		default:
			return false;
		}
		// On success the route bit joins the price bit. mStatus is then 3 if a tariff fetch is
		// running, or 1 if the tariff was cached.
		if(!startRoutePlan()){
			return false;
		}else {
			mStatus|=STATUS_GET_ROUTE;
		}
		// The dialog is shown only after both requests started. A price callback that finds no
		// dialog belongs to an estimate that returned false, and reports nothing.
		mDialog=WaitingDialog.getInstance(mContext);
    	mDialog.show();
		return true;
	}
	
	/**
	 * Runs on the thread that built the order. It dismisses the submit dialog for every message,
	 * then handles only the two submit commands.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			mDialog.dissmiss();
			mDialog=null;
			switch (msg.what) {
			case NetWorkUtil.CMD_SUBMIT_ORDER:
			case NetWorkUtil.CMD_SUBMIT_MULTIORDER:
				String toast;
				// Any network status other than NETWORK_OK produces the network-failure toast
				// without reading the body.
				if(msg.arg1!=NetWorkUtil.NETWORK_OK) {
            		toast=mContext.getResources()
    						.getString(R.string.toast_network_failed);
				}else {
					try {
						JSONUtil json=new JSONUtil((String)msg.obj);
						// A reply without a result key reads as -99 and gets the wrong-parameter
						// toast unless that equals RESULT_OK.
						int result=json.getInt("result",-99);
						if(result==NetWorkUtil.RESULT_OK) {
							// 11 answers a single order, 34 a multi order
							if(msg.what==NetWorkUtil.CMD_SUBMIT_ORDER) {
								String orderId=json.getString("ordercode");
								if(mListener!=null) {
			    					mListener.onOrderSubmitted(orderId);
			    				}
							}else {
								// Order codes are collected in array order; a missing array gives
								// the listener an empty list.
								JSONArray orderIds=json.getJSONArray("ordercodes");
								ArrayList<String> orders=new ArrayList<String>();
								if(orderIds!=null) {
									for(int i=0;i<orderIds.length();i++){
										orders.add(orderIds.getString(i));
									}
								}
								if(mListener!=null) {
			    					mListener.onOrderSubmitted(orders);
			    				}
							}
							// Returning here skips the error toast below, which is shown only for
							// failures.
							return;
						}else {
							toast=mContext.getString(R.string.toast_server_wrong_param);
						}
	    			} catch (JSONException e) {
	    				toast=mContext.getResources()
	    						.getString(R.string.toast_server_wrong_param);
	    			}
				}
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				break;
			default:
			}
		}
	}
	
	/**
	 * Keeps the listener already set with setListenr.
	 */
	public boolean getEstimatedPrice() {
		return getEstimatedPrice(null);
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, which is toasted: login,
	 * passenger, vehicle, tariff, bus lead time, then the fields the current type needs. An
	 * unknown type returns false with no toast.
	 */
	public boolean checkParameters() {
		String toast;
		Resources res=mContext.getResources();
		if(mUserId==null||mUserId.length()==0
				||mSession==null||mSession.length()==0) {
			toast=res.getString(R.string.toast_login_again);
			Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
			return false;
		}
		if(mPassengerName==null||mPassengerName.length()==0
				||mPassengerNumber==null||mPassengerNumber.length()==0) {
			toast=res.getString(R.string.toast_add_passenger);
			Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
			return false;
		}
		ArrayList<String> codes=mVehicle.getCodes();
		if(codes.size()==0) {
			toast=res.getString(R.string.toast_invalid_car_type);
			Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
			return false;
		}
		// Cross-city orders may pass with no fetched tariff; every other type needs a nonzero base
		// price.
		if(mEstimatedPrice.getBasicPrice()==0
				&&mType!=TYPE_CROSS_CITY) {
			toast=res.getString(R.string.toast_wrong_estimated_price);
			Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
			return false;
		}
		ArrayList<Integer> types=mVehicle.getTypes();
		Iterator<Integer> iterator=types.iterator();
		Integer type;
		// bus types must be booked at least 24 hours in advance
		while(iterator.hasNext()) {
			type=iterator.next();
			if(type==Vehicles.CAR_TYPE_BUS_33||
					type==Vehicles.CAR_TYPE_BUS_37||
					type==Vehicles.CAR_TYPE_BUS_45||
					type==Vehicles.CAR_TYPE_BUS_51||
					type==Vehicles.CAR_TYPE_BUS_53) {
				// Lead time is measured in whole seconds against 86400. For example, a start
				// 23h59m ahead gives 86340 < 86400 and is rejected. A null start time skips this
				// check; the type checks below catch it.
				if(mStartTime!=null&&(mStartTime.getTimeInMillis()-new Date().getTime())/1000
						<(3600*24)) {
					toast=res.getString(R.string.toast_24hours_preorder_bus);
					Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
					return false;
				}
			}
		}
		switch(mType) {
		case TYPE_ORDER:
		case TYPE_DAILY:
		case TYPE_HALF_DAY:
		case TYPE_CROSS_CITY:
			if(mEndTime==null){
				toast=res.getString(R.string.toast_wrong_end_time);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			if(mStartTime==null){
				toast=res.getString(R.string.toast_wrong_start_time);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			// before() is strict, so an end time equal to the start time passes.
			if(mEndTime!=null&&mEndTime.before(mStartTime)){
				toast=res.getString(R.string.toast_wrong_start_end_time);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			if(mStartName==null||mStartName.length()==0) {
				toast=res.getString(R.string.toast_wrong_start_location);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			if(mEndName==null||mEndName.length()==0) {
				toast=res.getString(R.string.toast_wrong_end_location);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			break;
		case TYPE_RECEIVE_AIRPORT:
			// For pickups the start time is the arrival time, so the toast shows the arriving-time
			// string.
			if(mStartTime==null){
				toast=res.getString(R.string.arriving_time);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			if(mEndName==null||mEndName.length()==0) {
				toast=res.getString(R.string.toast_wrong_end_location);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			if(mAirPortCode==null||mAirPortCode.length()==0) {
				toast=res.getString(R.string.toast_wrong_landing_airport);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			break;
		case TYPE_SEND_AIRPORT:
			if(mStartTime==null){
				toast=res.getString(R.string.toast_wrong_start_time);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			if(mStartName==null||mStartName.length()==0) {
				toast=res.getString(R.string.toast_wrong_start_location);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			if(mAirPortCode==null||mAirPortCode.length()==0) {
				toast=res.getString(R.string.toast_wrong_boarding_airport);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			break;
		case TYPE_RECEIVE_STATION:
			if(mStartTime==null){
				toast=res.getString(R.string.arriving_time);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			if(mEndName==null||mEndName.length()==0) {
				toast=res.getString(R.string.toast_wrong_end_location);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			if(mStationCode==null||mStationCode.length()==0) {
				toast=res.getString(R.string.toast_wrong_arriving_station);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			break;
		case TYPE_SEND_STATION:
			if(mStartTime==null){
				toast=res.getString(R.string.toast_wrong_start_time);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			if(mStartName==null||mStartName.length()==0) {
				toast=res.getString(R.string.toast_wrong_start_location);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			if(mStationCode==null||mStationCode.length()==0) {
				toast=res.getString(R.string.toast_wrong_boarding_station);
				Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				return false;
			}
			break;
		default:
			return false;
		}
		return true;
	}
	
	/**
	 * Meant to follow a true checkParameters: start time and vehicle codes are read without null
	 * checks, and the estimate's vehicle count is used as a divisor. The map's keys are the
	 * server's form field names.
	 */
	public void submitOrder() {
		mCodes=mVehicle.getCodes();
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("orderUserID", mUserId);
		map.put("sessionid", mSession);
		if(mCompanyId!=null)
			map.put("orderUnitID", mCompanyId);
		map.put("leasePurpose", "1");
		map.put("leaseType", String.valueOf(mType));
		if(mNote!=null&&mNote.length()!=0)
			map.put("remark", mNote);
		map.put("passmager", mPassengerName);
		map.put("phone", mPassengerNumber);
		map.put("isSendPMSMS", mSendMessage?"1":"0");
		if(mStartCity!=null&&mStartCity.length()!=0)
			map.put("beginCity", mStartCity);
		if(mEndCity!=null&&mEndCity.length()!=0)
			map.put("endCity", mEndCity);
		// y holds latitude and x holds longitude for both ends.
		map.put("y1", String.valueOf(mStartLatitude));
		map.put("x1", String.valueOf(mStartLongitude));
		map.put("y2", String.valueOf(mEndLatitude));
		map.put("x2", String.valueOf(mEndLongitude));
		// Duration in seconds and distance come from the last route result and stay 0 if no route
		// was found.
		map.put("prospectTime", 
				String.valueOf(mEstimatedPrice.getEstimatedDuration()));
		map.put("prospectStation", 
				String.valueOf(mEstimatedPrice.getEstimatedDistance()));
		map.put("isCash", String.valueOf(mPayType));
		switch(mType) {
		case TYPE_ORDER:
		case TYPE_DAILY:
		case TYPE_HALF_DAY:
		case TYPE_CROSS_CITY:
			map.put("userBT", getTimeStr(mStartTime));
			if(mEndTime!=null) {
				map.put("userET", getTimeStr(mEndTime));
				// Whole hours, truncated: 09:00 to 17:30 is 30600000 ms, /1000/3600 = 8.
				map.put("leaseLength", String.valueOf(
						(mEndTime.getTimeInMillis()-
								mStartTime.getTimeInMillis())/1000/3600));
			}
			map.put("beginLocation", mStartName);
			map.put("endLocation", mEndName);
			// Per-vehicle price: total cost divided by vehicle count times 100, e.g. 60000 for 2
			// vehicles gives 60000/200 = 300.
			map.put("prospectPrice", String.valueOf(
					mEstimatedPrice.getTotalCost()/
					(mEstimatedPrice.getVehicleNumber()*100)));
			if(mType==TYPE_CROSS_CITY)
				map.put("isReturn", String.valueOf(mIsGoBack?1:0));
			break;
		case TYPE_RECEIVE_AIRPORT:
			map.put("userBT", getTimeStr(mStartTime));
			// The end time is the start time plus the route duration in seconds, e.g. 10:00 plus
			// 5400 s gives 11:30. It is omitted when no duration is known.
			if(mEstimatedPrice.getEstimatedDuration()!=0) {
				Calendar calendar=Calendar.getInstance();
				calendar.setTimeInMillis(mStartTime.getTimeInMillis()+
						mEstimatedPrice.getEstimatedDuration()*1000);
				map.put("userET", getTimeStr(calendar));
			}
			map.put("endLocation",mEndName );
			if(mFlightNum!=null&&mFlightNum.length()!=0)
				map.put("flightCode", mFlightNum);
			else
				map.put("flightCode", "");
			map.put("ftCode", mAirPortCode);
			// For a pickup the airport is the start, so its name fills beginLocation while the
			// user's place is endLocation.
			map.put("beginLocation",
					AirPort.getInstance(mContext).getName(mAirPortCode));
			map.put("prospectPrice", String.valueOf(
					mEstimatedPrice.getTotalCost()/
					(mEstimatedPrice.getVehicleNumber()*100)));
			break;
		case TYPE_SEND_AIRPORT:
			map.put("userBT", getTimeStr(mStartTime));
			if(mEstimatedPrice.getEstimatedDuration()!=0) {
				Calendar calendar=Calendar.getInstance();
				calendar.setTimeInMillis(mStartTime.getTimeInMillis()+
						mEstimatedPrice.getEstimatedDuration()*1000);
				map.put("userET", getTimeStr(calendar));
			}
			map.put("beginLocation", mStartName);
			map.put("ftCode", mAirPortCode);
			// For a drop-off the roles swap: the user's place starts and the airport name ends the
			// trip.
			map.put("endLocation",
					AirPort.getInstance(mContext).getName(mAirPortCode));
			map.put("prospectPrice", String.valueOf(
					mEstimatedPrice.getTotalCost()/
					(mEstimatedPrice.getVehicleNumber()*100)));
			break;
		case TYPE_RECEIVE_STATION:
			map.put("userBT", getTimeStr(mStartTime));
			if(mEstimatedPrice.getEstimatedDuration()!=0) {
				Calendar calendar=Calendar.getInstance();
				calendar.setTimeInMillis(mStartTime.getTimeInMillis()+
						mEstimatedPrice.getEstimatedDuration()*1000);
				map.put("userET", getTimeStr(calendar));
			}
			if(mTrainNum!=null&&mTrainNum.length()!=0)
				map.put("trainCode", mTrainNum);
			else
				map.put("trainCode", "");
			map.put("endLocation",mEndName );
			map.put("stCode", mStationCode);
			// Station pickups send the train number, or an empty string, plus the station name as
			// the start.
			map.put("beginLocation",
					Station.getInstance(mContext).getName(mStationCode));
			map.put("prospectPrice", String.valueOf(
					mEstimatedPrice.getTotalCost()/
					(mEstimatedPrice.getVehicleNumber()*100)));
			break;
		case TYPE_SEND_STATION:
			map.put("userBT", getTimeStr(mStartTime));
			if(mEstimatedPrice.getEstimatedDuration()!=0) {
				Calendar calendar=Calendar.getInstance();
				calendar.setTimeInMillis(mStartTime.getTimeInMillis()+
						mEstimatedPrice.getEstimatedDuration()*1000);
				map.put("userET", getTimeStr(calendar));
			}
			map.put("beginLocation",mStartName);
			map.put("stCode", mStationCode);
			map.put("endLocation",
					Station.getInstance(mContext).getName(mStationCode));
			map.put("prospectPrice", String.valueOf(
					mEstimatedPrice.getTotalCost()/
					(mEstimatedPrice.getVehicleNumber()*100)));
			break;
		}
		// Builds a JSON-like list with single-quoted strings, e.g. one code A with 2 vehicles
		// gives [{'carType':'A','carNum':'2'}].
		StringBuilder builder=new StringBuilder();
		builder.append("[");
		for(String code:mCodes) {
			builder.append("{");
			builder.append("'carType':'"+code+"',"+
					"'carNum':'"+mVehicle.getNumber(code)+"'");
			builder.append("},");
		}
		// replace the trailing comma with the closing bracket
		builder.setCharAt(builder.length()-1, ']');
		map.put("cars", builder.toString());
		// Every submission goes through submitMultiOrder, and the dialog shown next is dismissed
		// by MyHandler when the reply comes.
		mNetworkUtil.submitMultiOrder(map);
		mDialog=WaitingDialog.getInstance(mContext);
		mDialog.show();
	}
	
	/**
	 * True when more than one vehicle code is chosen or the first code has a count above 1; needs
	 * at least one code, since it reads index 0.
	 */
	private boolean isMultiOrders() {
		mCodes=mVehicle.getCodes();
		return mCodes.size()>1||mVehicle.getNumber(
				mCodes.get(0))>1;
	}
	
	/**
	 * Creates the search and its listener only when none exists, then starts the query. A true
	 * return means the query was accepted and the 15-second timeout is scheduled.
	 */
	private boolean startRouteSearching(DrivingRoutePlanOption option) {
        if(mSearch==null) {
        	mSearch = RoutePlanSearch.newInstance();
        	mSearch.setOnGetRoutePlanResultListener
        	(new OnGetRoutePlanResultListener() {
    			@Override
    			public void onGetWalkingRouteResult
    			(WalkingRouteResult arg0) {
    			}
    			@Override
    			public void onGetTransitRouteResult
    			(TransitRouteResult arg0) {
    			}
    			@Override
    			public void onGetDrivingRouteResult(DrivingRouteResult result) {
    				// Cancelling the timeout first stops mTimeOut from reporting a second time for
    				// the same search.
    				mHandler.removeCallbacks(mTimeOut);
    				boolean isSuccess=false;
    				if(result.error!=SearchResult.ERRORNO.NO_ERROR) {
    					Toast.makeText(mContext, 
    							mContext.getString(R.string.
    									hint_price_rout_failed), 
    									Toast.LENGTH_SHORT).show();
    				}else {
    					// Only the first route line is used; its distance and duration become the
    					// estimate's route values.
    					DrivingRouteLine 
    					drivingRouteLine=result.getRouteLines().get(0);
    					if(drivingRouteLine!=null) {
    						isSuccess=true;
    						mEstimatedPrice.setEstimatedDistance
    						(drivingRouteLine.getDistance());
    						mEstimatedPrice.setEstimatedDuration
    						(drivingRouteLine.getDuration());
    					}
    				}
    				// The search is dropped after each result, so the next estimate builds a fresh
    				// one.
    				mSearch.destroy();
    				mSearch=null;
    				mStatus&=~STATUS_GET_ROUTE;
    				// Unlike the price listeners, this path reports even when no dialog is
    				// showing.
    				if(mStatus==STATUS_NONE) {
    					if(mDialog!=null) {
	    					mDialog.dissmiss();
	    					mDialog=null;
    					}
    					onPriceCallBack(isSuccess);
    				}
    			}
            });
        }
        if(mSearch.drivingSearch(option)) {
        	// 15000 ms is the longest wait for a route before mTimeOut reports failure.
        	mHandler.postDelayed(mTimeOut, 15000);
        	return true;
        }
        return false;
	}

	/**
	 * Picks the route ends by type. Airport and station types take that end from the position
	 * lookup rather than from the stored coordinates. An unknown type leaves the nodes null and
	 * returns false.
	 */
	private boolean startRoutePlan() {
		PlanNode stNode=null;
		PlanNode enNode=null;
		Position position;
		switch(mType) {
		case TYPE_ORDER:
		case TYPE_DAILY:
		case TYPE_HALF_DAY:
		case TYPE_CROSS_CITY:
			stNode=PlanNode.withLocation(new LatLng(
					mStartLatitude,mStartLongitude));
			enNode=PlanNode.withLocation(new LatLng(
					mEndLatitude,mEndLongitude));
			break;
		case TYPE_RECEIVE_AIRPORT:
			position=AirPort.getInstance(mContext).
			getPosition(mAirPortCode);
			stNode = PlanNode.withLocation(new LatLng(
					position.getLatitude(),position.getLongitude()));
			enNode=PlanNode.withLocation(new LatLng(
					mEndLatitude,mEndLongitude));
			break;
		case TYPE_SEND_AIRPORT:
			position=AirPort.getInstance(mContext).
			getPosition(mAirPortCode);
			stNode=PlanNode.withLocation(new LatLng(
					mStartLatitude,mStartLongitude));
			enNode = PlanNode.withLocation(new LatLng(
					position.getLatitude(),position.getLongitude()));
			break;
		case TYPE_RECEIVE_STATION:
			position=Station.getInstance(mContext).
			getPosition(mStationCode);
			stNode = PlanNode.withLocation(new LatLng(
					position.getLatitude(),position.getLongitude()));
			enNode=PlanNode.withLocation(new LatLng(
					mEndLatitude,mEndLongitude));
			break;
		case TYPE_SEND_STATION:
			position=Station.getInstance(mContext).
			getPosition(mStationCode);
			stNode=PlanNode.withLocation(new LatLng(
					mStartLatitude,mStartLongitude));
			enNode = PlanNode.withLocation(new LatLng(
					position.getLatitude(),position.getLongitude()));
			break;
		}
		if (stNode == null||enNode==null) {
			return false;
		}
		DrivingRoutePlanOption op=new DrivingRoutePlanOption();
		op.from(stNode).to(enNode);
		return startRouteSearching(op);
	}
	
	/**
	 * Hands over the shared mEstimatedPrice object itself, so later setters on this order change
	 * what the listener holds.
	 */
	private void onPriceCallBack(boolean result) {
		if(mListener!=null){
			mListener.onEstimatedPrice(result, mEstimatedPrice);
		}
	}
	
	/**
	 * Formats as year-month-day hour:minute with zero padding and no seconds. Calendar months
	 * count from 0, hence +1: MONTH 0 prints 01, and HOUR_OF_DAY 9 prints 09.
	 */
	private String getTimeStr(Calendar calendar) {
		StringBuilder builder=new StringBuilder();
		builder.append(String.format("%04d",
				calendar.get(Calendar.YEAR)));
		builder.append("-");
		builder.append(String.format("%02d",
				calendar.get(Calendar.MONTH)+1));
		builder.append("-");
		builder.append(String.format("%02d", 
				calendar.get(Calendar.DAY_OF_MONTH)));
		builder.append(" ");
		builder.append(String.format("%02d", 
				calendar.get(Calendar.HOUR_OF_DAY)));
		builder.append(":");
		builder.append(String.format("%02d", 
				calendar.get(Calendar.MINUTE)));
		return new String(builder);
	}
	
	/**
	 * The String overload receives the single order code; the List overload receives the codes of
	 * a multi-vehicle order. onEstimatedPrice is called once per started estimate.
	 */
	public interface OnListener{
		public void onOrderSubmitted(String result);
		public void onOrderSubmitted(List<String> result);
		public void onEstimatedPrice(boolean result,EstimatedPrice price);
	}
}
